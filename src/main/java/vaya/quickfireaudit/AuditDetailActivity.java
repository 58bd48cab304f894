/*
 * Loads one audit check by guid, copies five text fields and a checkbox into the form, and writes
 * them back to the check and the database each time the screen stops. selected_audit_guid and
 * selectedAuditCheck carry state from onCreate to onStop. onDestroy closes the database handler
 * and clears both fields.
 */
package vaya.quickfireaudit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Edits the detail fields of one audit check that no other screen edits. The check is loaded in
 * onCreate from the "selected_audit_guid" extra and written back in onStop, as in
 * MeasurementActivity.
 */
public class AuditDetailActivity extends AppCompatActivity {
    /**
     * Starts as an empty string so the isEmpty test in onCreate works when no extra was passed.
     */
    String selected_audit_guid = "";
    DatabaseHandler databaseHandler;
    /**
     * Stays null when no guid arrives or no check is found; onStop depends on that null to skip
     * the save.
     */
    AuditCheck selectedAuditCheck;

    EditText address_text, general_comment_text, prev_noc_no_text, prev_noc_date_text, fs_directive_no_text;
    AppCompatCheckBox beds_present_checkbox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Uses the shared instance, so GalleryPage and other screens work with the same handler
        // object.
        databaseHandler = DatabaseHandler.getmInstance(this);

        address_text = ((EditText) findViewById(R.id.address_text));
        general_comment_text = ((EditText) findViewById(R.id.general_comment_text));
        prev_noc_no_text = ((EditText) findViewById(R.id.prev_noc_no_text));
        prev_noc_date_text = ((EditText) findViewById(R.id.prev_noc_date_text));
        fs_directive_no_text = ((EditText) findViewById(R.id.fs_directive_no_text));
        beds_present_checkbox = ((AppCompatCheckBox) findViewById(R.id.beds_present_checkbox));

        // getExtras is null when the intent was started with no extras at all.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("selected_audit_guid")) {
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
        }

        // Without a guid, no audit check is loaded and every field stays blank.
        if (!selected_audit_guid.isEmpty())
            selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);

        // Guarded so that a missing check leaves the form empty instead of throwing during
        // creation.
        if (selectedAuditCheck != null) {
            address_text.setText(selectedAuditCheck.get_address());
            general_comment_text.setText(selectedAuditCheck.get_generalComment());
            prev_noc_no_text.setText(selectedAuditCheck.getPrevNOCNo());
            prev_noc_date_text.setText(selectedAuditCheck.getPrevNOCDate());
            fs_directive_no_text.setText(selectedAuditCheck.getFsDirectiveNo());
            // Bedspresent is the only boolean field and the only one shown in a checkbox.
            beds_present_checkbox.setChecked(selectedAuditCheck.isBedspresent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the empty options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves on every stop. If no audit check was loaded, the first setter throws and the catch
     * block skips the whole save.
     */
    @Override
    protected void onStop() {
        // The superclass runs first, and the save follows each time the screen leaves view, even
        // if it later returns.
        super.onStop();
        try {
            selectedAuditCheck.set_address(address_text.getText().toString());
            selectedAuditCheck.set_generalComment(general_comment_text.getText().toString());
            selectedAuditCheck.setPrevNOCNo(prev_noc_no_text.getText().toString());
            selectedAuditCheck.setPrevNOCDate(prev_noc_date_text.getText().toString());
            selectedAuditCheck.setFsDirectiveNo(fs_directive_no_text.getText().toString());
            selectedAuditCheck.setBedspresent(beds_present_checkbox.isChecked());

            // Writes the edited fields to the check's stored row; the other fields keep the values
            // loaded in onCreate.
            databaseHandler.updateQuickAudit(selectedAuditCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the shared handler and clears the fields so this destroyed screen keeps no
            // references to them.
            databaseHandler.close();
            databaseHandler = null;
            selected_audit_guid = "";
            selectedAuditCheck = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
