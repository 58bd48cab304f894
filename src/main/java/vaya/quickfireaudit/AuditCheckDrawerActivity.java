/*
 * Main screen that lists each audit stored in the local database as a row opening
 * QuickAuditActivity, and keeps reference data in step with the server. onCreate finds the views
 * and builds the progress dialog before checking the sync schedule, because a due sync shows that
 * dialog, and before the first list render. One broadcast receiver handles two events: the
 * check-conditions download finishing, which hides the dialog and the connectivity banner, and a
 * network change, which fetches missing core data. The list is rebuilt on every resume, and both
 * receiver registrations, the database handle and pending posts are released on destroy.
 */
package vaya.quickfireaudit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditCheckDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag for the schedule message written in checkSynchSchedule.
     */
    private static final String TAG = "AuditCheckActivity";
    DataAccess dataAccess;
    DatabaseHandler databaseHandler;
    /**
     * Reused across refreshes; displayQuickChecks empties and refills it in place.
     */
    List<AuditCheck> auditCheckList=new ArrayList<>();

    LayoutInflater inflater;
    LocationHandler locationHandler;
    LocationManager locationManager;
    Handler handler;
    LinearLayout audit_check_container,connectivity_banner;
    TextView no_audit_label;
    SimpleDateFormat auditDateFormat;
    ProgressDialog pDialog;
    /**
     * The order matters here: views and pDialog must exist before checkSynchSchedule may call
     * synchData, and the container before displayQuickChecks fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_check_drawer);
        // Starts Crashlytics crash reporting through Fabric before the rest of setup runs.
        Fabric.with(this, new Crashlytics());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Fire_Audit);

        dataAccess=DataAccess.getInstace(this);
        databaseHandler=DatabaseHandler.getmInstance(this);
        inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locationHandler=LocationHandler.getInstace(this);
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        handler=new Handler();
        // Pattern gives an abbreviated month, the day without padding and the year, in the default
        // locale.
        auditDateFormat =new SimpleDateFormat("MMM d, y");
        connectivity_banner=findViewById(R.id.connectivity_banner);
        no_audit_label=findViewById(R.id.no_audit_label);
        audit_check_container=findViewById(R.id.audit_check_container);


        FloatingActionButton fab = findViewById(R.id.btn_quick_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the audit screen without a guid extra, unlike a row tap, which passes the
                // selected audit's guid.
                startActivity(new Intent(AuditCheckDrawerActivity.this, QuickAuditActivity.class));
            }
        });
        // If construction fails, pDialog stays null and the later null checks skip showing or
        // dismissing it.
        try {
            pDialog = new ProgressDialog(AuditCheckDrawerActivity.this);
            pDialog.setMessage("Syncing...");
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkSynchSchedule();
        requestPermissions();
        displayQuickChecks();

        // The banner stays visible only while no check conditions are stored locally; the download
        // broadcast hides it once they arrive.
        if (dataAccess.getCheckConditionList().size() > 0){
            connectivity_banner.setVisibility(View.GONE);
        }else {
            connectivity_banner.setVisibility(View.VISIBLE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The same receiver is registered twice: locally for the download-finished action and
        // system-wide for connectivity changes; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(AuditCheckDrawerActivity.this).registerReceiver(mBroadcastReceiver, new IntentFilter("check_conditions_downloaded"));
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, filter);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audit_check_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // A manual sync also resets the stored schedule time, so the automatic check in
        // checkSynchSchedule counts its hours from now.
        if (id == R.id.nav_sync) {
            synchData();
            databaseHandler.updateSynchSchedule(new SyncScheduled(1, System.currentTimeMillis()));

        } else if (id == R.id.nav_about) {
            startActivity(new Intent(AuditCheckDrawerActivity.this, AboutActivity.class));

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected.
        return true;
    }

    private void displayQuickChecks() {
        try {
            // Removing the list from itself empties it, keeping the same list object.
            auditCheckList.removeAll(auditCheckList);
            // A database failure is caught here, leaving the list empty so the no-audit label
            // shows instead of an error.
            try {
                auditCheckList.addAll(databaseHandler.getAuditCheckList());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing old rows first keeps repeated calls, such as from onCreate and then
            // onResume, from doubling the list.
            audit_check_container.removeAllViews();
            audit_check_container.requestLayout();
            if (auditCheckList!=null&&auditCheckList.size()>0){
                no_audit_label.setVisibility(View.INVISIBLE);
                for (int i = 0; i < auditCheckList.size(); i++) {
                    // Declared final so the click listener below can capture this row's audit.
                    final AuditCheck auditCheck = auditCheckList.get(i);
                    RelativeLayout item_view=(RelativeLayout)inflater.inflate(R.layout.audit_check_row,null );
                    TextView audit_title_txt=item_view.findViewById(R.id.audit_title_client_txt);
                    TextView audit_date_txt=item_view.findViewById(R.id.audit_date_txt);
                    TextView audit_short_code_txt=item_view.findViewById(R.id.audit_short_code_txt);
                    String title_client=auditCheck.get_formTitle() +" / "+auditCheck.get_clientName();
                    audit_title_txt.setText(title_client);
                    // If the stored time is not numeric, parseLong throws; the outer catch then
                    // ends the loop, keeping rows already added and skipping the rest.
                    audit_date_txt.setText(auditDateFormat.format(new Date(Long.parseLong(auditCheck.get_auditDateTime()))));
                    // spaces out the characters of the short code
                    audit_short_code_txt.setText(auditCheck.getAuditShortCode().replaceAll("" , " " ).trim());
                    item_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Concatenating with an empty string passes the guid as a String; a
                            // null guid arrives as the text "null".
                            startActivity(new Intent(AuditCheckDrawerActivity.this, QuickAuditActivity.class).putExtra("selected_audit_guid", "" + auditCheck.get_auditGuid()));

                        }
                    });

                    audit_check_container.addView(item_view);

                }
                audit_check_container.requestLayout();

            }else {
                no_audit_label.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a last sync 30 hours ago gives 108,000,000 ms, divided down to 30 hours; the
     * division truncates, so 29 h 59 min counts as 29. A sync runs only when the hours strictly
     * exceed Constants.MIN_SYNC_HOURS, and the new time is saved before the downloads start.
     */
    private void checkSynchSchedule() {
        try {
            if (databaseHandler.getSyncScheduled().size() > 0) {
                long prevSync = databaseHandler.getSyncScheduled().get(0).getLastSyncTime();
                Date prevSyncDate = new Date(prevSync);
                Date currentDate = new Date();
                long miliDiff = currentDate.getTime() - prevSyncDate.getTime();
                long diffHours = miliDiff / 1000 / 60 / 60;
                if (diffHours > Constants.MIN_SYNC_HOURS) {
                    databaseHandler.updateSynchSchedule(new SyncScheduled(1, System.currentTimeMillis()));
                    synchData();
                }
                Log.d(TAG, "onCreate: " + prevSyncDate.toString() + " : " + currentDate.toString());

            } else {
                databaseHandler.setSynchSchedule(new SyncScheduled(1, System.currentTimeMillis()));
                dataAccess.synchMissingCoreData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * Shows the dialog unless it is already up, then starts the four downloads in this order; the
 * dialog is dismissed only when the check_conditions_downloaded broadcast arrives.
 */
public void synchData(){

    if (pDialog != null && !pDialog.isShowing()) {
        pDialog.show();

    }
    dataAccess.download_templates();
    dataAccess.download_client_master();
    dataAccess.download_check_terms();
    dataAccess.download_check_condition();

}
    /**
     * Gathers only permissions not yet granted and asks for them in one request under
     * Constants.MY_PERMISSIONS_REQUESTS, so nothing is asked when all are held.
     */
    private void requestPermissions(){
        List<String> permissionsNeeded=new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }


        // Both location permissions are requested only when neither fine nor coarse is granted;
        // holding either one skips the pair.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&

                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[0]),
                    Constants.MY_PERMISSIONS_REQUESTS);
        }

    }
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){

                case "check_conditions_downloaded":

                    // The dialog is dismissed only if it is showing, while the banner is hidden in
                    // every case.
                    if(pDialog!=null&&pDialog.isShowing()) {
                        pDialog.dismiss();
                    } connectivity_banner.setVisibility(View.GONE);


                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Any connection type other than none triggers the fetch; losing the network
                    // does nothing.
                    if (NetworkUtil.getConnectivityStatus(AuditCheckDrawerActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        dataAccess.synchMissingCoreData();
                    }

                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Posting defers the refresh until after the current lifecycle callback returns, so it
            // runs on the main thread once resume has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayQuickChecks();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If either unregister call throws, the catch skips the remaining cleanup below it.
            unregisterReceiver(mBroadcastReceiver);
            LocalBroadcastManager.getInstance(AuditCheckDrawerActivity.this).unregisterReceiver(mBroadcastReceiver);
            databaseHandler.close();
            inflater =null;
            audit_check_container.removeAllViews();
            // Drops any refresh still queued from onResume so it cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
            // Dismissing here avoids leaking the dialog window when the activity is destroyed
            // mid-sync.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
