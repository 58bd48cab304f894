/*
 * Base class for the app's Robolectric tests. A static block starts one AuditServer per test JVM
 * on a free port with its own temporary store. Before each test, freshDevice resets the app's
 * static singletons and FileProvider's path cache, sets the device id, registers Picasso's
 * provider and grants permissions. answerEverythingWith can swap in a server that answers every
 * request with one status, and standInBack puts an AuditServer back on the same port and store
 * afterwards. The other helpers advance the main looper, launch screens and seed the database.
 */
package vaya.quickfireaudit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import auditserver.AuditServer;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: the server stand-in, fresh app singletons, a device id and the
 * permissions a user grants, as on a device; and the steps that tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the JVM; standInBack replaces the object
     * after a swap.
     */
    static AuditServer server;
    /**
     * Kept across swaps so a restarted server sees the files that earlier tests stored.
     */
    static File serverStore;
    /**
     * Null while the AuditServer is serving; set only between answerEverythingWith and
     * standInBack.
     */
    static HttpServer refusing;

    /** The server stand-in on 127.0.0.1, where Constants points before it is first read. */
    static {
        try {
            serverStore = Files.createTempDirectory("audit-server").toFile();
            // Port 0 lets the system pick a free port; getPort then gives the one in use.
            server = new AuditServer(0, new File("stubs/data"), serverStore);
            server.start();
            System.setProperty("quickfireaudit.server", "http://127.0.0.1:" + server.getPort());
        } catch (IOException e) {
            // A static block cannot throw checked exceptions, so the IOException is wrapped.
            throw new RuntimeException(e);
        }
    }

    @Before
    public void freshDevice() throws Exception {
        // Each entry is a class and its private static field. Setting each to null makes the next
        // use build a new instance bound to this test's Application rather than a previous one.
        for (String[] f : new String[][]{{"vaya.quickfireaudit.DataAccess", "dataAccess"},
                {"vaya.quickfireaudit.DatabaseHandler", "mInstance"}, {"vaya.quickfireaudit.Util", "util"},
                {"vaya.quickfireaudit.LocationHandler", "locationHandler"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The null target is used because these fields are static.
            field.set(null, null);
        }
        // Each test has its own storage folders, which FileProvider keeps per authority once asked.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A device creates the providers of the manifest when the app starts; Robolectric only on use.
        Robolectric.setupContentProvider(PicassoProvider.class, "vaya.quickfireaudit.com.squareup.picasso");
        // Grants storage, camera and both location permissions up front, so permission prompts do
        // not appear during tests.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Puts a server in the stand-in's place that reads each request, answers it with this status
     * and counts it by path. The stand-in is back after the test.
     */
    static Map<String, Integer> answerEverythingWith(final int status) throws IOException {
        // The first swap stops the AuditServer; a second swap in the same test stops the previous
        // fixed-status server. Either way the port is freed before it is bound again.
        if (refusing == null) {
            server.stop();
        } else {
            refusing.stop(0);
        }
        final Map<String, Integer> requests = new ConcurrentHashMap<>();
        // Bound to the same port so the URL already set in the system property still reaches it.
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getPort()), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream body = exchange.getRequestBody();
                // Reads the whole request body before answering.
                while (body.read() != -1) {
                }
                // Counts per path, e.g. two requests to the same path leave 2 under that key.
                requests.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
                // 7 is the byte length of "refused", the body written next.
                exchange.sendResponseHeaders(status, 7);
                exchange.getResponseBody().write("refused".getBytes());
                exchange.close();
            }
        });
        refusing.start();
        return requests;
    }

    @After
    public void standInBack() throws IOException {
        // Does nothing unless a swap happened, so tests that never swap keep the original server.
        if (refusing != null) {
            refusing.stop(0);
            refusing = null;
            // A new AuditServer on the old port and store, since the earlier one was stopped.
            server = new AuditServer(server.getPort(), new File("stubs/data"), serverStore);
            server.start();
        }
    }

    /** Runs the main looper, its clock included, until the condition holds, for at most 15 s. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails the test once 15 s of real time has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper's clock by 50 ms so that posted and delayed tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real pause gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static DatabaseHandler db() {
        return DatabaseHandler.getmInstance(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume so its views exist when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the given one started last, launched as the system would. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        // Takes the intent most recently recorded as started by this activity, removing it from
        // the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started is of another class than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextScreen(from, type).get();
    }

    /** Home with a fresh schedule row, so that no sync runs, and the audit at that row opened. */
    static QuickAuditActivity openAudit(int row) {
        // A schedule row stamped with the current time is written before the home screen launches.
        db().setSynchSchedule(new SyncScheduled(1, System.currentTimeMillis()));
        AuditCheckDrawerActivity home = launch(AuditCheckDrawerActivity.class, null);
        // A negative row taps the quick-add button to start a new audit; otherwise the row at that
        // index in the list is tapped.
        if (row < 0) {
            home.findViewById(R.id.btn_quick_add).performClick();
        } else {
            ((ViewGroup) home.findViewById(R.id.audit_check_container)).getChildAt(row).performClick();
        }
        return next(home, QuickAuditActivity.class);
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        // Runs the tasks that the button click posted.
        idleFor(10);
    }

    static void storeCheckConditions() {
        // Three conditions with ids 1 to 3, weights 1.0, 0.5 and 0.25, and their colours.
        db().insertCheckCondition(new CheckCondition(1, 0, 1.0, "Good", "#4CAF50", true));
        db().insertCheckCondition(new CheckCondition(2, 1, 0.5, "Fair", "#FFC107", true));
        db().insertCheckCondition(new CheckCondition(3, 2, 0.25, "Poor", "#F44336", true));
    }

    static AuditCheck storeAudit(String title, String client) {
        AuditCheck auditCheck = new AuditCheck();
        auditCheck.set_formTitle(title);
        auditCheck.set_clientName(client);
        auditCheck.set_inspectedBy("Asha");
        // A random guid, so audits stored in one test never share a key.
        auditCheck.set_auditGuid(UUID.randomUUID().toString());
        auditCheck.setAuditShortCode("AB12C");
        auditCheck.setContructionType("");
        auditCheck.set_mainGroup("");
        auditCheck.set_subGroup("");
        db().createQuickAudit(auditCheck);
        // Read back from the database, so the caller gets the check as stored, not the object that
        // was built.
        return db().getAuditCheck(auditCheck.get_auditGuid());
    }

    /** A line item as the app stores one; hierarchy 0 is the root. */
    static AuditLineItem storeLine(AuditCheck audit, String title, int hierNo, String parentGuid, String category) {
        // Id 1, yes/no 2, weight 1.0 and check condition 1, with null image path and lists.
        AuditLineItem item = new AuditLineItem(1, title, hierNo, 0, "", "", "", "", 0, "", 0,
                audit.get_auditGuid(), UUID.randomUUID().toString(), parentGuid, 0, 2, 0, true, 1.0,
                "Good", "#4CAF50", null, null, null, false, false, 1, null, category);
        db().createAuditLineItem(item);
        // Returned as read back by line guid, so the id is the stored one.
        return db().getAuditLineItem(item.get_auditLineGuid());
    }

    static MultiMedia storePhoto(AuditLineItem line, File file) throws IOException {
        // Creates any missing folders so the write below can succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg());
        // Records the audit and line guids, MIME type, name, full path, folder and the line id as
        // text.
        MultiMedia media = new MultiMedia(1, UUID.randomUUID().toString(), line.get_auditGuid(),
                line.get_auditLineGuid(), "", "image/jpeg", file.getName(), file.getAbsolutePath(),
                file.getParent(), String.valueOf(line.get_auditLineId()));
        db().createMultimediaItem(media);
        return media;
    }

    /** A photo as a camera writes one. */
    static byte[] jpeg() {
        // A 64 by 48 bitmap filled with one colour and compressed as JPEG at quality 100, which
        // gives real JPEG bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Whether a shown view of the screen has this text (Snackbars included). */
    static boolean showsText(View view, String text) {
        // A matching text only counts if the view and all its ancestors are visible, which isShown
        // checks.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        // Searches child views depth first and stops at the first shown match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
