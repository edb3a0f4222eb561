/*
 * Drives PhotoActivity under Robolectric against real files in FileHelper's image directory, made
 * with the gallery tests' image helper, and checks what the screen shows and what it starts. Each
 * test builds the activity through open() and acts through click(), which settles after every
 * click. Results are read from views, the latest dialog, the latest toast or the next started
 * intent. Pages are expected newest first, by the time given to image, and the toolbar title is
 * the page position plus one over the count.
 */
package com.melsalin.screenshot;

import static com.melsalin.screenshot.GalleryActivityTest.image;
import static com.melsalin.screenshot.GalleryActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPrefs;
import unnamed.FileHelper;

/** The photo viewer's pages, bars, share, crop, delete and info. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private Application app;
    private PhotoActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the AppPrefs singleton makes the next getInstance build afresh; otherwise
        // pref_format 1, put at the crop step, could turn another test's share type into
        // image/jpeg.
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
    }

    private void open(Intent intent) {
        // setup() runs the activity through create, start and resume, so views and pager pages
        // exist when the test reads them; each call replaces the field and leaves the earlier
        // activity undestroyed.
        activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title_toolbar)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void titleFollowsPages_tapTogglesBars() throws Exception {
        File a = image("a.png", 1_000_000L);
        image("b.jpg", 2_000_000L);
        image("c.png", 3_000_000L);
        // Not an image; the counts of three below expect it to be left out of the pages.
        new File(FileHelper.getImageDirectory(), "notes.txt").createNewFile();

        open(PhotoActivity.createIntent(app));
        assertEquals("1/3", title());

        open(PhotoActivity.createIntentAt(app, 1, 3));
        assertEquals("2/3", title());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", title());
        // Index 2 of three is a, the file given the smallest time, which is what newest-first
        // order gives.
        assertEquals(Uri.fromFile(a), activity.currentUri);

        // The pager's first child view; one click hides both bars as INVISIBLE, which keeps their
        // layout space, and a second click shows them again.
        View page = pager.getChildAt(0);
        page.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footer).getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void noImagesOpensWithoutPages_manySharingATimeStillOpenNewestFirst() throws Exception {
        open(PhotoActivity.createIntent(app));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        click(R.id.information_button);
        // With no pages there is no current image, so the info dialog falls back to N/A.
        assertEquals("N/A", shadowOf(dialog()).getMessage().toString());

        for (int i = 0; i < 100; i++) {
            // The expression i % 3 * 1000 gives 0, 1000 or 2000, so file 2 gets 1_002_000 and
            // about a third of the hundred files tie at each of the three times.
            image("shot" + i + ".png", 1_000_000L + i % 3 * 1000L);
        }
        open(PhotoActivity.createIntent(app));
        assertEquals("1/100", title());
        // Despite the many ties, the first page must carry the largest time, 1_002_000.
        assertEquals(1_002_000L, new File(activity.currentUri.getPath()).lastModified());
    }

    @Test
    public void shareSendsTheImageAsTheSavedFormat_cropAsksForCropOrSaysNoApp() throws Exception {
        File file = image("a.png", 1_000_000L);
        open(PhotoActivity.createIntent(app));

        click(R.id.share_button);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With format 1 the crop type becomes image/jpeg although the file is a.png, so the type
        // follows the saved format preference and not the file name; the share above, under the
        // default, sent image/png.
        AppPrefs.getInstance(app).put("pref_format", 1);
        click(R.id.crop_button);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("image/jpeg", crop.getType());
        assertEquals(Uri.fromFile(file), crop.getData());

        // From here Robolectric throws ActivityNotFoundException for intents that no installed
        // activity resolves, which sends crop down its not-installed toast path.
        shadowOf(app).checkActivities(true);
        click(R.id.crop_button);
        assertEquals(app.getString(R.string.corresponding_app_is_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenDeletesAndCloses_aFailedDeleteSaysSoAndStays() throws Exception {
        File first = image("a.png", 1_000_000L);
        File second = image("b.png", 2_000_000L);
        // Index 1 of two is a, the older file, so only a should be removed.
        open(PhotoActivity.createIntentAt(app, 1, 2));

        click(R.id.delete_button);
        assertEquals(app.getString(R.string.delete_confirm_dialog_content), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertTrue(activity.isFinishing());

        open(PhotoActivity.createIntent(app));
        // The file is removed behind the activity's back, so the activity's own delete fails and
        // it must stay open.
        assertTrue(second.delete());
        click(R.id.delete_button);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.failed_to_delete_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoShowsNameSizeResolutionAndTime() throws Exception {
        File file = image("shot.png", 1_000_000L);
        open(PhotoActivity.createIntent(app));

        click(R.id.information_button);
        // The test expects the helper's files to decode to 30x20; Time is Date.toString of the
        // file time, so both sides use the same default time zone.
        assertEquals("Name: shot.png\nSize: " + Formatter.formatFileSize(activity, file.length())
                        + "\nResolution: 30x20\nTime: " + new Date(1_000_000L),
                shadowOf(dialog()).getMessage().toString());
    }
}
