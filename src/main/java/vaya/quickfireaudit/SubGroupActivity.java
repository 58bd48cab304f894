/*
 * Lets the user pick a sub group for one audit check. onCreate reads the parent group's short
 * title and the audit GUID from the launching intent, loads that check from the database, and then
 * builds one tappable row for each sub group of the matching fire group, highlighting the one
 * already stored. Tapping a row writes the sub group (and a non-blank fire zone) onto the check,
 * saves it and highlights the row. After 30 ms it broadcasts "finish_subgroup_selection" locally
 * and closes. onDestroy drops any pending close, closes the database handler and clears the
 * references.
 */
package vaya.quickfireaudit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SubGroupActivity extends AppCompatActivity {

    LayoutInflater inflater;
    LinearLayout fire_group_container;
    DataAccess dataAccess;
    /**
     * Used only to delay the close after a tap; onDestroy removes its pending callbacks.
     */
    Handler handler;
    // var for the app
    String selected_group = "";
    /**
     * Stays empty unless the intent carries the "selected_group" key, in which case
     * selectedAuditCheck is never loaded.
     */
    String selected_audit_guid = "";
    DatabaseHandler databaseHandler;
    /**
     * Null when no audit GUID was passed; row clicks mutate and save this object.
     */
    AuditCheck selectedAuditCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_group);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.sub_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataAccess = DataAccess.getInstace(SubGroupActivity.this);
        databaseHandler = DatabaseHandler.getmInstance(SubGroupActivity.this);
        handler = new Handler();
        fire_group_container = findViewById(R.id.fire_group_container);

        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("selected_group")) {
                    selected_group = getIntent().getExtras().getString("selected_group");
                    // Both extras are read only when "selected_group" is present; otherwise the
                    // empty defaults remain.
                    selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // GET the current audit/check
        if (!selected_audit_guid.isEmpty()) {
            selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
        }

        // display out the group
        display_fire_group();
    }

    /**
     * Scans every fire group and appends rows for the sub groups of each group whose short title
     * equals selected_group, so several matches would each add their rows. An exception is printed
     * and leaves the rows built so far in place.
     */
    private void display_fire_group() {
        try {
            // get the selected group first
            List<FireGroup> fireGroupList = dataAccess.get_fire_groups();
            // Clears earlier rows so a redraw does not duplicate them.
            fire_group_container.removeAllViews();
            fire_group_container.requestLayout();
            for (int i = 0; i < fireGroupList.size(); i++) {
                // Exact, case-sensitive match, e.g. "ABC" does not match "abc".
                if (selected_group.equals(fireGroupList.get(i).get_shortGroupTitle())) {
                    List<FireGroup> subGroupList = fireGroupList.get(i).get_subGroups();
                    for (int j = 0; j < subGroupList.size(); j++) {
                        // inflate the layout
                        final RelativeLayout fire_group_item = (RelativeLayout) inflater.inflate(R.layout.fire_group_row,
                                null);
                        // Inner layout whose background marks the selected row.
                        final LinearLayout fire_group_row_parent = fire_group_item.findViewById(R.id.fire_group_row_parent);

                        TextView fire_group_title_txt = fire_group_item.findViewById(R.id.fire_group_title_txt);

                        fire_group_title_txt.setText(subGroupList.get(j).get_groupTitle());

                        // Copied to finals so each row's listener captures its own title and zone.
                        final String groupTitle = subGroupList.get(j).get_groupTitle();
                        final String firezone = subGroupList.get(j).get_fireZone();

                        // set on click tap
                        fire_group_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedAuditCheck.set_subGroup(groupTitle);
                                // A blank or whitespace-only fire zone leaves the check's existing
                                // zone unchanged.
                                if (!firezone.trim().isEmpty()) {
                                    selectedAuditCheck.set_fireZone(firezone);
                                }
                                // Highlights the tapped row at once; rows highlighted earlier are
                                // not cleared.
                                fire_group_row_parent.setBackgroundColor(ContextCompat.getColor(SubGroupActivity.this,
                                        R.color.fire_group_row_selected_bg));
                                // save the selected group on the question
                                databaseHandler.updateQuickAudit(selectedAuditCheck);
                                // close this activity and refresh the calling view
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs from the handler after the click handler has
                                            // returned, telling any local receiver that the
                                            // selection changed.
                                            LocalBroadcastManager.getInstance(SubGroupActivity.this).sendBroadcast(
                                                    new Intent("finish_subgroup_selection"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Reached even when the broadcast throws, so the screen
                                        // still closes.
                                        finish();
                                    }
                                }, 30);
                            }
                        });

                        // Compares the trimmed stored value with the untrimmed title, so a stored
                        // "Kitchen " matches the row "Kitchen", but a stored "Kitchen" does not
                        // match the title " Kitchen".
                        if (selectedAuditCheck != null && !selectedAuditCheck.get_subGroup().trim().isEmpty()) {
                            if (selectedAuditCheck.get_subGroup().trim().equals(groupTitle)) {
                                fire_group_row_parent.setBackgroundColor(ContextCompat.getColor(SubGroupActivity.this,
                                        R.color.fire_group_row_selected_bg));
                            }
                        }

                        // set the layout in the view
                        fire_group_container.addView(fire_group_item);
                    }
                    // Runs once for each matching group after its rows are added.
                    fire_group_container.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows an options menu with no items; only the Up button is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives under this id.
        if (item.getItemId() == android.R.id.home) {
            SubGroupActivity.this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops the delayed close runnable so it cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
            fire_group_container.removeAllViews();
            inflater = null;
            dataAccess = null;
            // Closes the handler obtained in onCreate before the reference is dropped.
            databaseHandler.close();
            databaseHandler = null;
            handler = null;
            selected_group = "";
            selected_audit_guid = "";
            selectedAuditCheck = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
