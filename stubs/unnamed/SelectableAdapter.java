// Stand-in for the adapter of drag-select-recyclerview (not served), renamed here: a RecyclerView
// adapter keeping a selection by index and telling its listener the count on each change.
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.TreeSet;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  public interface SelectionListener {
    void onSelectionChanged(int count);
  }

  private final TreeSet<Integer> selected = new TreeSet<>();
  private SelectionListener selectionListener;

  public void setSelectionListener(SelectionListener listener) {
    this.selectionListener = listener;
  }

  public void setSelected(int index, boolean select) {
    // Any index can be selected here, while the library's adapter first checks isIndexSelectable.
    if (select ? selected.add(index) : selected.remove(index)) {
      notifyItemChanged(index);
      selectionChanged();
    }
  }

  public void toggleSelected(int index) {
    setSelected(index, !selected.contains(index));
  }

  public void clearSelected() {
    if (!selected.isEmpty()) {
      selected.clear();
      notifyDataSetChanged();
      selectionChanged();
    }
  }

  public boolean isIndexSelected(int index) {
    return selected.contains(index);
  }

  public int getSelectedCount() {
    return selected.size();
  }

  public Integer[] getSelectedIndices() {
    return selected.toArray(new Integer[0]);
  }

  private void selectionChanged() {
    if (selectionListener != null) {
      selectionListener.onSelectionChanged(selected.size());
    }
  }
}
