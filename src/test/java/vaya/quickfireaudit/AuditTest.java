/*
 * Drives the quick-audit screen under Robolectric to check how an audit is created, reopened,
 * deleted and uploaded, and how its tabs and Bluetooth sending behave. Each test first seeds the
 * database and files through inherited helpers such as storeAudit, storeLine, storePhoto and
 * storeCheckConditions. It then opens the screen with openAudit and acts on the real views.
 * Finally it checks the database, the files under the activity's storageDir, what the local audit
 * server received, and the next started activity. Upload tests share the inherited server and
 * serverStore fields. Background work is awaited with idleUntil or idleFor rather than assumed to
 * be done when a click returns.
 */
package vaya.quickfireaudit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import auditserver.AuditServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuditTest extends AppTestBase {

    /**
     * Sets the three fields the screen requires before Proceed. Callers pass a whitespace-only
     * value to exercise the screen's blank-field refusal.
     */
    private static void fill(QuickAuditActivity quick, String title, String client, String auditor) {
        ((EditText) quick.findViewById(R.id.edit_title)).setText(title);
        ((EditText) quick.findViewById(R.id.edit_client)).setText(client);
        ((EditText) quick.findViewById(R.id.edit_auditor)).setText(auditor);
    }

    @Test
    public void Q1_new_audit_without_template_stores_it_with_its_root_line() throws Exception {
        // Check conditions must exist before Proceed. The refusal test below shows that without
        // them a fully filled form stores nothing and shows the connectivity banner instead.
        storeCheckConditions();
        // Two master clients with different first letters let the autocomplete be checked to
        // narrow the suggestions down to exactly one.
        db().insertClientMasterItem(new ClientMaster(1, 101, "Acme Textiles", "", true, 0));
        db().insertClientMasterItem(new ClientMaster(1, 102, "Blue Harbour Hotel", "", true, 0));
        // With -1 the screen opens with no stored audit, so Proceed creates a new row; the
        // assertions below read it back as the only audit.
        QuickAuditActivity quick = openAudit(-1);

        final AutoCompleteTextView client = quick.findViewById(R.id.edit_client);
        // Typing "B" should leave only the client that starts with that letter. The adapter
        // filters asynchronously, so the test idles until the count and the item match.
        client.setText("B");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.getAdapter().getCount() == 1 && "Blue Harbour Hotel".equals(client.getAdapter().getItem(0));
            }
        });
        // The client is then set in full, so the stored name does not depend on a suggestion being
        // picked.
        fill(quick, "Warehouse 4", "Blue Harbour Hotel", "Asha");
        quick.findViewById(R.id.btn_proceed).performClick();

        // The new audit is read back as the first row, because it is the only audit this test
        // stores.
        AuditCheck stored = db().getAuditCheckList().get(0);
        assertEquals("Warehouse 4 / Blue Harbour Hotel / Asha", stored.get_formTitle() + " / " + stored.get_clientName() + " / " + stored.get_inspectedBy());
        List<AuditLineItem> lines = db().getAuditLineItemList(stored);
        // Even without a template, the audit gets exactly one line: a "General" root at hierarchy
        // 0, which later lines hang under.
        assertEquals(1, lines.size());
        assertEquals("General", lines.get(0).get_checkTitle());
        assertEquals(0, lines.get(0).get_hierNo());
        // Proceed passes the new audit's guid to the observation list, not to the category list
        // that template audits open.
        assertEquals(stored.get_auditGuid(), next(quick, ObservationListActivity.class).selected_audit_guid);
    }

    @Test
    public void Q1_refuses_a_blank_field_and_stores_nothing_without_check_conditions() {
        storeCheckConditions();
        QuickAuditActivity quick = openAudit(-1);
        // A client made of one space is refused just like an empty one.
        fill(quick, "Warehouse 4", " ", "Asha");
        quick.findViewById(R.id.btn_proceed).performClick();
        // Gives the refusal message time to be posted before the view tree is searched for its
        // text.
        idleFor(100);
        assertTrue(showsText(quick.getWindow().getDecorView(), "Please fill all the details!"));
        assertTrue(db().getAuditCheckList().isEmpty());

        // With the check conditions removed, even a complete form is not saved; the screen shows
        // the connectivity banner instead.
        db().trunCheckCondition();
        QuickAuditActivity second = openAudit(-1);
        fill(second, "Warehouse 4", "Acme", "Asha");
        second.findViewById(R.id.btn_proceed).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.connectivity_banner).getVisibility());
        assertTrue(db().getAuditCheckList().isEmpty());
    }

    /**
     * Copies the template fixture from stubs/data into templates.nit under DataAccess's
     * storageDir, so the template spinner has entries to offer.
     */
    private static void storeTemplates() throws Exception {
        DataAccess dataAccess = DataAccess.getInstace(RuntimeEnvironment.getApplication());
        dataAccess.writeToFile(new File(dataAccess.storageDir, "templates.nit"),
                new String(Files.readAllBytes(new File("stubs/data/templates.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void Q2_new_audit_from_a_template_takes_its_groups_and_lines() throws Exception {
        storeCheckConditions();
        storeTemplates();
        final QuickAuditActivity quick = openAudit(-1);
        ((CheckBox) quick.findViewById(R.id.checkbox_select_template)).setChecked(true);
        ((AppCompatSpinner) quick.findViewById(R.id.template_spinner)).setSelection(2);
        fill(quick, "Central School", "City Public School", "Asha");
        // Applying the template finishes off the main thread. The test waits for the next activity
        // to be started before it reads the database.
        quick.findViewById(R.id.btn_proceed).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(quick).peekNextStartedActivity() != null;
            }
        });

        AuditCheck stored = db().getAuditCheckList().get(0);
        // The template supplies the main group and sub group but leaves the fire zone empty, and
        // the audit is flagged as template-applied.
        assertEquals("Group B Educational", stored.get_mainGroup());
        assertEquals("Subdivision B-1: Schools up to senior secondary level", stored.get_subGroup());
        assertEquals("", stored.get_fireZone());
        assertTrue(stored.is_templateApplied());
        List<AuditLineItem> lines = db().getAuditLineItemList(stored);
        // There are three lines: the General root first, then two template lines, each pointing to
        // that root through its parent guid.
        assertEquals(3, lines.size());
        assertEquals("General", lines.get(0).get_checkTitle());
        assertEquals("Good", lines.get(1).get_condition());
        for (AuditLineItem line : lines.subList(1, 3)) {
            assertEquals(lines.get(0).get_auditLineGuid(), line.get_parentAuditLineGuid());
        }
        // A template audit proceeds to the category list rather than straight to the observations.
        next(quick, CategoryListActivity.class);
    }

    @Test
    public void Q2_refuses_the_ticked_box_without_a_template() throws Exception {
        storeCheckConditions();
        storeTemplates();
        QuickAuditActivity quick = openAudit(-1);
        ((CheckBox) quick.findViewById(R.id.checkbox_select_template)).setChecked(true);
        // The box is ticked but the spinner stays at its default position. The single template in
        // the next test sits at position 1, so position 0 holds no template and the form counts as
        // incomplete.
        fill(quick, "Central School", "City Public School", "Asha");
        quick.findViewById(R.id.btn_proceed).performClick();
        idleFor(100);

        assertTrue(showsText(quick.getWindow().getDecorView(), "Please fill all the details!"));
        assertTrue(db().getAuditCheckList().isEmpty());
    }

    @Test
    public void Q2_a_template_without_a_general_line_keeps_all_its_lines() throws Exception {
        storeCheckConditions();
        DataAccess dataAccess = DataAccess.getInstace(RuntimeEnvironment.getApplication());
        // An inline template of two hierarchy-1 lines with no General line shows how such a
        // template is applied.
        dataAccess.writeToFile(new File(dataAccess.storageDir, "templates.nit"), "[{\"FormTitle\":\"Shop\",\"AuditLineItems\":["
                + "{\"CheckTitle\":\"Exit sign\",\"HierarchyNo\":1,\"DisplayOrder\":1},"
                + "{\"CheckTitle\":\"Extinguisher\",\"HierarchyNo\":1,\"DisplayOrder\":2}]}]");
        final QuickAuditActivity quick = openAudit(-1);
        ((CheckBox) quick.findViewById(R.id.checkbox_select_template)).setChecked(true);
        ((AppCompatSpinner) quick.findViewById(R.id.template_spinner)).setSelection(1);
        fill(quick, "Corner shop", "Acme", "Asha");
        quick.findViewById(R.id.btn_proceed).performClick();
        idleFor(100);

        // Only the two template lines are stored: no root is added and none is dropped.
        assertEquals(2, db().getAuditLineItemList(db().getAuditCheckList().get(0)).size());
        next(quick, CategoryListActivity.class);
    }

    /**
     * Sets the shadow LocationManager's last known GPS fix, which is what the screen reads as the
     * device position.
     */
    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void Q3_reopened_audit_is_filled_locked_and_saved_where_the_device_is_now() {
        storeCheckConditions();
        AuditCheck stored = storeAudit("Mall", "Acme");
        // The device is moved after the screen opens. The saved coordinates must match the second
        // position, so the fix is read when Proceed is pressed, not when the screen opens.
        moveTo(18.52, 73.85);
        // Index 0 opens the first stored audit, so every field comes pre-filled.
        QuickAuditActivity quick = openAudit(0);
        moveTo(19.07, 72.87);
        assertEquals("Acme", ((EditText) quick.findViewById(R.id.edit_client)).getText().toString());
        // A reopened audit cannot be switched over to a template.
        assertFalse(quick.findViewById(R.id.checkbox_select_template).isEnabled());

        fill(quick, "Mall East", "Acme Ltd", "Ravi");
        quick.findViewById(R.id.btn_proceed).performClick();

        AuditCheck saved = db().getAuditCheck(stored.get_auditGuid());
        assertEquals("Mall East / Acme Ltd / Ravi", saved.get_formTitle() + " / " + saved.get_clientName() + " / " + saved.get_inspectedBy());
        // Saving a reopened audit updates its row rather than adding a second one.
        assertEquals(1, db().getAuditCheckList().size());
        assertEquals(19.07, saved.get_latitude(), 1e-5);
        assertEquals(72.87, saved.get_longitude(), 1e-5);
        next(quick, ObservationListActivity.class);
    }

    @Test
    public void Q4_tabs_open_measurements_details_and_fire_group() {
        // Each tab starts its own screen with the same audit guid, checked one tab after another.
        AuditCheck stored = storeAudit("Mall", "Acme");
        QuickAuditActivity quick = openAudit(0);

        quick.findViewById(R.id.tab_measurement).performClick();
        assertEquals(stored.get_auditGuid(), next(quick, MeasurementActivity.class).selected_audit_guid);
        quick.findViewById(R.id.tab_details).performClick();
        assertEquals(stored.get_auditGuid(), next(quick, AuditDetailActivity.class).selected_audit_guid);
        quick.findViewById(R.id.tab_fire_group).performClick();
        assertEquals(stored.get_auditGuid(), next(quick, FireGroupActivity.class).selected_audit_guid);
    }

    @Test
    public void Q5_delete_removes_photos_zip_rows_and_the_audit() throws Exception {
        AuditCheck stored = storeAudit("Mall", "Acme");
        AuditLineItem root = storeLine(stored, "General", 0, "", "");
        // The audit is reached from the home list rather than through openAudit, so the home
        // screen can be resumed later to check that its list reflects the deletion.
        ActivityController<AuditCheckDrawerActivity> home =
                Robolectric.buildActivity(AuditCheckDrawerActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.audit_check_container)).getChildAt(0).performClick();
        QuickAuditActivity quick = next(home.get(), QuickAuditActivity.class);
        // The photo folder is named after the audit guid inside the screen's storageDir.
        File folder = new File(quick.storageDir, stored.get_auditGuid());
        storePhoto(root, new File(folder, "1_.jpg"));
        // A one-byte zip named "_" + guid + ".zip" is created, so the test can check that delete
        // removes a zip with that name.
        File zip = new File(quick.storageDir, "_" + stored.get_auditGuid() + ".zip");
        Files.write(zip.toPath(), new byte[]{1});
        // The home screen is paused as it would be with the audit screen on top, so the resume
        // below runs its refresh path.
        home.pause();

        // Delete asks for confirmation; only the positive button goes ahead.
        shadowOf(quick).clickMenuItem(R.id.menu_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Deletion removes the photo folder, the zip, the multimedia rows, the line rows and the
        // audit row, and then closes the screen.
        assertFalse(folder.exists());
        assertFalse(zip.exists());
        assertEquals(0, db().getMultimediaItems(stored.get_auditGuid(), "").size());
        assertTrue(db().getAuditLineItemList(stored).isEmpty());
        assertNull(db().getAuditCheck(stored.get_auditGuid()));
        assertTrue(quick.isFinishing());
        // Once resumed, the home list has to show no rows, so it rebuilds from the database
        // instead of keeping the stale row.
        home.resume();
        idleFor(10);
        assertEquals(0, ((ViewGroup) home.get().findViewById(R.id.audit_check_container)).getChildCount());
    }

    @Test
    public void Q5_a_new_audits_screen_deletes_and_uploads_nothing() throws Exception {
        AuditCheck stored = storeAudit("Mall", "Acme");
        AuditLineItem root = storeLine(stored, "General", 0, "", "");
        // Opened with -1, the screen has no audit selected. Delete and upload therefore have
        // nothing to act on, even though another audit with a photo is stored.
        QuickAuditActivity quick = openAudit(-1);
        File photo = new File(new File(quick.storageDir, stored.get_auditGuid()), "1_.jpg");
        storePhoto(root, photo);

        shadowOf(quick).clickMenuItem(R.id.menu_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        upload(quick);
        idleFor(100);

        assertTrue(photo.exists());
        // With no guid, the "_" + guid + ".zip" pattern gives "_.zip"; since that file is absent,
        // no upload was packed.
        assertFalse(new File(quick.storageDir, "_.zip").exists());
        assertEquals(1, db().getAuditCheckList().size());
    }

    /**
     * Opens the first stored audit and starts its upload.
     */
    private static QuickAuditActivity upload() {
        return upload(openAudit(0));
    }

    /**
     * Picks upload from the menu and confirms the dialog. It returns the same activity so callers
     * can wait on what it starts.
     */
    private static QuickAuditActivity upload(QuickAuditActivity quick) {
        shadowOf(quick).clickMenuItem(R.id.menu_upload);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return quick;
    }

    @Test
    public void Q6_upload_posts_zip_then_audit_and_shows_the_pdf() throws Exception {
        AuditCheck stored = storeAudit("Mall", "Acme");
        // A root line and one child line, so the posted JSON should carry two line items.
        AuditLineItem root = storeLine(stored, "General", 0, "", "");
        storeLine(stored, "Fire exit", 1, root.get_auditLineGuid(), "Exits");
        final QuickAuditActivity quick = openAudit(0);
        // The photo goes into the audit's folder under storageDir, which is where the upload
        // collects files for the zip.
        storePhoto(root, new File(new File(quick.storageDir, stored.get_auditGuid()), "1_.jpg"));
        upload(quick);
        // The PDF viewer is started only after both posts succeed, so its start marks the end of
        // the upload.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(quick).peekNextStartedActivity() != null;
            }
        });

        // The server keeps what it received per guid, and the zip must contain the photo under its
        // own file name.
        ZipFile zip = new ZipFile(server.zipFile(stored.get_auditGuid()));
        assertTrue(zip.getEntry("1_.jpg") != null);
        zip.close();
        // The posted audit JSON nests MultiMediaItems inside each line. The root line comes first
        // and carries the photo's name.
        JSONObject posted = new JSONObject(new String(Files.readAllBytes(server.auditFile(stored.get_auditGuid()).toPath()), StandardCharsets.UTF_8));
        assertEquals(2, posted.getJSONArray("AuditLineItems").length());
        assertEquals("1_.jpg", posted.getJSONArray("AuditLineItems").getJSONObject(0).getJSONArray("MultiMediaItems").getJSONObject(0).getString("MultimediaName"));
        // The expected URL is built from Constants.base_pdf_url and the audit guid. The same
        // string must reach the clipboard and the web view.
        String url = Constants.base_pdf_url + stored.get_auditGuid() + "/Audit_AB12C.pdf";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        WebviewActivity viewer = next(quick, WebviewActivity.class);
        assertEquals(url, shadowOf(viewer.pdf_webview).getLastLoadedUrl());
        // Fetching the URL has to return bytes that start with the PDF signature, so the server
        // really serves the file.
        InputStream pdf = new URL(url).openStream();
        byte[] head = new byte[4];
        assertEquals(4, pdf.read(head));
        pdf.close();
        assertEquals("%PDF", new String(head, StandardCharsets.US_ASCII));

        // Sending by Bluetooth after the upload shares the audit zip through the app's file
        // provider authority.
        Uri sent = sendViaBluetooth(quick).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("vaya.quickfireaudit.fileprovider", sent.getAuthority());
        assertEquals("_" + stored.get_auditGuid() + ".zip", sent.getLastPathSegment());
    }

    @Test
    public void Q6_an_audit_without_photos_goes_straight_up() throws Exception {
        final AuditCheck stored = storeAudit("Mall", "Acme");
        storeLine(stored, "General", 0, "", "");
        // With no photos, only the audit JSON reaches the server; no zip is built or sent.
        final QuickAuditActivity quick = upload();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(quick).peekNextStartedActivity() != null;
            }
        });
        assertTrue(server.auditFile(stored.get_auditGuid()).exists());
        assertFalse(server.zipFile(stored.get_auditGuid()).exists());
        next(quick, WebviewActivity.class);
    }

    @Test
    public void Q6_upload_failure_notifies_and_no_connection_is_refused() throws Exception {
        AuditCheck stored = storeAudit("Mall", "Acme");
        storeLine(stored, "General", 0, "", "");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Stopping the server makes the upload fail. The finally block builds a new server on the
        // same port, fixture folder and store, so the rest of this test and later tests still have
        // one.
        server.stop();
        try {
            upload();
            idleUntil(notified(notifications));
        } finally {
            server = new AuditServer(server.getPort(), new File("stubs/data"), serverStore);
            server.start();
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The failure notification names the audit by its form title and client.
        assertEquals("Upload failed for audit for Mall / Acme", notification.extras.getString(Notification.EXTRA_TITLE));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Upload is then refused with a toast at the
        // menu tap, before any dialog appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        QuickAuditActivity quick = openAudit(0);
        shadowOf(quick).clickMenuItem(R.id.menu_upload);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An idleUntil condition that holds only while exactly one notification has been posted; a
     * second notification would keep it false.
     */
    private static Callable<Boolean> notified(final NotificationManager notifications) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        };
    }

    @Test
    public void Q6_a_refused_upload_notifies_after_one_try_and_keeps_the_zip() throws Exception {
        AuditCheck withPhoto = storeAudit("Mall", "Acme");
        AuditLineItem root = storeLine(withPhoto, "General", 0, "", "");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Makes the server answer every request with 500 and returns a count of requests per path.
        Map<String, Integer> requests = answerEverythingWith(500);
        QuickAuditActivity quick = openAudit(0);
        storePhoto(root, new File(new File(quick.storageDir, withPhoto.get_auditGuid()), "1_.jpg"));
        upload(quick);
        idleUntil(notified(notifications));

        // With a photo, the zip post fails first. The audit post is then never tried, the zip
        // stays on disk and the progress dialog is dismissed.
        assertTrue(new File(quick.storageDir, "_" + withPhoto.get_auditGuid() + ".zip").exists());
        assertFalse(requests.containsKey("/api/FireAudit/Post"));
        assertFalse(quick.pDialog.isShowing());

        // Clears the first notification, so notified() can wait for exactly one again.
        notifications.cancelAll();
        // A second audit without photos skips the zip, so its audit post is the request that meets
        // the 401.
        storeLine(storeAudit("Hall", "Acme"), "General", 0, "", "");
        requests = answerEverythingWith(401);
        quick = upload();
        idleUntil(notified(notifications));
        // The short sleep lets any repeated request arrive before the count is checked: a refused
        // post must be sent only once.
        Thread.sleep(300);
        assertEquals(Integer.valueOf(1), requests.get("/api/FireAudit/Post"));
        assertFalse(quick.pDialog.isShowing());
    }

    /**
     * For ACTION_REQUEST_DISCOVERABLE the result code is the granted duration in seconds, so 300
     * means accepted. After that, the screen must start an ACTION_SEND aimed at the Bluetooth
     * package.
     */
    private static Intent sendViaBluetooth(QuickAuditActivity quick) {
        quick.findViewById(R.id.btn_send_bluetooth).performClick();
        Intent discover = shadowOf(quick).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discover.getAction());
        shadowOf(quick).receiveResult(discover, 300, null);
        Intent send = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.bluetooth", send.getPackage());
        return send;
    }

    @Test
    public void Q7_sends_the_picked_file_via_bluetooth_once_discoverable() {
        storeAudit("Mall", "Acme");
        QuickAuditActivity quick = openAudit(0);
        // Without a picked file, send only shows a toast.
        quick.findViewById(R.id.btn_send_bluetooth).performClick();
        assertEquals("Please select file first", ShadowToast.getTextOfLatestToast());

        quick.findViewById(R.id.btn_select_file).performClick();
        // The picker's result carries a content URI, and that URI becomes the stream sent later.
        Intent picker = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(quick).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        quick.findViewById(R.id.btn_send_bluetooth).performClick();
        // When discoverability is declined with RESULT_CANCELED, no send intent is started.
        shadowOf(quick).receiveResult(shadowOf(quick).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(quick).getNextStartedActivity());
        assertEquals(picked, sendViaBluetooth(quick).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
