/*
 * Robolectric tests of the app's background fetch of reference data: tests seed the database, the
 * template file or the server's answers (or nothing), launch AuditCheckDrawerActivity through
 * AppTestBase, let the looper run, then check what got stored. allFourStored is the shared
 * condition for a complete fetch. storeOldData seeds values that differ from those expected after
 * a fetch. Tests that expect no change sleep and idle instead of polling, since nothing can signal
 * that nothing happened.
 */
package vaya.quickfireaudit;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends AppTestBase {

    /**
     * Checks four counts at once: 2 templates in the file cache, 3 clients, 4 check terms and 3
     * conditions. The data seeded by storeOldData has 1 entry in each, so that data alone never
     * satisfies it.
     */
    private static Callable<Boolean> allFourStored() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DataAccess dataAccess = DataAccess.getInstace(RuntimeEnvironment.getApplication());
                return dataAccess.getTemplatesFromCache().length() == 2 && db().getClientMaster().size() == 3
                        && db().getCheckTermList().size() == 4 && db().getCheckCondition().size() == 3;
            }
        };
    }

    /** Reference data that the server's differs from, and a schedule row of the given age. */
    private static void storeOldData(long ageMillis) {
        db().insertClientMasterItem(new ClientMaster(1, 9, "Old client", "", true, 0));
        db().insertCheckTerm(new CheckTerm(1, true, "en", 0, "Old term", "DETAIL", 0, 0, 1, true));
        db().insertCheckCondition(new CheckCondition(1, 0, 1.0, "Old", "#000000", true));
        DataAccess dataAccess = DataAccess.getInstace(RuntimeEnvironment.getApplication());
        // Templates are kept in a file in the storage folder rather than in the database, so they
        // are seeded by writing one old template there; getTemplatesFromCache then has length 1,
        // short of the 2 that allFourStored waits for.
        dataAccess.writeToFile(new java.io.File(dataAccess.storageDir, "templates.nit"), "[{\"FormTitle\":\"Old\"}]");
        // Sets the last sync time ageMillis in the past. 13 hours crosses the 12 hour limit named
        // in a test title, 1 hour stays inside it, and 0 marks the row as just synced.
        db().setSynchSchedule(new SyncScheduled(1, System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void H2_first_run_stores_the_schedule_and_fetches_what_is_missing() throws Exception {
        AuditCheckDrawerActivity activity = launch(AuditCheckDrawerActivity.class, null);

        idleUntil(allFourStored());
        // With an empty database, the first run must leave exactly one schedule row.
        assertEquals(1, db().getSyncScheduled().size());
        assertEquals("Good", db().getCheckCondition().get(0).getCheckCondition1());
        // idleFor(100) lets work still queued after the data is stored run before the banner is
        // checked.
        idleFor(100);
        assertEquals(View.GONE, activity.findViewById(R.id.connectivity_banner).getVisibility());
    }

    @Test
    public void H2_a_schedule_older_than_12_hours_fetches_all_four_again() throws Exception {
        storeOldData(13 * 3600 * 1000L);
        launch(AuditCheckDrawerActivity.class, null);

        idleUntil(allFourStored());
        assertEquals("Acme Textiles", db().getClientMaster().get(0).getClientName());
        // The stored time must now fall within the last 60000 ms, showing the fetch rewrote it
        // instead of keeping the value from 13 hours ago.
        assertTrue(db().getSyncScheduled().get(0).getLastSyncTime() > System.currentTimeMillis() - 60000);
    }

    @Test
    public void H2_a_recent_schedule_fetches_nothing() throws Exception {
        storeOldData(3600 * 1000L);
        launch(AuditCheckDrawerActivity.class, null);

        // The sleep and idle give any fetch time to land; the seeded values must still be there
        // afterwards.
        Thread.sleep(500);
        idleFor(100);
        assertEquals("Old client", db().getClientMaster().get(0).getClientName());
        assertEquals("Old", db().getCheckCondition().get(0).getCheckCondition1());
    }

    @Test
    public void H3_drawer_sync_fetches_all_four_behind_the_progress_dialog() throws Exception {
        storeOldData(0);
        final AuditCheckDrawerActivity activity = launch(AuditCheckDrawerActivity.class, null);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
        assertTrue(activity.pDialog.isShowing());

        idleUntil(allFourStored());
        // The dialog is waited on separately because the data can be stored before the dialog is
        // dismissed.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.pDialog.isShowing();
            }
        });
        assertEquals("Acme Textiles", db().getClientMaster().get(0).getClientName());
        assertEquals(View.GONE, activity.findViewById(R.id.connectivity_banner).getVisibility());
    }

    @Test
    public void H4_a_connectivity_change_fetches_missing_data() throws Exception {
        // A schedule stamped now means launch alone leaves the condition table empty, which the
        // sleep and idle then confirm. Any fetch seen afterwards therefore follows from the
        // broadcast.
        db().setSynchSchedule(new SyncScheduled(1, System.currentTimeMillis()));
        launch(AuditCheckDrawerActivity.class, null);
        Thread.sleep(300);
        idleFor(100);
        assertTrue(db().getCheckCondition().isEmpty());

        // The intent carries no extras, so the fetch must follow from the action alone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(allFourStored());
    }

    @Test
    public void H2_a_refused_check_terms_request_is_sent_once() throws Exception {
        // The returned map counts requests per path. The test waits until the check terms path has
        // been hit, sleeps half a second so any repeat could arrive, then requires a count of
        // exactly 1.
        final Map<String, Integer> requests = answerEverythingWith(401);
        launch(AuditCheckDrawerActivity.class, null);

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.containsKey("/api/CheckTemplate/GetCheckTerms");
            }
        });
        Thread.sleep(500);
        assertEquals(Integer.valueOf(1), requests.get("/api/CheckTemplate/GetCheckTerms"));
    }
}
