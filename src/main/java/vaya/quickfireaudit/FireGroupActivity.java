/*
 * Shows the fire groups from local data and lets the user pick one for the audit check whose GUID
 * arrived in the intent. Tapping a row stores that group's full title as the check's main group,
 * saves the check, and opens SubGroupActivity with the group's short title and the same GUID. The
 * row matching the already saved main group is highlighted when the list is built. A local
 * broadcast named finish_subgroup_selection closes this screen; its receiver is registered in
 * onCreate and removed in onDestroy.
 */
package vaya.quickfireaudit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class FireGroupActivity extends AppCompatActivity {
    LinearLayout fire_group_container;
    LayoutInflater inflater;
    DataAccess dataAccess;
    DatabaseHandler databaseHandler;
    /**
     * Stays empty when the intent carries no GUID, in which case no audit check is loaded.
     */
    String selected_audit_guid = "";
    AuditCheck selectedAuditCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataAccess = DataAccess.getInstace(FireGroupActivity.this);
        databaseHandler = DatabaseHandler.getmInstance(FireGroupActivity.this);
        fire_group_container = findViewById(R.id.fire_group_container);
        // Both checks keep the empty default when the extras or the key are missing.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("selected_audit_guid")) {
            selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
        }
        if (!selected_audit_guid.isEmpty()) {
            selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
        }
        display_fire_group();
        // Any local broadcast with this action finishes the screen; the receiver is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(FireGroupActivity.this).
                registerReceiver((mBroadcastReceiver),
                        new IntentFilter("finish_subgroup_selection")
                );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void display_fire_group() {
        try {
            List<FireGroup> fire_groups = dataAccess.get_fire_groups();
            // Clearing first means a repeated call rebuilds the rows rather than appending
            // duplicates.
            fire_group_container.removeAllViews();
            fire_group_container.requestLayout();
            for (int Index = 0; Index < fire_groups.size(); Index++) {
                // With a null parent, the layout_ attributes on the row's XML root are not
                // applied.
                RelativeLayout fire_group_row = (RelativeLayout) inflater.inflate(R.layout.fire_group_row, null);
                TextView fire_group_title_txt = fire_group_row.findViewById(R.id.fire_group_title_txt);
                final LinearLayout fire_group_row_parent = fire_group_row.findViewById(R.id.fire_group_row_parent);
                fire_group_title_txt.setText(fire_groups.get(Index).get_groupTitle());
                // Copied into finals so each row's listener keeps its own titles instead of
                // depending on the loop index.
                final String shortGroupTitle = fire_groups.get(Index).get_shortGroupTitle();
                final String groupTitle = fire_groups.get(Index).get_groupTitle();
                fire_group_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full title is saved as the main group, while the short title is what
                        // the next screen receives.
                        selectedAuditCheck.set_mainGroup(groupTitle);
                        fire_group_row_parent.setBackgroundColor(ContextCompat.getColor(FireGroupActivity.this, R.color.fire_group_row_selected_bg));
                        databaseHandler.updateQuickAudit(selectedAuditCheck);
                        startActivity(new Intent(FireGroupActivity.this, SubGroupActivity.class)
                                .putExtra("selected_group", shortGroupTitle)
                                .putExtra("selected_audit_guid", selected_audit_guid));
                    }
                });
                // Highlights the previously chosen row: a stored main group of " Exits " trims to
                // "Exits" and matches a row titled "Exits", but a row title with a trailing space
                // would never match.
                if (selectedAuditCheck != null && !selectedAuditCheck.get_mainGroup().trim().isEmpty() &&
                        selectedAuditCheck.get_mainGroup().trim().equals(groupTitle)) {
                    fire_group_row_parent.setBackgroundColor(ContextCompat.getColor(FireGroupActivity.this, R.color.fire_group_row_selected_bg));
                }
                fire_group_container.addView(fire_group_row);
            }
            fire_group_container.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate admits only this action, so only this case is
            // expected here.
            switch (action) {
                case "finish_subgroup_selection":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering comes first so no finish broadcast reaches the activity while it is
            // torn down; the catch keeps a cleanup failure from leaving onDestroy.
            LocalBroadcastManager.getInstance(FireGroupActivity.this).unregisterReceiver(mBroadcastReceiver);
            fire_group_container.removeAllViews();
            inflater = null;
            dataAccess = null;
            databaseHandler.close();
            selected_audit_guid = "";
            selectedAuditCheck = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
