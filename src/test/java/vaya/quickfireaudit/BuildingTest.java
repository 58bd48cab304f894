/*
 * Checks the measurement, detail and fire-group screens that the quick-audit tabs open. Edits are
 * made through the views, and pausing and stopping the screen triggers its save. The audit row is
 * then read back, and reopening the tab checks that the stored values are shown again. The
 * fire-group test walks from group to sub group, checks that both screens close, and checks that
 * the chosen row is highlighted when the list is reopened.
 */
package vaya.quickfireaudit;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BuildingTest extends AppTestBase {

    /**
     * Reads an EditText's current text as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void B1_measurements_are_saved_on_leaving_and_shown_back() {
        AuditCheck stored = storeAudit("Mall", "Acme");
        QuickAuditActivity quick = openAudit(0);
        quick.findViewById(R.id.tab_measurement).performClick();
        // nextScreen returns a controller, so the test can drive the screen's lifecycle and
        // trigger the save on leaving.
        ActivityController<MeasurementActivity> screen = nextScreen(quick, MeasurementActivity.class);
        type(screen.get(), R.id.no_of_floor_text, "3");
        type(screen.get(), R.id.floor_area_in_sq_mtr_text, "120.5");
        type(screen.get(), R.id.covered_area_in_sq_mtr_text, "80");
        ((AppCompatSpinner) screen.get().findViewById(R.id.construction_type)).setSelection(2);
        // Pausing and stopping the screen is what makes it save.
        screen.pause().stop();

        AuditCheck saved = db().getAuditCheck(stored.get_auditGuid());
        // The float areas come back exactly, so the delta is 0. Saving measurements leaves the
        // audit marked as not converted to a full check.
        assertEquals(3, saved.getNooffloor());
        assertEquals(120.5f, saved.getFloorArea(), 0);
        assertEquals(80f, saved.getCoveredArea(), 0);
        // Spinner position 2 is stored as the label "Type 2".
        assertEquals("Type 2", saved.getContructionType());
        assertFalse(saved.isConvertedToFullCheck());

        quick.findViewById(R.id.tab_measurement).performClick();
        MeasurementActivity again = next(quick, MeasurementActivity.class);
        assertEquals("3", text(again, R.id.no_of_floor_text));
        assertEquals("120.5", text(again, R.id.floor_area_in_sq_mtr_text));
        // A field that was never typed in stays empty rather than showing a zero.
        assertEquals("", text(again, R.id.no_of_people_text));
        assertEquals("Type 2", ((AppCompatSpinner) again.findViewById(R.id.construction_type)).getSelectedItem());
    }

    @Test
    public void B2_details_are_saved_on_leaving_and_shown_back() {
        AuditCheck stored = storeAudit("Mall", "Acme");
        QuickAuditActivity quick = openAudit(0);
        quick.findViewById(R.id.tab_details).performClick();
        ActivityController<AuditDetailActivity> screen = nextScreen(quick, AuditDetailActivity.class);
        type(screen.get(), R.id.address_text, "12 Mill Road");
        type(screen.get(), R.id.general_comment_text, "Exits blocked");
        type(screen.get(), R.id.prev_noc_no_text, "NOC-77");
        type(screen.get(), R.id.prev_noc_date_text, "2025-03-01");
        type(screen.get(), R.id.fs_directive_no_text, "FSD-9");
        ((CheckBox) screen.get().findViewById(R.id.beds_present_checkbox)).setChecked(true);
        // As with measurements, the details are written only when the screen is paused and
        // stopped.
        screen.pause().stop();

        AuditCheck saved = db().getAuditCheck(stored.get_auditGuid());
        assertEquals("12 Mill Road|Exits blocked|NOC-77|2025-03-01|FSD-9", saved.get_address() + "|" + saved.get_generalComment()
                + "|" + saved.getPrevNOCNo() + "|" + saved.getPrevNOCDate() + "|" + saved.getFsDirectiveNo());
        // The beds checkbox is stored as a boolean on the audit.
        assertTrue(saved.isBedspresent());

        quick.findViewById(R.id.tab_details).performClick();
        AuditDetailActivity again = next(quick, AuditDetailActivity.class);
        assertEquals("NOC-77", text(again, R.id.prev_noc_no_text));
        assertTrue(((CheckBox) again.findViewById(R.id.beds_present_checkbox)).isChecked());
    }

    @Test
    public void B3_group_and_sub_group_store_groups_and_zone_and_are_highlighted() {
        AuditCheck stored = storeAudit("Mall", "Acme");
        QuickAuditActivity quick = openAudit(0);
        quick.findViewById(R.id.tab_fire_group).performClick();
        FireGroupActivity groups = next(quick, FireGroupActivity.class);
        ((ViewGroup) groups.findViewById(R.id.fire_group_container)).getChildAt(4).performClick();
        // The fifth group row (index 4) opens its sub groups. Choosing the second sub group (index
        // 1) stores the group, sub group and zone together.
        SubGroupActivity subGroups = next(groups, SubGroupActivity.class);
        ((ViewGroup) subGroups.findViewById(R.id.fire_group_container)).getChildAt(1).performClick();
        // Gives the selection's save and the screens' finishing time to complete before the
        // checks.
        idleFor(100);

        AuditCheck saved = db().getAuditCheck(stored.get_auditGuid());
        assertEquals("Group E Business", saved.get_mainGroup());
        assertEquals("Subdivision E-2: Laboratories, research establishments, libraries and test houses;", saved.get_subGroup());
        assertEquals("Fire Zone No. 2", saved.get_fireZone());
        // Picking a sub group closes both screens and returns to the audit.
        assertTrue(subGroups.isFinishing());
        assertTrue(groups.isFinishing());

        // Launched fresh with the guid, the group list paints the stored group's row in the
        // selected colour and leaves other rows with no background.
        FireGroupActivity reopened = launch(FireGroupActivity.class,
                new Intent().putExtra("selected_audit_guid", stored.get_auditGuid()));
        int selected = ContextCompat.getColor(reopened, R.color.fire_group_row_selected_bg);
        ViewGroup rows = reopened.findViewById(R.id.fire_group_container);
        assertEquals(selected, ((ColorDrawable) rows.getChildAt(4).findViewById(R.id.fire_group_row_parent).getBackground()).getColor());
        assertEquals(null, rows.getChildAt(3).findViewById(R.id.fire_group_row_parent).getBackground());
    }
}
