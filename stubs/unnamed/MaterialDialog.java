// Stand-in for material-dialogs' MaterialDialog and its Builder (renamed into unnamed, library not
// served): a small builder over the platform AlertDialog with the members the app calls.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

public class MaterialDialog {

  public interface ListCallback {
    boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
  }

  public interface OnDialogButtonListener {
    void onClick(MaterialDialog dialog, DialogAction which);
  }

  private AlertDialog dialog;

  public void dismiss() {
    dialog.dismiss();
  }

  public static class DialogBuilder {
    private final Context context;
    private CharSequence title;
    private CharSequence content;
    private CharSequence[] items;
    private int selectedIndex = -1;
    private ListCallback listCallback;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private Integer positiveColor;
    private Integer negativeColor;
    private OnDialogButtonListener onPositive;
    private boolean cancelable = true;

    public DialogBuilder(Context context) {
      this.context = context;
    }

    public DialogBuilder title(String title) {
      this.title = title;
      return this;
    }

    public DialogBuilder title(int titleRes) {
      return title(context.getString(titleRes));
    }

    public DialogBuilder content(String content) {
      this.content = content;
      return this;
    }

    public DialogBuilder contentRes(int contentRes) {
      return content(context.getString(contentRes));
    }

    public DialogBuilder items(int arrayRes) {
      items = context.getResources().getTextArray(arrayRes);
      return this;
    }

    public DialogBuilder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
      this.selectedIndex = selectedIndex;
      this.listCallback = callback;
      return this;
    }

    public DialogBuilder positiveText(int textRes) {
      positiveText = context.getText(textRes);
      return this;
    }

    public DialogBuilder negativeText(int textRes) {
      negativeText = context.getText(textRes);
      return this;
    }

    public DialogBuilder positiveColor(int color) {
      positiveColor = color;
      return this;
    }

    public DialogBuilder negativeColor(int color) {
      negativeColor = color;
      return this;
    }

    public DialogBuilder onPositive(OnDialogButtonListener listener) {
      onPositive = listener;
      return this;
    }

    public DialogBuilder cancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public MaterialDialog show() {
      final MaterialDialog result = new MaterialDialog();
      AlertDialog.Builder builder = new AlertDialog.Builder(context)
          .setTitle(title)
          .setCancelable(cancelable);
      if (items != null) {
        // A pick reaches the callback at once; true accepts it and closes, false keeps the old one.
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            ListView list = result.dialog.getListView();
            View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
            // Here the callback runs as soon as an item is picked, even when a positive button is
            // set. Material-dialogs instead waits for the positive button before calling a
            // single-choice callback, unless alwaysCallSingleChoiceCallback is set.
            if (listCallback == null || listCallback.onSelection(result, itemView, which, items[which])) {
              d.dismiss();
            } else {
              list.setItemChecked(selectedIndex, true);
            }
          }
        });
      } else {
        builder.setMessage(content);
      }
      if (positiveText != null) {
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            if (onPositive != null) {
              onPositive.onClick(result, DialogAction.POSITIVE);
            }
          }
        });
      }
      if (negativeText != null) {
        builder.setNegativeButton(negativeText, null);
      }
      result.dialog = builder.show();
      if (positiveColor != null) {
        result.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
      }
      if (negativeColor != null) {
        result.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
      }
      return result;
    }
  }
}
