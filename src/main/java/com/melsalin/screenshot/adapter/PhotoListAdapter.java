/*
 * Grid adapter that turns an array of image files into square thumbnail cells. attach must run
 * before cells are made, because it sets the cell size that onCreateViewHolder uses as the height
 * and onBindViewHolder uses as the decode target. Clicks and long clicks on a cell go to the
 * ItemActionListener with the cell's adapter position. The base class keeps the selection, which
 * shows as the cover.
 */
package com.melsalin.screenshot.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.melsalin.screenshot.R;

import java.io.File;

import unnamed.FileHelper;
import unnamed.SelectableAdapter;

/**
 * The gallery grid: a square cell per photo with its thumbnail and, when selected, a tinted cover.
 */
public class PhotoListAdapter extends SelectableAdapter<PhotoListAdapter.PhotoHolder> {

    /**
     * Number of columns the screen width is divided by to get the cell size.
     */
    private static final int COLUMNS = 3;

    public interface ItemActionListener {
        void onItemClick(PhotoListAdapter adapter, int position, int displayingPosition, File image);

        void onItemLongClick(int index);
    }

    private final LayoutInflater inflater;
    private final DragSelectRecyclerView recyclerView;
    private ItemActionListener itemActionListener;
    /**
     * Starts empty, so getItemCount returns 0 before setPhotos is called.
     */
    private File[] photos = new File[0];
    private int cellSize;

    public PhotoListAdapter(Activity activity, DragSelectRecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(activity);
        this.recyclerView = recyclerView;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Sizes the cells and their thumbnails to a column of the activity's window.
     */
    public void attach(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Integer division: a screen 1080 pixels wide gives 360-pixel cells, and any remainder is
        // dropped. Until this runs, cellSize is 0.
        cellSize = size.x / COLUMNS;
    }

    public void setPhotos(File[] photos) {
        // Only swaps the array; the list is not refreshed here.
        this.photos = photos;
    }

    public File getPhoto(int index) {
        return photos[index];
    }

    @Override
    public int getItemCount() {
        return photos.length;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo, parent, false);
        // Only the height is set, to one column's width, so the cell is square when it gets one
        // column's width.
        view.getLayoutParams().height = cellSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        holder.thumbnail.setImageBitmap(FileHelper.decodeSampled(photos[position], cellSize));
        holder.selectedCover.setVisibility(isIndexSelected(position) ? View.VISIBLE : View.GONE);
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumbnail;
        final View selectedCover;

        PhotoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            selectedCover = itemView.findViewById(R.id.selected_cover);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back for a cell whose item was removed or is not laid out yet, and
            // such clicks are dropped.
            if (itemActionListener != null && position != RecyclerView.NO_POSITION) {
                // indexOfChild gives the cell's place among the views now attached to the list,
                // which differs from position once the grid has scrolled.
                itemActionListener.onItemClick(PhotoListAdapter.this, position,
                        recyclerView.indexOfChild(v), photos[position]);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (itemActionListener != null && position != RecyclerView.NO_POSITION) {
                itemActionListener.onItemLongClick(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
