/*
 * Shows the images in the image directory as a three-column grid, newest first, once storage
 * permission is granted. A long press starts drag selection, and the selectionMode flag then
 * decides whether a click toggles selection or opens the viewer. Selection counts from the adapter
 * drive a contextual action bar whose done item confirms by dialog, deletes the selected files and
 * reloads the grid. Returning from the viewer also rereads the directory and switches between the
 * grid and the empty-state view.
 */
package com.melsalin.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.melsalin.screenshot.adapter.PhotoListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.SelectableAdapter;
import unnamed.ActivityTracker;
import unnamed.BaseActivity;
import unnamed.CabBuilder;
import unnamed.DialogAction;
import unnamed.FileHelper;
import unnamed.ImageStore;
import unnamed.MaterialDialog;
import unnamed.PermissionGate;

public class GalleryActivity extends BaseActivity implements SelectableAdapter.SelectionListener,
        CabBuilder.CabCallback, PhotoListAdapter.ItemActionListener {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.view_no_image) LinearLayout mViewNoImage;
    @BindView(R.id.recycler_view) DragSelectRecyclerView mRecyclerView;

    protected Point screenSize;
    /**
     * Stays null until storage permission is granted, since only setupRecyclerView creates it.
     */
    private PhotoListAdapter adapter;
    /**
     * Contextual action bar, created lazily on the first nonzero selection count and dropped when
     * the count falls back to zero.
     */
    private CabBuilder actionMode;
    /**
     * True only while selection is active; it decides whether a click toggles selection or opens
     * the viewer.
     */
    private boolean selectionMode = false;
    private PermissionGate permissionGate;

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, GalleryActivity.class);
    }

    /**
     * The list is only set up once the permission gate lets it through
     */
    private void initWhenReady() {
        // initDisplay creates permissionGate, so it must run before checkStoragePermission or the gate
        // would be null.
        initDisplay();
        // setupRecyclerView runs only from this callback, so without the permission the grid is
        // never filled.
        permissionGate.checkStoragePermission(new PermissionGate.OnPermissionGrantedListener() {
            @Override
            public void onGranted() {
                setupRecyclerView();
            }
        });
    }

    private void initDisplay() {
        ActivityTracker.track(this);
        Display display = getWindowManager().getDefaultDisplay();
        // Holds the default display's size in pixels, filled in place by getSize.
        screenSize = new Point();
        display.getSize(screenSize);
        permissionGate = new PermissionGate(this);
    }

    private void setupRecyclerView() {
        adapter = new PhotoListAdapter(this, mRecyclerView);
        adapter.setSelectionListener(this);
        adapter.setItemActionListener(this);
        adapter.attach(this);
        // Three columns; photos are loaded only after the adapter is set, and the empty view is
        // then chosen from the loaded count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(adapter);
        loadPhotos();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // An empty directory, or one that cannot be listed, hides the grid and shows the no-image
        // view instead.
        if (adapter.getItemCount() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mViewNoImage.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewNoImage.setVisibility(View.GONE);
        }
    }

    private void loadPhotos() {
        File[] files = FileHelper.getImageDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The suffix match is case-sensitive, so a file named shot.JPG or shot.jpeg is
                // left out.
                return pathname.getName().endsWith(".png")
                        || pathname.getName().endsWith(".jpg");
            }
        });
        // listFiles returns null when the directory does not exist or cannot be read; an empty
        // array keeps the sort and the adapter working.
        if (files == null) {
            files = new File[0];
        }
        // newest first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Arguments are reversed for descending order: lhs modified at 100 and rhs at 200
                // gives a positive result, so the newer rhs sorts first.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });

        adapter.setPhotos(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the list is reread whenever the viewer closes,
        // whatever it changed on disk.
        loadPhotos();
        updateEmptyView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWhenReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.track(this);
    }

    @Override
    public void onBackPressed() {
        // If we are in selection mode (we have at least one photo checked), pressing back
        // will uncheck them all instead of navigating back. Without the storage permission there
        // is no adapter and back just leaves.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.clearSelected();
            selectionMode = false;
        } else {
            super.onBackPressed();
        }
    }

    /* SELECTION COUNT CALLBACK - triggered when the selection count changes
    */

    @Override
    public void onSelectionChanged(int count) {
        // A positive count shows or updates the bar, with the count in its title; zero hides a
        // visible bar, leaves selection mode and discards the bar so the next selection builds a
        // new one.
        if (count > 0) {
            if (actionMode == null) {
                actionMode = new CabBuilder(this, R.id.cab_stub)
                        .menu(R.menu.cab)
                        .setNavigationIcon(R.drawable.ic_close_white)
                        .setCallback(this);
            }
            actionMode.setTitleRes(R.string.cab_title_x, count);
        } else if (actionMode != null && actionMode.isVisible()) {
            actionMode.reset().toggle();
            selectionMode = false;
            actionMode = null;
        }
    }

    /* CLICK - toggles selection if selection is currently active
     */

    @Override
    public void onItemClick(PhotoListAdapter adapter, int position, int displayingPosition, File image) {
        // Toggling needs both active selection mode and at least one item; otherwise the viewer
        // starts with request code 1, and its return reaches onActivityResult.
        if (selectionMode && this.adapter.getItemCount() > 0) {
            // Selection is active, clicking should toggle selection
            this.adapter.toggleSelected(position);
        } else {
            // Selection not active, open the image viewer
            startActivityForResult(PhotoActivity.createIntentAt(this, position, displayingPosition), 1);
        }
    }

    @Override
    public boolean onCabCreated(CabBuilder mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        // Only the done item acts, and nothing is deleted until the dialog's positive button is
        // pressed; every item is reported as handled.
        if (item.getItemId() == R.id.done) {
            new MaterialDialog.DialogBuilder(this)
                    .contentRes(R.string.delete_confirm_dialog_content_2)
                    .positiveText(R.string.delete_confirm_dialog_positive_button)
                    .positiveColor(ContextCompat.getColor(this, R.color.gray_light_color))
                    .negativeText(R.string.delete_confirm_dialog_negative_button)
                    .onPositive(new MaterialDialog.OnDialogButtonListener() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            for (Integer index : adapter.getSelectedIndices()) {
                                // A failed delete is printed and the loop goes on to the remaining
                                // selected photos.
                                try {
                                    ImageStore.delete(FileHelper.fileFromUri(getApplicationContext(), Uri.fromFile(adapter.getPhoto(index))));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Indices are resolved through getPhoto inside the loop, before the
                            // list is reread, so each index still points into the listing the user
                            // selected from.
                            loadPhotos();
                            updateEmptyView();
                            adapter.clearSelected();
                            selectionMode = false;
                        }
                    })
                    .show();
        }
        return true;
    }

    @Override
    public boolean shouldHide(CabBuilder mode) {
        // Closing the bar clears every selection and leaves selection mode; returning true lets it
        // hide.
        adapter.clearSelected();
        selectionMode = false;
        return true;
    }

    /* LONG CLICK - invokes selection
     */

    @Override
    public void onItemLongClick(int index) {
        // selectionMode takes the return value of setDragSelectActive, so it stays false if drag
        // selection could not start.
        if (selectionMode) {
            // Already in selection mode, long pressing just toggles
            adapter.toggleSelected(index);
        } else {
            // Enter selection mode
            selectionMode = mRecyclerView.setDragSelectActive(true, index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow takes the back-key path, so with photos selected it clears
            // them instead of leaving; super still runs and supplies the result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
