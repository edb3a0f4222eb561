/*
 * Robolectric tests of GalleryActivity that write real image files into the screenshots folder.
 * They cover the grid's order and column count, the empty view, opening the viewer, selecting by
 * long press and taps, the contextual bar's count and close, deleting the selection, and back
 * handling. The helpers settle the main looper before they read grid cells, because cells exist
 * only after pending work and layout have run.
 */
package com.melsalin.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.melsalin.screenshot.adapter.PhotoListAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPrefs;
import unnamed.FileHelper;

/** The gallery grid, selection and the contextual bar's delete. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private GalleryActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppPrefs keeps the first context it is given, so the singleton is cleared for each
        // test's fresh application.
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
    }

    /** A real 30x20 image in the screenshots folder, modified at the given time. */
    static File image(String name, long modified) throws IOException {
        File file = new File(FileHelper.getImageDirectory(), name);
        // A real encoded image lets bounds reading and decoding work; the format follows the
        // name's extension.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", file);
        // Modification time sets the gallery's order, newest first.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    static void settle() {
        // Runs posted and delayed main-thread work up to one second ahead, which covers loads,
        // layout and dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView grid() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private PhotoListAdapter adapter() {
        return (PhotoListAdapter) grid().getAdapter();
    }

    private View cell(int position) {
        settle();
        // Settling first makes the holder exist; a position that hasn't been laid out gives null
        // here.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private Toolbar bar() {
        return (Toolbar) activity.findViewById(R.id.mcab_toolbar);
    }

    private void launch() {
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    private void assertTapOpensViewerAt(int position) {
        cell(position).performClick();
        // The viewer is started for a result, so it is read from the for-result queue.
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The tapped position is passed as the position extra; -1 marks the extra as missing.
        assertEquals(position, viewer.getIntExtra("position", -1));
    }

    @Test
    public void listsPngAndJpgNewestFirstInThreeColumns_tapOpensViewerAtThatImage() throws Exception {
        File old = image("old.png", 1_000_000L);
        File newest = image("newest.jpg", 3_000_000L);
        File middle = image("middle.png", 2_000_000L);
        // A non-image file in the folder must not be listed.
        new File(FileHelper.getImageDirectory(), "notes.txt").createNewFile();
        launch();

        assertEquals(3, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals(3, adapter().getItemCount());
        // Modification times of 3,000,000, 2,000,000 and 1,000,000 put the files in the order
        // newest, middle, old.
        assertEquals(newest, adapter().getPhoto(0));
        assertEquals(middle, adapter().getPhoto(1));
        assertEquals(old, adapter().getPhoto(2));
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_no_image).getVisibility());

        cell(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, viewer).setup().get();
        // Position 1 of 3 shows as 2/3: the position counted from one, over the image count.
        assertEquals("2/3", ((android.widget.TextView) photo.findViewById(R.id.tv_title_toolbar)).getText().toString());
        // currentUri is the file uri of the middle image.
        assertEquals(Uri.fromFile(middle), photo.currentUri);
    }

    @Test
    public void noImagesShowsTheEmptyView() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_no_image).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
    }

    @Test
    public void longPressSelects_tapsToggle_barCounts_yesDeletesSelectedAndReloads() throws Exception {
        File a = image("a.png", 1_000_000L);
        File b = image("b.png", 2_000_000L);
        File c = image("c.png", 3_000_000L);
        launch();

        // Cell 0 is c, the newest image; a long press starts selection with it.
        cell(0).performLongClick();
        assertEquals("1 selected", bar().getTitle().toString());
        assertEquals(View.VISIBLE, bar().getVisibility());
        cell(1).performClick();
        // Tapping a twice selects and then unselects it, which leaves c and b selected.
        cell(2).performClick();
        cell(2).performClick();
        assertEquals("2 selected", bar().getTitle().toString());

        // c vanished meanwhile: its delete fails and the rest still go
        assertTrue(c.delete());
        // The bar's done item asks for confirmation before it deletes anything.
        assertTrue(bar().getMenu().performIdentifierAction(R.id.done, 0));
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_confirm_dialog_content_2), shadowOf(dialog).getMessage().toString());
        // Confirming deletes what it can: b goes, c was already gone, and a was never selected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(b.exists());
        assertTrue(a.exists());
        // The reload lists only a, clears the selection and hides the bar.
        assertEquals(1, adapter().getItemCount());
        assertEquals(a, adapter().getPhoto(0));
        assertEquals(0, adapter().getSelectedCount());
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void backClearsTheSelectionBeforeLeaving_withoutPermissionJustLeaves() throws Exception {
        image("a.png", 1_000_000L);
        image("b.png", 2_000_000L);
        launch();

        cell(0).performLongClick();
        // While something is selected, back clears the selection and the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, adapter().getSelectedCount());
        assertEquals(View.GONE, bar().getVisibility());
        // With no selection, a tap opens the viewer instead of toggling the cell.
        assertTapOpensViewerAt(1);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Without the permission, back leaves at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unselectingTheLastOrClosingTheBarEndsSelection() throws Exception {
        image("a.png", 1_000_000L);
        image("b.png", 2_000_000L);
        launch();

        cell(0).performLongClick();
        // Unselecting the only selected cell ends selection mode.
        cell(0).performClick();
        assertEquals(View.GONE, bar().getVisibility());
        assertTapOpensViewerAt(0);

        cell(1).performLongClick();
        cell(0).performClick();
        assertEquals("2 selected", bar().getTitle().toString());
        // The bar's close control is an ImageButton child, so clicking each ImageButton closes the
        // bar.
        for (int i = 0; i < bar().getChildCount(); i++) {
            if (bar().getChildAt(i) instanceof ImageButton) {
                bar().getChildAt(i).performClick();
            }
        }
        assertEquals(0, adapter().getSelectedCount());
        assertEquals(View.GONE, bar().getVisibility());
        assertTapOpensViewerAt(1);
    }
}
