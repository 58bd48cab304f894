package vaya.quickfireaudit;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class SyncTest extends AppTestBase {

    static Callable<Boolean> allFour() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DataAccess dataAccess = DataAccess.getInstace(RuntimeEnvironment.getApplication());
                return dataAccess.getTemplatesFromCache().length() == 2 && db().getClientMaster().size() == 3
                        && db().getCheckTermList().size() == 4 && db().getCheckCondition().size() == 3;
            }
        };
    }

    @Test
    public void H2_first_run_stores_the_schedule_and_fetches_what_is_missing() throws Exception {
        final AuditCheckDrawerActivity activity = Robolectric.buildActivity(AuditCheckDrawerActivity.class).setup().get();

        idleUntil(allFour());
        assertEquals(1, db().getSyncScheduled().size());
        assertEquals("Good", db().getCheckCondition().get(0).getCheckCondition1());
        assertEquals(View.GONE, activity.findViewById(R.id.connectivity_banner).getVisibility());
    }
}
