/*
 * Checks the observation flow: the category list, the observation rows and their summaries,
 * adding, renaming and deleting lines, saving the capture screen on leaving, camera photos and the
 * gallery. Each test builds an audit with a General root and child lines through
 * storeAuditWithLines, which also keeps the audit and the root in fields for later checks. The
 * list is then reached the way a user reaches it, through openList. Line edits are read back from
 * the database by guid, and photos are checked both as files and as multimedia rows.
 */
package vaya.quickfireaudit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ObservationTest extends AppTestBase {
    /**
     * Set by storeAuditWithLines and read by the tests afterwards, so each test calls it before
     * using either field.
     */
    private AuditCheck audit;
    private AuditLineItem root;

    /** An audit with its root line and the given child lines, each {title, category}. */
    private AuditLineItem[] storeAuditWithLines(String rootCategory, String[]... lines) {
        // Check conditions are stored first, because the quick-audit screen refuses Proceed
        // without them.
        storeCheckConditions();
        audit = storeAudit("Mall", "Acme");
        root = storeLine(audit, "General", 0, "", rootCategory);
        AuditLineItem[] items = new AuditLineItem[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Each child sits at hierarchy 1 under the root's guid, in the order given.
            items[i] = storeLine(audit, lines[i][0], 1, root.get_auditLineGuid(), lines[i][1]);
        }
        return items;
    }

    /** The observation list, reached as a user does: home, the audit, Proceed. */
    private ObservationListActivity openList() {
        QuickAuditActivity quick = openAudit(0);
        // For an audit without a template, Proceed leads straight to the observation list.
        quick.findViewById(R.id.btn_proceed).performClick();
        return next(quick, ObservationListActivity.class);
    }

    private static ViewGroup rows(ObservationListActivity list) {
        return list.findViewById(R.id.observations_container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void O1_category_list_shows_each_category_once_and_filters_the_list() {
        storeAuditWithLines("General", new String[]{"Extinguisher", "Equipment"}, new String[]{"Exit sign", "Exits"},
                new String[]{"Detector", "Equipment"});
        // Only template audits go to the category list on Proceed, so the flag is set and saved
        // before opening.
        audit.set_templateApplied(true);
        db().updateQuickAudit(audit);
        QuickAuditActivity quick = openAudit(0);
        quick.findViewById(R.id.btn_proceed).performClick();
        idleFor(10);
        CategoryListActivity categories = next(quick, CategoryListActivity.class);

        ViewGroup rows = categories.findViewById(R.id.category_container);
        // Each category appears once, in first-seen order: the root's General, then Equipment from
        // the first line and Exits from the second.
        assertEquals(3, rows.getChildCount());
        assertEquals("General|Equipment|Exits", text(rows.getChildAt(0), R.id.category_title_txt) + "|"
                + text(rows.getChildAt(1), R.id.category_title_txt) + "|" + text(rows.getChildAt(2), R.id.category_title_txt));
        // Equipment narrows the list to its two lines, with Detector second.
        rows.getChildAt(1).performClick();
        ObservationListActivity list = next(categories, ObservationListActivity.class);
        assertEquals(2, rows(list).getChildCount());
        assertEquals("Detector", text(rows(list).getChildAt(1), R.id.observation_title_txt));
    }

    @Test
    public void O1_one_category_goes_straight_to_the_list() {
        storeAuditWithLines("Exits", new String[]{"Exit sign", "Exits"});
        CategoryListActivity categories = launch(CategoryListActivity.class,
                new Intent().putExtra("selected_audit_guid", audit.get_auditGuid()));

        // With a single category, the screen finishes itself and opens the list directly.
        assertTrue(categories.isFinishing());
        assertEquals(1, rows(next(categories, ObservationListActivity.class)).getChildCount());
    }

    @Test
    public void O2_rows_summarise_condition_priority_acceptance_and_marks() throws Exception {
        // Empty categories: the root and both children carry none.
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""}, new String[]{"Hose reel", ""});
        // The first line is marked critical and accepted but keeps its default condition, which
        // its row shows as Good.
        items[0].set_criticalNonCritical(1);
        items[0].set_yesnoundecided(1);
        db().updateAuditLineItem(items[0]);
        // The second line gets observation text, a poor condition and a not-accepted mark.
        items[1].set_observationText("Reel missing");
        items[1].set_condition("Poor");
        items[1].set_yesnoundecided(0);
        db().updateAuditLineItem(items[1]);
        storePhoto(items[1], new File(RuntimeEnvironment.getApplication().getFilesDir(), "p/1_.jpg"));

        ViewGroup rows = rows(openList());
        assertEquals(2, rows.getChildCount());
        assertEquals("Good / Critical / Acceptable", text(rows.getChildAt(0), R.id.observation_summary_txt));
        assertEquals("Poor / Normal / Not Acceptable", text(rows.getChildAt(1), R.id.observation_summary_txt));
        // The triangle shows only on the row without observation text. The image icon shows only
        // on the row that has a photo.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tringle_icon).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.image_icon).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.tringle_icon).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.image_icon).getVisibility());
    }

    @Test
    public void O3_plus_adds_a_line_under_the_root_and_opens_the_capture_screen() {
        storeAuditWithLines("");
        // Only the DETAIL term is offered as a title suggestion; the HEADER term is left out.
        db().insertCheckTerm(new CheckTerm(1, true, "en", 0, "Fire extinguisher", "DETAIL", 0, 0, 1, true));
        db().insertCheckTerm(new CheckTerm(1, true, "en", 0, "Hazard", "HEADER", 0, 0, 2, true));
        ObservationListActivity list = openList();

        list.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edit_title);
        assertEquals(Arrays.asList("Fire extinguisher"), list.checkTermTitleList);
        // Saving with an empty title is refused with a toast and adds no line.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter title! ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getAuditLineItemList(audit).size());

        title.setText("Fire extinguisher");
        dialog.findViewById(R.id.btn_save).performClick();
        List<AuditLineItem> lines = db().getAuditLineItemList(audit);
        assertEquals(2, lines.size());
        assertEquals("Fire extinguisher", lines.get(1).get_checkTitle());
        // The new line hangs under the root, appears in the list, and its capture screen opens
        // with its guid.
        assertEquals(root.get_auditLineGuid(), lines.get(1).get_parentAuditLineGuid());
        assertEquals(1, rows(list).getChildCount());
        assertEquals(lines.get(1).get_auditLineGuid(), next(list, CaptureObservationActivity.class).selected_auditline_guid);
    }

    @Test
    public void O4_double_tap_renames_and_deletes_a_single_tap_opens_the_capture() throws Exception {
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""});
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p/1_.jpg");
        storePhoto(items[0], photo);
        ObservationListActivity list = openList();

        // Two clicks in a row count as a double tap and open the edit dialog instead of the
        // capture screen.
        rows(list).getChildAt(0).performClick();
        rows(list).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Exit sign, east");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Exit sign, east", db().getAuditLineItem(items[0].get_auditLineGuid()).get_checkTitle());

        // The single tap is acted on only after the test idles 300 ms, so the capture screen is
        // checked after that pause.
        rows(list).getChildAt(0).performClick();
        idleFor(300);
        assertEquals(items[0].get_auditLineGuid(), next(list, CaptureObservationActivity.class).selected_auditline_guid);

        rows(list).getChildAt(0).performClick();
        rows(list).getChildAt(0).performClick();
        // Delete removes the line's photo file, its multimedia rows, the line itself and its row
        // in the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertFalse(photo.exists());
        assertTrue(db().getMultimediaItems("", items[0].get_auditLineGuid()).isEmpty());
        assertNull(db().getAuditLineItem(items[0].get_auditLineGuid()));
        assertEquals(0, rows(list).getChildCount());
    }

    @Test
    public void O5_capture_saves_on_leaving_and_the_list_shows_it() {
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""});
        ObservationListActivity list = openList();
        rows(list).getChildAt(0).performClick();
        // Waits out the double-tap window, so the capture screen has been started before
        // nextScreen reads it.
        idleFor(300);
        ActivityController<CaptureObservationActivity> capture = nextScreen(list, CaptureObservationActivity.class);
        CaptureObservationActivity screen = capture.get();
        ((EditText) screen.findViewById(R.id.observation_edit_text)).setText("Door locked");
        ((EditText) screen.findViewById(R.id.action_required_text)).setText("Unlock it");
        ((SwitchCompat) screen.findViewById(R.id.priority_switch)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.radio_no)).setChecked(true);
        ((AppCompatSpinner) screen.findViewById(R.id.check_condition_spinner)).setSelection(2);
        // Leaving the capture screen saves it. The condition at spinner position 2 is stored as
        // Poor, with that condition's colour code and id.
        capture.pause().stop();
        idleFor(10);

        AuditLineItem saved = db().getAuditLineItem(items[0].get_auditLineGuid());
        assertEquals("Door locked|Unlock it|Poor|#F44336|3", saved.get_observationText() + "|" + saved.get_actionRequired()
                + "|" + saved.get_condition() + "|" + saved.get_colourCode() + "|" + saved.get_checkconditionId());
        // The list row updates on return, and the triangle hides now that there is observation
        // text.
        assertEquals("Poor / Critical / Not Acceptable", text(rows(list).getChildAt(0), R.id.observation_summary_txt));
        assertEquals(View.INVISIBLE, rows(list).getChildAt(0).findViewById(R.id.tringle_icon).getVisibility());
    }

    /** The first line's capture screen, on a device with a camera app. */
    private ActivityController<CaptureObservationActivity> captureWithCamera() {
        // Registering a handler for ACTION_IMAGE_CAPTURE lets the camera menu find an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.CameraActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ObservationListActivity list = openList();
        rows(list).getChildAt(0).performClick();
        idleFor(300);
        return nextScreen(list, CaptureObservationActivity.class);
    }

    @Test
    public void O6_camera_photo_is_stored_recompressed_and_marks_the_gallery_icon() throws Exception {
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""});
        ActivityController<CaptureObservationActivity> capture = captureWithCamera();

        shadowOf(capture.get()).clickMenuItem(R.id.menu_camera);
        // The camera is asked to write into a content URI from the app's file provider.
        Intent cameraIntent = shadowOf(capture.get()).getNextStartedActivityForResult().intent;
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("vaya.quickfireaudit.fileprovider", output.getAuthority());
        // The screen is stopped while the camera runs. A JPEG is written to the given URI,
        // RESULT_OK is delivered, and the screen comes back.
        capture.pause().stop();
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
        final byte[] taken = jpeg();
        out.write(taken);
        out.close();
        shadowOf(capture.get()).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        capture.restart().resume();

        // One multimedia row is stored, and its file lies in the audit's folder under storageDir.
        List<MultiMedia> media = db().getMultimediaItems("", items[0].get_auditLineGuid());
        assertEquals(1, media.size());
        final File photo = new File(media.get(0).get_filePath());
        assertEquals(new File(capture.get().storageDir, audit.get_auditGuid()), photo.getParentFile());
        next(capture.get(), GalleryPage.class);
        // Recompression happens off the main thread. The test waits until the file's bytes differ
        // from the bytes written, which shows the file was rewritten.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !Arrays.equals(taken, Files.readAllBytes(photo.toPath()));
            }
        });
        idleFor(100);
        // With a photo present, the gallery icon is tinted yellow using MULTIPLY.
        Toolbar toolbar = capture.get().findViewById(R.id.toolbar);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(capture.get(), R.color.color_yellow), PorterDuff.Mode.MULTIPLY),
                toolbar.getMenu().findItem(R.id.menu_gallery).getIcon().getColorFilter());
    }

    @Test
    public void O6_a_photo_taken_while_the_screen_was_recreated_is_stored() throws Exception {
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""});
        ActivityController<CaptureObservationActivity> capture = captureWithCamera();
        shadowOf(capture.get()).clickMenuItem(R.id.menu_camera);
        Uri output = shadowOf(capture.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        // The screen is destroyed with saved state while the camera runs and rebuilt from that
        // state. The pending photo's name has to survive in the bundle for the result to be
        // stored.
        capture.pause().stop().saveInstanceState(state).destroy();
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
        out.write(jpeg());
        out.close();

        ActivityController<CaptureObservationActivity> again = Robolectric.buildActivity(CaptureObservationActivity.class,
                capture.getIntent()).create(state).start().restoreInstanceState(state).postCreate(state);
        // The result goes to the rebuilt instance under the screen's public request code.
        shadowOf(again.get()).callOnActivityResult(CaptureObservationActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        again.resume();

        List<MultiMedia> media = db().getMultimediaItems("", items[0].get_auditLineGuid());
        // The stored media name equals the last segment of the URI the camera wrote to.
        assertEquals(output.getLastPathSegment(), media.get(0).get_mmName());
        assertTrue(new File(media.get(0).get_filePath()).exists());
    }

    @Test
    public void O7_gallery_shows_the_photos_and_a_tap_deletes_one() throws Exception {
        AuditLineItem[] items = storeAuditWithLines("", new String[]{"Exit sign", ""});
        File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p/1_.jpg");
        storePhoto(items[0], first);
        // Two photos on one line give the gallery two items.
        storePhoto(items[0], new File(RuntimeEnvironment.getApplication().getFilesDir(), "p/2_.jpg"));
        ObservationListActivity list = openList();
        rows(list).getChildAt(0).performClick();
        idleFor(300);
        CaptureObservationActivity capture = next(list, CaptureObservationActivity.class);
        shadowOf(capture).clickMenuItem(R.id.menu_gallery);
        GalleryPage gallery = next(capture, GalleryPage.class);
        idleFor(100);

        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        // Both photos are shown, each in a square thumbnail.
        assertEquals(2, grid.getChildCount());
        View thumbnail = grid.getChildAt(0);
        assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
        // A tap asks whether to delete. Confirming removes the file, one multimedia row and one
        // grid item.
        thumbnail.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleFor(500);

        assertFalse(first.exists());
        assertEquals(1, db().getMultimediaItems("", items[0].get_auditLineGuid()).size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
