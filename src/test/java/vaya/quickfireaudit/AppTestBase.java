package vaya.quickfireaudit;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import auditserver.AuditServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: fresh app singletons, a device id and the permissions a user
 * grants, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static AuditServer server;

    /** The server stand-in on 127.0.0.1, where Constants points before it is first read. */
    static {
        try {
            server = new AuditServer(0, new File("stubs/data"), Files.createTempDirectory("audit-server").toFile());
            server.start();
            System.setProperty("quickfireaudit.server", "http://127.0.0.1:" + server.getPort());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void freshDevice() throws Exception {
        for (String[] f : new String[][]{{"DataAccess", "dataAccess"}, {"DatabaseHandler", "mInstance"},
                {"Util", "util"}, {"LocationHandler", "locationHandler"}}) {
            Field field = Class.forName("vaya.quickfireaudit." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static DatabaseHandler db() {
        return DatabaseHandler.getmInstance(RuntimeEnvironment.getApplication());
    }
}
