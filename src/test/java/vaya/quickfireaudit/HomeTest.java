package vaya.quickfireaudit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {

    private AuditCheck audit(String title, String client, String shortCode) {
        AuditCheck auditCheck = new AuditCheck();
        auditCheck.set_formTitle(title);
        auditCheck.set_clientName(client);
        auditCheck.set_inspectedBy("Asha");
        auditCheck.set_auditGuid(java.util.UUID.randomUUID().toString());
        auditCheck.setAuditShortCode(shortCode);
        return auditCheck;
    }

    @Test
    public void H1_lists_stored_audits_newest_first() {
        db().createQuickAudit(audit("Mall", "Acme", "AB12C"));
        db().createQuickAudit(audit("School", "Blue Ltd", "ZZ9Q1"));

        AuditCheckDrawerActivity activity = Robolectric.buildActivity(AuditCheckDrawerActivity.class).setup().get();

        LinearLayout list = activity.findViewById(R.id.audit_check_container);
        assertEquals(2, list.getChildCount());
        assertEquals("School / Blue Ltd", ((TextView) list.getChildAt(0).findViewById(R.id.audit_title_client_txt)).getText().toString());
        assertEquals("Z Z 9 Q 1", ((TextView) list.getChildAt(0).findViewById(R.id.audit_short_code_txt)).getText().toString());
        assertEquals("Mall / Acme", ((TextView) list.getChildAt(1).findViewById(R.id.audit_title_client_txt)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_audit_label).getVisibility());
    }

    @Test
    public void H1_shows_the_no_audits_label_when_none_is_stored() {
        AuditCheckDrawerActivity activity = Robolectric.buildActivity(AuditCheckDrawerActivity.class).setup().get();

        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.audit_check_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_audit_label).getVisibility());
    }
}
