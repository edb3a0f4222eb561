/*
 * A full-screen pager over the stored screenshot images, with share, crop, delete and information
 * actions on the image currently shown. onCreate asks PermissionGate for storage permission, and
 * setUp runs from its granted callback. setUp lists .png and .jpg files newest first into
 * PhotoPagerAdapter, opens the page given by the intent's position extra and keeps the "n/total"
 * title and currentUri in step with page changes. currentUri is the shared state every button
 * handler works on. Tapping a photo toggles the toolbar and footer together, and the static
 * builders create the intent that opens this screen.
 */
package com.melsalin.screenshot;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import unnamed.ActivityTracker;
import unnamed.BaseActivity;
import unnamed.DialogAction;
import unnamed.FileHelper;
import unnamed.ImageStore;
import unnamed.MaterialDialog;
import unnamed.PermissionGate;
import unnamed.PhotoPagerAdapter;

public class PhotoActivity extends BaseActivity {
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.tv_title_toolbar) TextView mTVTitleToolbar;
    @BindView(R.id.footer) View mFooter;
    @BindView(R.id.view_pager) ViewPager mViewPager;

    /**
     * Supplies the pager's pages from the sorted file array; pageUri reads files back from it by
     * position.
     */
    PhotoPagerAdapter photoAdapter;
    /**
     * File uri of the page on screen, set by setUp and showPage; null when the position has no
     * file, and passed as is to the share, crop, delete and info actions.
     */
    Uri currentUri;

    // Hold number of images
    private int photoCount = 0;

    // Hold permission gate handler which will ensure permission granted
    private PermissionGate permissionGate;

    /**
     * Intent with no extras, so setUp falls back to position 0.
     */
    public static Intent createIntent(Context context) {
        return buildIntent(context, null, null);
    }

    /**
     * buildIntent takes size first, so the arguments are passed in the reverse order of this
     * method's parameters.
     */
    public static Intent createIntentAt(Context context, int position, int size) {
        return buildIntent(context, size, position);
    }

    /**
     * The explicit component plus ACTION_VIEW targets this activity in the caller's own package,
     * and FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context. A null size or
     * position leaves that extra out; e.g. createIntentAt(ctx, 2, 10) puts size=10 and position=2.
     */
    public static Intent buildIntent(Context context, Integer size, Integer position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName(context.getPackageName(), PhotoActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (size != null) {
            intent.putExtra("size", size);
        }
        if (position != null) {
            intent.putExtra("position", position);
        }

        return intent;
    }

    /**
     * Builds the information dialog text, one line each for the name, the formatted size, the
     * pixel resolution from imageBounds and the last-modified date. It returns N/A when the uri
     * maps to no file, and the final trim drops the trailing newline of the last line.
     */
    private String describeFile(Context context, Uri uri) {
        String result = "N/A";
        File file = FileHelper.fileFromUri(context, uri);

        if (file != null) {
            String fileName = file.getName();
            Rect dim = FileHelper.imageBounds(file);
            String modified = new Date(file.lastModified()).toString();
            result = String.format("%s: %s\n", getString(R.string.file_name), fileName);
            // Formatter.formatFileSize turns the byte count into a short string with a unit such
            // as kB or MB.
            result += String.format("%s: %s\n", getString(R.string.file_size), Formatter.formatFileSize(this, file.length()));
            result += String.format("%s: %dx%d\n", getString(R.string.resolution), dim.width(), dim.height());
            result += String.format("%s: %s\n", getString(R.string.last_modified_at), modified);
            result = result.trim();
        }

        return result;
    }

    /**
     * Runs for every selected page. The title shows a 1-based index, e.g. position 4 of 12 photos
     * reads 5/12, and currentUri moves to that page's file.
     */
    private void showPage(int position) {
        mTVTitleToolbar.setText((position+1) + "/" + photoCount);
        currentUri = pageUri(position);
    }

    /**
     * Maps a pager position to a file uri of the adapter's file at that position.
     */
    private Uri pageUri(int position) {
        // No page there when the folder holds no image: there is no current uri then.
        if (position >= photoAdapter.getCount()) {
            return null;
        }
        File imageFile = photoAdapter.getFile(position);
        return Uri.fromFile(imageFile);
    }

    /**
     * Runs only after storage permission is granted, since it lists files on storage.
     */
    private void setUp() {
        ActivityTracker.track(this);
        // photoCount comes from ImageStore, not from the listed files, and is used only for the
        // title total.
        photoCount = ImageStore.count();
        int position = getIntent().getIntExtra("position", 0);
        // With no images the title is not set here, so it does not read 1/0.
        if (photoCount != 0) {
            mTVTitleToolbar.setText((position+1) + "/" + photoCount);
        }
        photoAdapter = new PhotoPagerAdapter();
        photoAdapter.setOnPhotoTapListener(new PhotoPagerAdapter.OnPhotoTapListener() {
            @Override
            public void onPhotoTap() {
                // Both bars are hidden only when both are visible; any mixed state makes both
                // visible again, so they end up in step.
                if (mToolbar.getVisibility() == View.VISIBLE && mFooter.getVisibility() == View.VISIBLE) {
                    mToolbar.setVisibility(View.INVISIBLE);
                    mFooter.setVisibility(View.INVISIBLE);
                } else {
                    mToolbar.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        // Files must be loaded before pageUri, which checks the adapter count.
        loadFileList();
        currentUri = pageUri(position);
        mViewPager.setAdapter(photoAdapter);
        // Keeps three pages on each side of the current one alive, so nearby photos are ready when
        // swiped to.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(position);
        // For the first page, showPage sets the title and currentUri directly.
        if (position == 0) {
            showPage(0);
        }
        // The listener is registered after setCurrentItem, so only later page changes reach
        // showPage; the start page was handled above.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Lists the image directory filtered by extension, which is case-sensitive so .PNG or .jpeg
     * files are skipped. It sorts the files newest first and hands the array to the adapter.
     */
    private void loadFileList() {
        File[] files = FileHelper.getImageDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
            }
        });

        // listFiles returns null when the directory can't be read;
        // use an empty array instead.
        if (files == null) {
            files = new File[0];
        }

        // Newest first
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Larger lastModified sorts first, giving newest first; equal timestamps compare
                // as equal, which the sort's contract needs.
                return Long.compare(f2.lastModified(), f1.lastModified());
            };
        });

        // The adapter's page order is this sorted order, so position 0 is the newest image.
        photoAdapter.setFiles(files);
    }

    /**
     * Deletes the file behind currentUri through ImageStore and closes the screen; on IOException
     * the screen stays open and a toast reports the failure.
     */
    private void deleteCurrent() {
        try {
            File file = FileHelper.fileFromUri(this, currentUri);
            ImageStore.delete(file);
            finish();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), R.string.failed_to_delete_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page title is drawn by mTVTitleToolbar, so the action bar's own title is turned off. The
     * up arrow uses a custom drawable and is handled in onOptionsItemSelected.
     */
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
    protected Integer getLayoutId() {
        return R.layout.activity_photo;
    }

    /**
     * When no activity handles the action, a message is shown instead of crashing.
     */
    @OnClick(R.id.crop_button)
    public void onClickCropButton() {
        try {
            // The action string names a crop activity outside this app; currentUri is given both
            // as data and as EXTRA_STREAM, with the MIME type from FileHelper.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(currentUri, FileHelper.mimeType(getApplicationContext()));
            intent.putExtra(Intent.EXTRA_STREAM, currentUri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle the intent
            showMessage(getString(R.string.corresponding_app_is_not_installed));
        }
    }

    @OnClick(R.id.delete_button)
    public void onClickDeleteButton() {
        // A non-cancelable confirmation in which only the positive button deletes; the negative
        // button is tinted light gray.
        new MaterialDialog.DialogBuilder(PhotoActivity.this)
                .contentRes(R.string.delete_confirm_dialog_content)
                .positiveText(R.string.delete_confirm_dialog_positive_button)
                .negativeColor(ContextCompat.getColor(PhotoActivity.this, R.color.gray_light_color))
                .negativeText(R.string.delete_confirm_dialog_negative_button)
                .onPositive(new MaterialDialog.OnDialogButtonListener() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction act) {
                        deleteCurrent();
                    }
                }).cancelable(false)
                .show();
    }

    @OnClick(R.id.information_button)
    public void onClickInformationButton() {
        // The file details are computed once when the dialog opens; dismissing it tracks this
        // activity again.
        new MaterialDialog.DialogBuilder(PhotoActivity.this)
                .content(describeFile(this, currentUri))
                .positiveText(R.string.dismiss)
                .onPositive(new MaterialDialog.OnDialogButtonListener() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction act) {
                        ActivityTracker.track(PhotoActivity.this);
                        dialog.dismiss();
                    }
                }).cancelable(false)
                .show();
    }

    @OnClick(R.id.share_button)
    public void onClickShareButton() {
        try {
            // Shares currentUri as both data and EXTRA_STREAM, with the MIME type from FileHelper;
            // the catch below covers the case where no app accepts ACTION_SEND.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(currentUri, FileHelper.mimeType(getApplicationContext()));
            intent.putExtra(Intent.EXTRA_STREAM, currentUri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle the intent
            showMessage(getString(R.string.corresponding_app_is_not_installed));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUp runs only from the granted callback, so the adapter, title and currentUri stay
        // unset until PermissionGate calls onGranted.
        permissionGate = new PermissionGate(this);
        permissionGate.checkStoragePermission(new PermissionGate.OnPermissionGrantedListener() {
            @Override
            public void onGranted() {
                setUp();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts as back; the item is then also passed to the superclass.
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the activity on every resume, in addition to the call in setUp.
        ActivityTracker.track(this);
    }
}
