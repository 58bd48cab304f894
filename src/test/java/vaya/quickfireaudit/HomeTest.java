/*
 * Checks the home drawer screen: the order of its audit list and its empty label, the About page,
 * and navigation to a new audit and to a stored one. Audits are stored through inherited helpers
 * before the screen is launched. Rows are read from the audit_check_container layout by child
 * index.
 */
package vaya.quickfireaudit;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Reads the title/client text of the list row at index i.
     */
    private static String rowTitle(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.audit_title_client_txt)).getText().toString();
    }

    @Test
    public void H1_lists_stored_audits_newest_first() {
        // School is stored second and so is the newer audit; it must be listed first.
        storeAudit("Mall", "Acme");
        storeAudit("School", "Blue Ltd");

        AuditCheckDrawerActivity activity = launch(AuditCheckDrawerActivity.class, null);

        LinearLayout list = activity.findViewById(R.id.audit_check_container);
        assertEquals(2, list.getChildCount());
        assertEquals("School / Blue Ltd", rowTitle(list, 0));
        assertEquals("Mall / Acme", rowTitle(list, 1));
        assertEquals("A B 1 2 C", ((TextView) list.getChildAt(0).findViewById(R.id.audit_short_code_txt)).getText().toString());
        // When audits exist the label is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_audit_label).getVisibility());
    }

    @Test
    public void H1_shows_the_no_audits_label_when_none_is_stored() {
        // With nothing stored, the container has no rows and the label is shown.
        AuditCheckDrawerActivity activity = launch(AuditCheckDrawerActivity.class, null);

        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.audit_check_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_audit_label).getVisibility());
    }

    @Test
    public void H5_about_shows_the_links_kept_in_Constants() {
        AuditCheckDrawerActivity home = launch(AuditCheckDrawerActivity.class, null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);

        AboutActivity about = next(home, AboutActivity.class);
        // Each About line joins a fixed prefix with its value from Constants.
        assertTrue(showsText(about.getWindow().getDecorView(), "Website: " + Constants.Website));
        assertTrue(showsText(about.getWindow().getDecorView(), "E-mail: " + Constants.Email));
        assertTrue(showsText(about.getWindow().getDecorView(), "Terms and Conditions: " + Constants.Terms_and_Conditions));
    }

    @Test
    public void H6_plus_opens_a_new_audit_and_a_row_opens_its_audit() {
        AuditCheck stored = storeAudit("Mall", "Acme");
        AuditCheckDrawerActivity home = launch(AuditCheckDrawerActivity.class, null);

        // The add button starts the audit screen with no extras at all, so no audit guid is
        // passed.
        home.findViewById(R.id.btn_quick_add).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(QuickAuditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(null, intent.getExtras());

        ((LinearLayout) home.findViewById(R.id.audit_check_container)).getChildAt(0).performClick();
        // Tapping a row opens that audit with its guid and its fields filled in.
        QuickAuditActivity audit = next(home, QuickAuditActivity.class);
        assertEquals("Mall", ((TextView) audit.findViewById(R.id.edit_title)).getText().toString());
        assertEquals(stored.get_auditGuid(), audit.selected_audit_guid);
    }
}
