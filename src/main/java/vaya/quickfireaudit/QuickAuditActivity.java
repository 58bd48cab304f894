/*
 * Lets an auditor start a new audit check or reopen a stored one, save it with line items, open
 * its follow-up screens, delete it, upload it, or send a file over Bluetooth. In onCreate the guid
 * extra either loads a stored check into the form or leaves the form blank for a new one. The
 * proceed button validates the form and then updates the stored check, or creates a new one with
 * either the chosen template's line items or a single General item, before opening the next
 * screen. An upload zips the check's image folder when it holds files, and the steps after that
 * are chained through local broadcasts handled in mBroadcastReceiver. The fields
 * selected_audit_guid and selectedAuditCheck are shared by all of these paths: while the guid is
 * blank no check is stored, and delete and upload then do nothing.
 */
package vaya.quickfireaudit;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared between onCreate, the button handlers, the menu actions, the upload chain
 * and the broadcast receiver. Most of them are set once in onCreate and nulled in onDestroy.
 */
public class QuickAuditActivity extends AppCompatActivity {

    LocationManager locationManager;
    LayoutInflater inflater;
    Button btn_proceed;
    EditText edit_auditor;
    DataAccess dataAccess;
    DatabaseHandler databaseHandler;
    LocationHandler locationHandler;
    LocationTrack locationTrack;
    /**
     * Created in onCreate as a non-cancelable loading dialog. When an upload is confirmed it is
     * replaced by a new uploading dialog, and the result cases in the receiver dismiss whichever
     * dialog the field holds at that moment.
     */
    ProgressDialog pDialog;
    Util util;
    /**
     * Formats upload timestamps as local date and time with milliseconds and no zone suffix. The
     * output uses the device's default time zone.
     */
    SimpleDateFormat auditDateFormat;
    AuditCheck selectedAuditCheck;
    List<AuditLineItem> auditLineItemList;
    List<ClientMaster> clientMasterList;
    List<String> clientNameList;
    LinearLayout tab_measurement, tab_details, tab_fire_group;
    AutoCompleteTextView edit_client;
    EditText edit_title;
    /**
     * Filled from dataAccess.GetUniqueKey(5) only when a new check is created. In the edit
     * branches the code is read from selectedAuditCheck instead.
     */
    String audit_short_code = "";
    /**
     * Stays blank until a stored check arrives in the intent or a new check is inserted. The edit
     * branches, deleteCheck, the upload dialog and the zip path in the receiver all key off this
     * value.
     */
    String selected_audit_guid = "";
    /**
     * Holds the cached template objects. Entry n belongs to spinner position n + 1, because
     * templateTitle starts with a placeholder.
     */
    JSONArray templateArr;
    /**
     * Set to storageDir/guid when an upload is confirmed. That folder is the one whose files get
     * zipped.
     */
    String imageLocalFilePath;
    LinearLayout connectivity_banner;
    /**
     * Loaded once in onCreate. An empty list blocks the proceed button and shows
     * connectivity_banner. The template path also reads the first entry as the starting condition,
     * colour code and condition id for every new line item.
     */
    ArrayList<CheckCondition> checkConditionList;
    List<String> templateTitle;
    AppCompatSpinner template_spinner;
    AppCompatCheckBox checkbox_select_template;
    private static final String TAG = "QuickAuditActivity";

    /**
     * Receives the PDF URL after a successful upload, so the user can paste it into a browser.
     */
    ClipboardManager clipboard;
    //bluetooth
    private static final int REQUEST_BLU = 1;
    /*Time of Discovering*/
    private static final int DISCOVER_DURATION = 300   ;
    /**
     * Root folder for each check's images (storageDir/guid) and its zip (storageDir/_guid.zip).
     * deleteCheck, the upload dialog and the zip_created_sucess case each rebuild these same
     * paths, so a change to the naming has to be made in all three.
     */
    File storageDir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_audit);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.quick_audit);
        // The permission request is asynchronous, so onCreate carries on with setup without
        // waiting for the user's answer.
        requestPermissions();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dataAccess = DataAccess.getInstace(this);
        databaseHandler = DatabaseHandler.getmInstance(this);
        locationHandler = LocationHandler.getInstace(this);
        util = Util.getInstance(this);

        // Uses the public Pictures folder when DataAccess reports external storage as writable,
        // and otherwise the app's own external Pictures folder. Images and zips for a check live
        // under whichever folder is chosen here.
        if (dataAccess.isExternalStorageWritable()) {
            storageDir = Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        auditDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        tab_measurement = findViewById(R.id.tab_measurement);
        tab_details = findViewById(R.id.tab_details);
        tab_fire_group = findViewById(R.id.tab_fire_group);
        btn_proceed = findViewById(R.id.btn_proceed);

        template_spinner = findViewById(R.id.template_spinner);
        template_spinner.setEnabled(false);

        edit_title = findViewById(R.id.edit_title);
        edit_client = findViewById(R.id.edit_client);
        edit_auditor = findViewById(R.id.edit_auditor);
        checkbox_select_template = findViewById(R.id.checkbox_select_template);

        connectivity_banner = findViewById(R.id.connectivity_banner);

        auditLineItemList = new ArrayList<>();
        clientMasterList = new ArrayList<>();
        clientNameList = new ArrayList<>();
        templateArr = new JSONArray();
        imageLocalFilePath = "";
        checkConditionList = new ArrayList<>();
        templateTitle = new ArrayList<>();

        // A guid extra means the screen edits an existing check. Without one the guid stays blank.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("selected_audit_guid")) {
            selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
        }

        // getAuditCheck is called even with a blank guid. A null result leaves the screen in
        // new-check mode with an editable template box. A stored check fills the three fields and
        // locks the template controls, so the choice made at creation can't change.
        checkConditionList = dataAccess.getCheckConditionList();
        selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
        if (selectedAuditCheck != null) {
            edit_title.setText(selectedAuditCheck.get_formTitle());
            edit_client.setText(selectedAuditCheck.get_clientName());
            edit_auditor.setText(selectedAuditCheck.get_inspectedBy());
            checkbox_select_template.setEnabled(false);
            checkbox_select_template.setClickable(false);
            template_spinner.setEnabled(false);
            if (selectedAuditCheck.is_templateApplied()) {
                checkbox_select_template.setChecked(true);
            } else {
                checkbox_select_template.setChecked(false);
            }

            getSupportActionBar().setTitle(selectedAuditCheck.get_formTitle()
                    + " / " + selectedAuditCheck.get_clientName());
        }

        // Only a new check can reach this listener, because edit mode disables the box. The
        // spinner is usable only while the box is ticked, which matches validate_form's rule that
        // a ticked box needs a real template selection.
        checkbox_select_template.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    template_spinner.setEnabled(true);
                } else {
                    template_spinner.setEnabled(false);
                }
            }
        });


        // Builds the client-name suggestions from the stored client master rows. With a threshold
        // of 1, the autocomplete starts suggesting after a single typed character.
        clientMasterList = databaseHandler.getClientMaster();
        clientNameList.clear();
        for (int i = 0; i < clientMasterList.size(); i++) {
            clientNameList.add(clientMasterList.get(i).getClientName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.autocomplete_row, clientNameList);

        edit_client.setThreshold(1);
        edit_client.setTextColor(ContextCompat.getColor(this, R.color.default_label));
        edit_client.setAdapter(adapter);

        template_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        template_spinner.setPrompt("Select");

        // The --select-- placeholder goes first, so that spinner position 0 never maps to a
        // template. If the cache read or a FormTitle lookup throws, the list keeps the titles
        // added so far and the exception is only printed.
        try {
            templateArr = dataAccess.getTemplatesFromCache();
            templateTitle.add("--select--");
            for (int i = 0; i < templateArr.length(); i++) {
                templateTitle.add(templateArr.getJSONObject(i).getString("FormTitle"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> templateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, templateTitle);
        templateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        template_spinner.setAdapter(templateAdapter);
        // For a stored check that already has a template, the box shows a fixed label and the
        // spinner is hidden instead of merely disabled.
        if (selectedAuditCheck != null) {
            if (selectedAuditCheck.is_templateApplied()) {
                checkbox_select_template.setText("Templated Applied");
                template_spinner.setVisibility(View.GONE);
            }
        }

        // Each of the three tabs opens its screen only after a check exists, and passes along that
        // check's short code and guid. On a new, unsaved form these taps do nothing.
        tab_measurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAuditCheck != null) {
                    startActivity(new Intent(QuickAuditActivity.this, MeasurementActivity.class)
                            .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                            .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                }
            }
        });

        tab_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAuditCheck != null) {
                    startActivity(new Intent(QuickAuditActivity.this, AuditDetailActivity.class)
                            .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                            .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                }
            }
        });

        tab_fire_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedAuditCheck != null) {
                    startActivity(new Intent(QuickAuditActivity.this, FireGroupActivity.class)
                            .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                            .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                }
            }
        });

        // Proceeding needs at least one check condition. When there are none, only the banner is
        // shown and nothing is saved. The checkbox chooses between the template and non-template
        // paths, and in edit mode it reflects the stored template flag.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("benchmark", "log 1 ");
                hideKeyboard();
                if (checkConditionList.size() > 0) {
                    if (checkbox_select_template.isChecked()) {
                        proceed_with_template(view);
                    } else {
                        proceed_without_template(view);
                    }

                    connectivity_banner.setVisibility(View.GONE);
                } else {
                    connectivity_banner.setVisibility(View.VISIBLE);
                }
            }
        });

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("loading...");
        pDialog.setCancelable(false);

        // One receiver is registered for seven actions. LocalBroadcastManager delivers only
        // broadcasts sent through it inside this process, and the single unregister call in
        // onDestroy removes every one of these filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("template_downloaded"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("check_conditions_downloaded"));


        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("check_uploaded_success"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("zip_uploaded_success"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("check_uploaded_failed"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("zip_uploaded_failed"));


        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("zip_created_sucess"));


    }

    /**
     * Created together with the activity on the main thread, so the runnables it posts run on the
     * UI thread. onDestroy removes any pending runnables before it sets this field to null.
     */
    Handler handler = new Handler();

    /**
     * Saves the form and opens CategoryListActivity. A stored check is reloaded, its title,
     * client, auditor and current location are overwritten, the row is updated, and the screen
     * then opens without looking at the update's result. Without a stored check, a new check is
     * built from the selected template and the template's line items are copied into the database.
     */
    private void proceed_with_template(View view) {
        if (validate_form(view)) {
            // The template choice is locked as soon as the form passes validation. After this,
            // validate_form skips its spinner test because the box is disabled.
            template_spinner.setEnabled(false);
            checkbox_select_template.setEnabled(false);
            if (selectedAuditCheck != null && !selected_audit_guid.trim().isEmpty()) {
                selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
                selectedAuditCheck.set_formTitle(edit_title.getText().toString());
                selectedAuditCheck.set_clientName(edit_client.getText().toString());
                selectedAuditCheck.set_inspectedBy(edit_auditor.getText().toString());
                selectedAuditCheck.set_latitude(locationHandler.getLatitude());
                selectedAuditCheck.set_longitude(locationHandler.getLongitude());
                databaseHandler.updateQuickAudit(selectedAuditCheck);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(QuickAuditActivity.this, CategoryListActivity.class)
                                .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                                .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                    }
                });

            } else {
                // The dialog is shown first, and the creation work is posted as a later
                // main-thread message, so the click handler returns before the inserts run.
                if (pDialog != null) {
                    pDialog.show();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Each new check gets a fresh random guid and a new short code. The
                            // template's own ids are not reused.
                            audit_short_code = dataAccess.GetUniqueKey(5);
                            String auditGuId = UUID.randomUUID().toString();

                            // Spinner position p maps to templateArr[p - 1] because of the
                            // placeholder; for example, position 2 selects the second cached
                            // template. validate_form has already rejected position 0 while the
                            // box was still enabled.
                            JSONObject templateObj = templateArr.getJSONObject(template_spinner.getSelectedItemPosition() - 1);

                            /*
                                 * 0 = audit line id
                                 * 1 = form id
                                 * 2 = form title
                                 * 3 = start time
                                 * 4 = completion time
                                 * 5 = client client_name
                                 * 6 = address
                                 * 7 = inspected by
                                 * 8 = audit guid
                                 * 9 = score
                                 * 10 = audit line item
                                 * 11 = main group
                                 * 12 = sub group
                                 * 13 = firezone
                                 * 14 = general comment
                                 * 15 = is valid
                                 * 16 = is sent
                                 * 17 = latitude
                                 * 18 = longitude
                                 * 19 = elevation
                                 * 20 = check summary
                                 * 21 = has notes
                                 * 22 = notes file path
                                 * 23 = height
                                 * 24 = rooms
                                 * 25 = families
                                 * 26 = floor area
                                 * 27 = g+storey
                                 * 28 = plot area
                                 * 29 = covered area
                                 * 30 = no of people
                                 * 31 = beds present
                                 * 32 = construction type
                                 * 33 = started as quick audit
                                 * 34 = isQuickcheck
                                 * 35 = convert to full check
                                 * 36 = audit short code
                                 * 37 = prev NOC
                                 * 38 = prev NOC No
                                 * 39 = prev NOC Date
                                 * 40 = FS Directive No
                                 * 41 = Is template applied
                                 * 42 = Audit Status
                                 * */

                            AuditCheck auditCheck = new AuditCheck(
                                    1,// audit line id
                                    0,// form id
                                    edit_title.getText().toString(),// form title
                                    String.valueOf(System.currentTimeMillis()),// start time
                                    String.valueOf(System.currentTimeMillis()),// completion time
                                    edit_client.getText().toString(),// client client_name
                                    "",// address
                                    edit_auditor.getText().toString(),// inspected by
                                    auditGuId,// audit guid
                                    0,// score
                                    new ArrayList<AuditLineItem>(),// audit line item list
                                    templateObj.isNull("MainGroup") ? "" : templateObj.getString("MainGroup"),// main group
                                    templateObj.isNull("SubGroup") ? "" : templateObj.getString("SubGroup"),// sub group
                                    templateObj.isNull("FireZone") ? "" : templateObj.getString("FireZone"),// firezone
                                    templateObj.isNull("GeneralComment") ? "" : templateObj.getString("GeneralComment"),// general comment
                                    false,// is valid
                                    false,// is sent
                                    locationHandler.getLatitude(),// latitude
                                    locationHandler.getLongitude(),// longitude
                                    0.00,// elevation
                                    false,// check summary
                                    false,// has notes
                                    "",// notes file path
                                    0.00f,// height
                                    0.00f,// rooms
                                    0.00f,// families
                                    0.00f,// floor area
                                    0.00f,// g+storey
                                    0.00f,// plot area
                                    0.00f,// covered area
                                    0.00f,// no of people
                                    false,// beds present
                                    "",// construction type
                                    true,// started as quick audit
                                    true,// isQuickcheck
                                    false,// convert to full check
                                    audit_short_code,// audit short code
                                    "",// prev NOC
                                    "",// prev NOC No
                                    "",// prev NOC Date
                                    "",// FS Directive No
                                    checkbox_select_template.isChecked(),// Is template applied
                                    0// Audit Status
                            );

                            // Inserting Audit check detail row
                            long insert_id = databaseHandler.createQuickAudit(auditCheck);
                            // Only a positive row id counts as stored. In that case the new check
                            // becomes the screen's current check, so a second press takes the
                            // update branch, and the tabs, delete and upload act on it. A zero or
                            // negative id leaves the screen in new-check mode and opens nothing.
                            // The start and completion times both hold the creation time in
                            // milliseconds.
                            if (insert_id > 0) {
                                selectedAuditCheck = auditCheck;
                                selected_audit_guid = selectedAuditCheck.get_auditGuid();

                                List<AuditLineItem> auditLineItemList = new ArrayList<>();

                                // getJSONArray throws when the template has no AuditLineItems key.
                                // The runnable then ends in the catch with the check row already
                                // stored. An empty array stores no items and also opens no screen,
                                // because navigation is inside this if.
                                JSONArray templateAuditLineItemArr = templateObj.getJSONArray("AuditLineItems");
                                if (templateAuditLineItemArr.length() > 0) {
                                    AuditLineItem generalAuditLineItem = null;
                                    for (int i = 0; i < templateAuditLineItemArr.length(); i++) {

                                        // Every copied item gets a fresh line guid, and its parent
                                        // guid starts blank. The second loop fills in the parent.
                                        String auditLineGuid = UUID.randomUUID().toString();
                                        /*
                                              * 0= Id,
                                              * 1= Check Title,
                                              * 2= HierarchyNo,
                                              * 3= DisplayOrder,
                                              * 4= ObservationTextTemplate,
                                              * 5= ObservationText
                                              * 6= CheckStandardText
                                              * 7= CheckStandardSection
                                              * 8= CheckStandardId
                                              * 9= ActionRequired
                                              * 10= FormId
                                              * 11= AuditCheckGuid
                                              * 12= AuditLineItemGuid
                                              * 13= ParentAuditLineItemGuid
                                              * 14= Score
                                              * 15= YesNo
                                              * 16= CriticalNonCritical
                                              * 17= Acceptable
                                              * 18= Weight
                                              * 19= Condition
                                              * 20= ColourCode
                                              * 21= ImagePath
                                              * 22= AuditLineGroupList
                                              * 23= StandardList
                                              * */

                                        JSONObject itemObj = templateAuditLineItemArr.getJSONObject(i);
                                        // JSON nulls become "", 0 or false. CheckTitle,
                                        // HierarchyNo and DisplayOrder are read without a null
                                        // guard, so a template item missing any of them throws.
                                        // Every item points at the new audit guid and starts with
                                        // the condition text, colour code and id of the first
                                        // check condition.
                                        AuditLineItem auditLineItem = new AuditLineItem(
                                                1,
                                                itemObj.getString("CheckTitle"),
                                                itemObj.getInt("HierarchyNo"),
                                                itemObj.getInt("DisplayOrder"),
                                                itemObj.isNull("ObservationTextTemplate") ? "" : itemObj.getString("ObservationTextTemplate"),
                                                itemObj.isNull("ObservationText") ? "" : itemObj.getString("ObservationText"),
                                                itemObj.isNull("CheckStandardText") ? "" : itemObj.getString("CheckStandardText"),
                                                itemObj.isNull("CheckStandardSection") ? "" : itemObj.getString("CheckStandardSection"),
                                                itemObj.isNull("CheckStandardId") ? 0 : itemObj.getInt("CheckStandardId"),
                                                itemObj.isNull("ActionRequired") ? "" : itemObj.getString("ActionRequired"),
                                                itemObj.isNull("FormId") ? 0 : itemObj.getInt("FormId"),
                                                auditGuId,
                                                auditLineGuid,
                                                "",
                                                itemObj.isNull("Score") ? 0 : itemObj.getInt("Score"),
                                                itemObj.isNull("YesNoUndecided") ? 0 : itemObj.getInt("YesNoUndecided"),
                                                itemObj.isNull("CriticalNonCritical") ? 0 : itemObj.getInt("CriticalNonCritical"),
                                                itemObj.isNull("Acceptable") ? false : itemObj.getBoolean("Acceptable"),
                                                itemObj.isNull("Weight") ? 0 : itemObj.getInt("Weight"),
                                                checkConditionList.get(0).CheckCondition1 + "",
                                                checkConditionList.get(0).ColourCode + "",
                                                null,
                                                null,
                                                null,
                                                itemObj.isNull("CanSelectStandards") ? false : itemObj.getBoolean("CanSelectStandards"),
                                                itemObj.isNull("isCheck") ? false : itemObj.getBoolean("isCheck"),
                                                checkConditionList.get(0).Id,
                                                null,
                                                itemObj.isNull("CategoryTitle") ? "" : itemObj.getString("CategoryTitle")

                                        );

                                        // An item titled General with hierarchy 0 is moved to the
                                        // front and remembered as the parent. If a template has
                                        // more than one such item, each is inserted at index 0 in
                                        // turn, and the last one found becomes the parent of the
                                        // others.
                                        if (itemObj.getString("CheckTitle").equals("General")
                                                && itemObj.getInt("HierarchyNo") == 0) {
                                            auditLineItem.setCategoryTitle("General");
                                            auditLineItemList.add(0, auditLineItem);
                                            generalAuditLineItem = auditLineItem;
                                        } else {
                                            auditLineItemList.add(auditLineItem);
                                        }

                                    }

                                    // The list now holds General (if the template has it) at index
                                    // 0, then the other items in template order. Each item with a
                                    // non-zero hierarchy gets its list index as display order and
                                    // becomes a child of General. For example, the template
                                    // [A(h1), General(h0), B(h1)] becomes [General, A(order 1),
                                    // B(order 2)], with both A and B parented to General's guid.
                                    // Items with hierarchy 0 keep the template's display order and
                                    // get no parent, as do all items of a template without General.
                                    for (int i = 0; i < auditLineItemList.size(); i++) {
                                        AuditLineItem auditLineItem = auditLineItemList.get(i);
                                        if (auditLineItem.get_hierNo() != 0) {
                                            auditLineItem.set_dispOrder(i);
                                            if (generalAuditLineItem != null) {
                                                auditLineItem.set_parentAuditLineGuid(generalAuditLineItem.get_auditLineGuid());
                                            }
                                        }
                                        // Inserts start only after the first loop has built the
                                        // whole list. If any template item throws while being
                                        // read, none of the line items are stored.
                                        databaseHandler.createAuditLineItem(auditLineItem);
                                    }

                                    // The category screen is opened only after every line item has
                                    // been written. Because this runnable is queued on handler,
                                    // onDestroy's removeCallbacksAndMessages cancels it if the
                                    // activity is gone before it runs.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(QuickAuditActivity.this, CategoryListActivity.class)
                                                    .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                                                    .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                                        }
                                    }, 20);

                                }
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            // The dialog is closed whether creation succeeded, stopped early, or
                            // threw.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }
                });
            }

        }


    }

    /**
     * Saves the form and opens ObservationListActivity. The stored-check branch works like
     * proceed_with_template's, except that navigation waits for updateQuickAudit to return a
     * positive id. A new check gets no template data and a single General line item, and all of it
     * runs directly in the click rather than through handler.
     */
    public void proceed_without_template(View view) {
        if (validate_form(view)) {
            template_spinner.setEnabled(false);
            checkbox_select_template.setEnabled(false);
            if (selectedAuditCheck != null && !selected_audit_guid.trim().isEmpty()) {
                Log.d(TAG, "proceed_without_template: getAuditCheck 1");
                selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
                Log.d(TAG, "proceed_without_template: getAuditCheck 2");
                selectedAuditCheck.set_formTitle(edit_title.getText().toString());
                selectedAuditCheck.set_clientName(edit_client.getText().toString());
                selectedAuditCheck.set_inspectedBy(edit_auditor.getText().toString());
                selectedAuditCheck.set_latitude(locationHandler.getLatitude());
                selectedAuditCheck.set_longitude(locationHandler.getLongitude());
                long updated_id = databaseHandler.updateQuickAudit(selectedAuditCheck);
                if (updated_id > 0) {
                    startActivity(new Intent(QuickAuditActivity.this, ObservationListActivity.class)
                            .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                            .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid()));
                }
            } else {
                // Two fresh guids are made: one for the check, and one for its only line item.
                audit_short_code = dataAccess.GetUniqueKey(5);
                String auditGuId = UUID.randomUUID().toString();
                String lineGUID = UUID.randomUUID().toString();

                /*
                 * 0 = audit line id
                 * 1 = form id
                 * 2 = form title
                 * 3 = start time
                 * 4 = completion time
                 * 5 = client client_name
                 * 6 = address
                 * 7 = inspected by
                 * 8 = audit guid
                 * 9 = score
                 * 10 = audit line item
                 * 11 = main group
                 * 12 = sub group
                 * 13 = firezone
                 * 14 = general comment
                 * 15 = is valid
                 * 16 = is sent
                 * 17 = latitude
                 * 18 = longitude
                 * 19 = elevation
                 * 20 = check summary
                 * 21 = has notes
                 * 22 = notes file path
                 * 23 = height
                 * 24 = rooms
                 * 25 = families
                 * 26 = floor area
                 * 27 = g+storey
                 * 28 = plot area
                 * 29 = covered area
                 * 30 = no of people
                 * 31 = beds present
                 * 32 = construction type
                 * 33 = started as quick audit
                 * 34 = isQuickcheck
                 * 35 = convert to full check
                 * 36 = audit short code
                 * 37 = prev NOC
                 * 38 = prev NOC No
                 * 39 = prev NOC Date
                 * 40 = FS Directive No
                 * 41 = Is template applied
                 * 42 = Audit Status
                 * */

                AuditCheck auditCheck = new AuditCheck(
                        1,// audit line id
                        0,// form id
                        edit_title.getText().toString(),// for title
                        String.valueOf(System.currentTimeMillis()),// start time
                        String.valueOf(System.currentTimeMillis()),// completion time
                        edit_client.getText().toString(),// client client_name
                        "",// address
                        edit_auditor.getText().toString(),// inspected by
                        auditGuId,// audit guid
                        0,// score
                        new ArrayList<AuditLineItem>(),// audit line item list
                        "",// main group
                        "",// sub group
                        "",// firezone
                        "",// general comment
                        false,// is valid
                        false,// is sent
                        locationHandler.getLatitude(),// latitude
                        locationHandler.getLongitude(),// longitude
                        0.00,// elevation
                        false,// check summary
                        false,// has notes
                        "",// notes file path
                        0.00f,// height
                        0.00f,// rooms
                        0.00f,// families
                        0.00f,// floor area
                        0.00f,// g+storey
                        0.00f,// plot area
                        0.00f,// covered area
                        0.00f,// no of people
                        false,// beds present
                        "",// construction type
                        true,// started as quick audit
                        true,// isQuickcheck
                        false,// convert to full check
                        audit_short_code,// audit short code
                        "",// prev NOC
                        "",// prev NOC No
                        "",// prev NOC Date
                        "",// FS Directive No
                        checkbox_select_template.isChecked(),// Is template applied
                        0
                );

                // Inserting Audit check detail row
                long insert_id = databaseHandler.createQuickAudit(auditCheck);
                // After a successful insert the check is read back, so selectedAuditCheck holds
                // the stored row. Then one root General item is added with hierarchy 0, display
                // order 0 and a blank parent. Unlike the template path, its condition and colour
                // code are empty strings and its condition id is 0.
                if (insert_id > 0) {
                    selected_audit_guid = auditGuId;
                    selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
                    AuditLineItem auditLineItem = new AuditLineItem(
                            1,
                            "General",
                            0,
                            0,
                            "",
                            "",
                            "",
                            "",
                            0,
                            "",
                            0,
                            auditGuId,
                            lineGUID,
                            "",
                            0,
                            2,
                            0,
                            true,
                            1.0,
                            "",
                            "",
                            null,
                            null,
                            null
                            , false,
                            false,
                            0,
                            null,
                            ""
                    );

                    // Inserting Audit line item detail row
                    databaseHandler.createAuditLineItem(auditLineItem);

                }

                // This opens even when the insert returned zero or less, using the local short
                // code and guid. In that case the screen's own fields still describe no stored
                // check.
                startActivity(new Intent(QuickAuditActivity.this, ObservationListActivity.class)
                        .putExtra("audit_short_code", audit_short_code)
                        .putExtra("selected_audit_guid", auditCheck.get_auditGuid()));

            }
        }
    }

    /**
     * Every rule is checked, and a single Snackbar reports all failures together. Text that is
     * only whitespace counts as empty. The spinner rule applies only while the box is ticked and
     * still enabled, so a locked template choice never blocks saving.
     */
    private boolean validate_form(View view) {
        boolean flag = true;

        if (edit_title.getText().toString().trim().isEmpty()) {
            flag = false;
        }

        if (edit_client.getText().toString().trim().isEmpty()) {
            flag = false;
        }

        if (edit_auditor.getText().toString().trim().isEmpty()) {
            flag = false;
        }

        if (checkbox_select_template.isChecked() && checkbox_select_template.isEnabled()
                && template_spinner.getSelectedItemPosition() == 0) {
            flag = false;
        }


        if (!flag) {
            Snackbar.make(view, "Please fill all the details!", Snackbar.LENGTH_LONG).show();
        }

        return flag;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_audit_menu, menu);
        return true;
    }


    /**
     * Every branch ends by returning the superclass result. Delete asks for confirmation and runs
     * deleteCheck only on OK. Upload is offered only when NetworkUtil reports a connection, and
     * the confirmation dialog checks the connection again before it starts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage("Do you want to delete this check and all data?");
                builder.setIcon(R.drawable.app_icon);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        deleteCheck();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.menu_upload:
                if (NetworkUtil.getConnectivityStatus(QuickAuditActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    showConfirmationDialog();
                } else {
                    Toast.makeText(QuickAuditActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
                }
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    private void deleteCheck() {
        // Deletion removes the image folder and zip first, then multimedia rows, line items and
        // finally the check row. The screen closes only when the check row delete reports more
        // than zero. A screen whose audit isn't stored yet has a blank guid and removes nothing.
        if (selected_audit_guid.isEmpty()) {
            return;
        }
        // For a guid g, the folder is storageDir/g and the zip is storageDir/_g.zip. The zip sits
        // next to the folder, not inside it, so removing the folder leaves the zip, and it is
        // deleted separately below.
        String imageFilePath = storageDir.getAbsolutePath() + "/" + selected_audit_guid;
        String zipFilePath = storageDir.getAbsolutePath() + "/_" + selected_audit_guid + ".zip";

        File imageFile = new File(imageFilePath);
        if (imageFile.exists()) {
            deleteRecursive(imageFile);
        }

        File zipFile = new File(zipFilePath);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        databaseHandler.deleteMultimediaItems(selected_audit_guid, "");

        databaseHandler.deleteAuditLineItem(selected_audit_guid, "");

        // Only a positive count from deleteCheck closes the screen. If that count is zero, the
        // files, media rows and line items are already gone while the form stays open.
        long delete_id = databaseHandler.deleteCheck(selected_audit_guid);
        if (delete_id > 0) {
            finish();
        }

    }

    /**
     * Works depth-first: files in a folder are deleted, subfolders are handled by recursion, and
     * the folder itself goes last, because File.delete removes only empty directories. A plain
     * file skips the loop and is deleted directly. Only failed file deletes are logged; the
     * results of directory deletes are not checked.
     */
    void deleteRecursive(File fileOrDirectory) {
        Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());

        if (fileOrDirectory.isDirectory())
            for (String s : fileOrDirectory.list()) {
                File child = new File(fileOrDirectory, s);

                if (child.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + child.getPath());
                    deleteRecursive(child);
                } else {
                    Log.d("DeleteRecursive", "Delete File" + child.getPath());
                    boolean b = child.delete();
                    if (!b) {
                        Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        fileOrDirectory.delete();
    }

    /**
     * Starts the upload chain once the user presses OK. If the check's image folder holds files,
     * their paths are zipped to storageDir/_guid.zip and the remaining steps wait for broadcasts.
     * If the folder is missing or empty, upload_check runs at once. Cancel only closes the dialog.
     */
    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Do you want to upload this check?");
        builder.setIcon(R.drawable.app_icon);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // A screen whose audit isn't stored yet has a blank guid, and its image folder
                // would be storageDir itself: nothing is zipped or sent.
                if (selected_audit_guid.isEmpty()) {
                    return;
                }
                if (NetworkUtil.getConnectivityStatus(QuickAuditActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    try {
                        // This replaces the loading dialog held in pDialog. The new one stays up
                        // until a check_uploaded_success or check_uploaded_failed case dismisses
                        // it.
                        pDialog = new ProgressDialog(QuickAuditActivity.this);
                        pDialog.setMessage("uploading...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.d("flowcheck", "onClick: 1");

                        String zipPath = storageDir.getAbsolutePath() + "/_" + selected_audit_guid + ".zip";
                        imageLocalFilePath = storageDir.getAbsolutePath() + "/" + selected_audit_guid;

                        File folder = new File(imageLocalFilePath);
                        // listFiles returns null when the folder doesn't exist or can't be read,
                        // and that case goes straight to upload_check. Only the folder's direct
                        // entries are listed; nested folders are not walked here.
                        File[] listOfFiles = folder.listFiles();
                        if (listOfFiles != null) {

                            if (listOfFiles.length > 0) {

                                ArrayList<String> imageList = new ArrayList<>();

                                for (File file : listOfFiles) {
                                    imageList.add(file.getAbsolutePath());
                                }

                                String[] _files = imageList.toArray(new String[imageList.size()]);

                                // This branch never calls upload_check itself. The chain continues
                                // in mBroadcastReceiver when zip_created_sucess arrives, which
                                // uploads the zip, and zip_uploaded_success then calls
                                // upload_check.
                                DataAccess.zip(_files, zipPath);

                                Log.d("flowcheck", "onClick: 2");

                            } else {
                                upload_check();
                            }
                        } else {
                            upload_check();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(QuickAuditActivity.this, "No intenet connection!", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Last step of the chain. It reloads the check so the JSON reflects the stored row rather than
     * the in-memory copy, builds the body with all line items and media, and hands it to
     * dataAccess.uploadAuditCheck. The receiver's check_uploaded_success and check_uploaded_failed
     * cases then close the dialog and report.
     */
    private void upload_check() {
        Log.d("benchmark", "upload_check:  starts");
        selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
        JSONObject obj = getAuditCheckJson();
        if (obj != null) {
            try {
                // A dialog still showing from the confirmation step is kept. Otherwise a new
                // uploading dialog is shown, and unlike the confirmation one it is left
                // cancelable.
                if (!pDialog.isShowing()) {
                    pDialog = new ProgressDialog(QuickAuditActivity.this);
                    pDialog.setMessage("uploading...");
                    pDialog.show();
                }
                Log.d("benchmark", "uploadAuditCheck called: ");
                dataAccess.uploadAuditCheck(obj, selected_audit_guid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload body from selectedAuditCheck, so the caller has to load that check first.
     * All keys are put in order inside one try. If any step throws, the object comes back holding
     * only the keys put before that step; it is never null.
     */
    private JSONObject getAuditCheckJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A fresh location replaces the stored one only when both coordinates are above zero.
            // A reading such as 0.0, 0.0 before any fix keeps the coordinates saved with the
            // check.
            if (locationHandler != null) {
                locationHandler.getLocation();
                if (locationHandler.getLatitude() > 0 && locationHandler.getLongitude() > 0) {
                    selectedAuditCheck.set_latitude(locationHandler.getLatitude());
                    selectedAuditCheck.set_longitude(locationHandler.getLongitude());
                }
            }

            // The same coordinates and elevation are sent twice, once under Lat/Lon/Elv and once
            // under Latitude/Longitude/Elevation below.
            jsonObject.put("Lat", selectedAuditCheck.get_latitude());
            jsonObject.put("Lon", selectedAuditCheck.get_longitude());
            jsonObject.put("Elv", selectedAuditCheck.get_elevation());

            jsonObject.put("AuditCheckId", selectedAuditCheck.get_auditCheckId());
            jsonObject.put("FormTitle", selectedAuditCheck.get_formTitle());
            // AuditDateTime records the moment of upload, not the moment the check was created.
            jsonObject.put("AuditDateTime", auditDateFormat.format(new Date()));

            // The stored creation value is parsed as epoch milliseconds. A value that isn't
            // numeric throws NumberFormatException, which ends the try, so this key and every
            // later key are missing from the body.
            jsonObject.put("AuditCreateDateTime",
                    auditDateFormat.format(new Date(Long.parseLong(selectedAuditCheck.get_auditCreateDateTime()))));

            jsonObject.put("ClientName", selectedAuditCheck.get_clientName());
            jsonObject.put("Address", selectedAuditCheck.get_address());
            jsonObject.put("InspectedBy", selectedAuditCheck.get_inspectedBy());
            jsonObject.put("AuditGuid", selectedAuditCheck.get_auditGuid());
            jsonObject.put("Score", selectedAuditCheck.get_score());
            jsonObject.put("AuditLineItems", getAuditLineJsonArray());

            jsonObject.put("MainGroup", selectedAuditCheck.get_mainGroup());
            jsonObject.put("SubGroup", selectedAuditCheck.get_subGroup());
            jsonObject.put("FireZone", selectedAuditCheck.get_fireZone());
            jsonObject.put("GeneralComment", selectedAuditCheck.get_generalComment());

            jsonObject.put("IsValidated", selectedAuditCheck.is_isValidated());
            jsonObject.put("IsSent", selectedAuditCheck.is_isSent());

            jsonObject.put("Latitude", selectedAuditCheck.get_latitude());
            jsonObject.put("Longitude", selectedAuditCheck.get_longitude());
            jsonObject.put("Elevation", selectedAuditCheck.get_elevation());

            jsonObject.put("CheckSummary", selectedAuditCheck.get_checkSummary());

            jsonObject.put("Height", selectedAuditCheck.getHeight());
            jsonObject.put("Rooms", selectedAuditCheck.getRooms());
            jsonObject.put("Families", selectedAuditCheck.getFamiliesLiving());
            jsonObject.put("FloorArea", selectedAuditCheck.getFloorArea());
            jsonObject.put("GPlusStorey", selectedAuditCheck.getGplustorey());
            jsonObject.put("PlotArea", selectedAuditCheck.getPlotArea());
            jsonObject.put("CoveredArea", selectedAuditCheck.getCoveredArea());
            jsonObject.put("NoOfPeople", selectedAuditCheck.getNoofpeople());
            jsonObject.put("BedsPresent", selectedAuditCheck.isBedspresent());
            jsonObject.put("ConstructionType", selectedAuditCheck.getContructionType());
            jsonObject.put("StartedAsQuickCheck", selectedAuditCheck.isStartedAsQuickCheck());
            jsonObject.put("IsAQuickCheck", selectedAuditCheck.isAQuickCheck());
            jsonObject.put("ConvertedToFullCheck", selectedAuditCheck.isConvertedToFullCheck());
            jsonObject.put("AuditShortCode", selectedAuditCheck.getAuditShortCode());

            jsonObject.put("PreviousNOCNo", selectedAuditCheck.getPrevNOCNo());
            jsonObject.put("PreviousNOCDate", selectedAuditCheck.getPrevNOCDate());
            jsonObject.put("FireSafetyDirectiveNo", selectedAuditCheck.getFsDirectiveNo());
            jsonObject.put("AuditStatus", selectedAuditCheck.getAuditStatus());

            jsonObject.put("TemplateApplied", selectedAuditCheck.is_templateApplied());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replaces the auditLineItemList field with the database list for selectedAuditCheck and maps
     * each item to JSON in that order. Each item gets its media and an always-empty standards
     * array. A null list gives an empty array, and an exception keeps the items mapped before it.
     */
    private JSONArray getAuditLineJsonArray() {
        JSONArray jsonArray = new JSONArray();

        try {
            auditLineItemList.clear();
            auditLineItemList = databaseHandler.getAuditLineItemList(selectedAuditCheck);
            if (auditLineItemList != null) {
                for (int i = 0; i < auditLineItemList.size(); i++) {
                    AuditLineItem auditLineItem = auditLineItemList.get(i);
                    JSONObject object = new JSONObject();
                    object.put("AuditLineId", auditLineItem.get_auditLineId());
                    object.put("CheckTitle", auditLineItem.get_checkTitle());
                    object.put("HierarchyNo", auditLineItem.get_hierNo());
                    object.put("DisplayOrder", auditLineItem.get_dispOrder());
                    object.put("ObservationTextTemplate", auditLineItem.get_observationTextTemplate());
                    object.put("ObservationText", auditLineItem.get_observationText());
                    object.put("CheckStandardText", auditLineItem.get_standardText());
                    object.put("CheckStandardSection", auditLineItem.get_standardSection());
                    object.put("CheckStandardId", auditLineItem.get_standardId());
                    object.put("ActionRequired", auditLineItem.get_actionRequired());
                    object.put("FormId", auditLineItem.get_formId());
                    object.put("AuditGuid", auditLineItem.get_auditGuid());
                    object.put("AuditLineGuid", auditLineItem.get_auditLineGuid());
                    object.put("ParentAuditLineGuid", auditLineItem.get_parentAuditLineGuid());
                    object.put("Score", auditLineItem.get_score());
                    object.put("YesNoUndecided", auditLineItem.get_yesnoundecided());
                    object.put("CriticalNonCritical", auditLineItem.get_criticalNonCritical());
                    object.put("Acceptable", auditLineItem.is_acceptable());
                    object.put("Weight", auditLineItem.get_weight());
                    object.put("Condition", auditLineItem.get_condition());
                    object.put("ColourCode", auditLineItem.get_colourCode());
                    object.put("MultiMediaItems", getMultimediaJsonArray(auditLineItem.get_auditLineGuid()));
                    object.put("AuditLineItemStandards", new JSONArray());
                    object.put("CheckConditionId", auditLineItem.get_checkconditionId());
                    object.put("CategoryTitle", auditLineItem.getCategoryTitle());
                    jsonArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Looks up media by line guid with an empty first argument, and maps each row to one JSON
     * object. When there are no rows the array is empty.
     */
    private JSONArray getMultimediaJsonArray(String auditLineGuid) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = null;
        List<MultiMedia> multiMediaList = databaseHandler.getMultimediaItems("", auditLineGuid);
        try {
            if (multiMediaList.size() > 0) {
                for (int i = 0; i < multiMediaList.size(); i++) {
                    MultiMedia multiMedia = multiMediaList.get(i);
                    object = new JSONObject();
                    object.put("MultiMediaId", multiMedia.get_multiMediaId());
                    object.put("AuditGuid", multiMedia.get_auditGuid());
                    object.put("AuditLineGuid", multiMedia.get_auditLineGuid());
                    object.put("AuditLineItemAuditLineId", multiMedia.getAuditLineItemAuditLineId());
                    object.put("FilePath", multiMedia.get_filePath());
                    object.put("GeneralComment", multiMedia.get_generalComment());
                    object.put("MultimediaGuid", multiMedia.get_multiMediaGuid());
                    object.put("MultimediaName", multiMedia.get_mmName());
                    object.put("MultimediaType", multiMedia.get_mmType());
                    jsonArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * LocalBroadcastManager delivers these broadcasts on the main thread, so this code can touch
     * views and dialogs directly. zip_created_sucess sends the zip, zip_uploaded_success sends the
     * check JSON, and the check_uploaded cases close the dialog and report the result through the
     * PDF screen or a notification.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                case "template_downloaded":
                    dataAccess.getTemplatesFromCache();
                    break;

                case "zip_created_sucess":
                    try {
                        // The zip path also becomes the file that sendViaBluetooth shares, and it
                        // replaces any file picked earlier with getFile.
                        String zipPath = storageDir.getAbsolutePath() + "/_" + selected_audit_guid + ".zip";
                        path=zipPath;
                        Log.d("flowcheck", "onReceive: 1");
                        dataAccess.upload_zip_on_server(selected_audit_guid, zipPath);
                        Log.d("flowcheck", "onReceive: 2");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "zip_uploaded_success":
                    Log.d("benchmark", "upload_zip_on_server:  ends");
                    upload_check();
                    break;

                case "check_uploaded_success":

                    Log.d("benchmark", "upload_check:  ends");
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    // The message names the check in selectedAuditCheck, which upload_check has
                    // just reloaded. Inside this block a local selected_audit_guid taken from the
                    // broadcast shadows the field. The PDF URL is built as base_pdf_url + guid +
                    // "/" + pdf_name and copied to the clipboard before either outcome is chosen.
                    if (intent.getExtras() != null) {
                        String message = "Audit for " + selectedAuditCheck.get_formTitle()
                                + " / " + selectedAuditCheck.get_clientName() + " uploaded successfully";
                        if (intent.getExtras().containsKey("selected_audit_guid")
                                && intent.getExtras().containsKey("pdf_name")) {
                            String selected_audit_guid = intent.getExtras().getString("selected_audit_guid");
                            String pdf_name = intent.getExtras().getString("pdf_name");
                            // Bundle.getInt returns 0 when the key is absent. A broadcast without
                            // a size therefore takes the size-zero branch and opens the PDF
                            // screen.
                            int file_size = intent.getExtras().getInt("file_size");

                            ClipData clip = ClipData.newPlainText("pdfurl", Constants.base_pdf_url
                                    + selected_audit_guid + "/"
                                    + pdf_name);
                            clipboard.setPrimaryClip(clip);
                            Log.d(TAG, "file_size : " + file_size);
                            if (file_size == 0) {
                                startActivity(new Intent(QuickAuditActivity.this, WebviewActivity.class)
                                        .putExtra("selected_audit_guid", selected_audit_guid)
                                        .putExtra("pdf_name", pdf_name));
                            } else if (file_size > 0) {
                                // Integer division drops the remainder at each step. For example,
                                // 20,971,519 bytes gives 19 and opens the PDF screen, while
                                // 20,971,520 bytes gives 20 and falls back to a notification.
                                // Negative sizes take the final else and get a notification as
                                // well.
                                long file_size_mb = file_size / 1024 / 1024;
                                if (file_size_mb < 20) {
                                    startActivity(new Intent(QuickAuditActivity.this, WebviewActivity.class)
                                            .putExtra("selected_audit_guid", selected_audit_guid)
                                            .putExtra("pdf_name", pdf_name));
                                    Log.d(TAG, "file_size : " + file_size_mb);
                                } else {
                                    util.show_notification(message,
                                            "The url for audit's PDF is copied to your clipboard. "
                                                    + "Please paste it in any browser to download" +
                                                    " and view the PDF.");
                                }
                            } else {
                                util.show_notification(message,
                                        "The url for audit's PDF is copied to your clipboard. "
                                                + "Please paste it in any browser" +
                                                " to download and view the PDF.");
                            }


                        }
                    }

                    Log.d("benchmark", "check_uploaded_success: ");
                    break;

                case "check_uploaded_failed":
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // The failure notice names the check that upload_check reloaded before sending
                    // it.
                    String message = "Upload failed for audit for " + selectedAuditCheck.get_formTitle()
                            + " / " + selectedAuditCheck.get_clientName();
                    util.show_notification(message,
                            "Something went wrong. Please make sure you are connected to"
                                    + " internet. If upload still fails, contact support using about page.");
                    break;

            }
        }
    };

    /**
     * Clears only the three text fields; the template box and spinner are left as they are.
     */
    private void reset_form_elemets() {
        edit_title.setText("");
        edit_client.setText("");
        edit_auditor.setText("");
    }

    /**
     * The banner follows the check-condition list that was loaded in onCreate. A null list, as
     * well as an empty one, shows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkConditionList != null) {
            if (checkConditionList.size() > 0) {
                connectivity_banner.setVisibility(View.GONE);
            } else {
                connectivity_banner.setVisibility(View.VISIBLE);
            }
        } else {
            connectivity_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The one unregister call removes every filter registered in onCreate. Pending handler
     * runnables are removed before the handler is set to null, so a queued navigation can't run
     * after destruction. Any exception during this teardown is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

            inflater = null;
            databaseHandler.close();
            handler.removeCallbacksAndMessages(null);
            dataAccess = null;
            databaseHandler = null;
            locationHandler = null;
            handler = null;
            locationManager = null;
            util = null;
            auditDateFormat = null;
            selectedAuditCheck = null;
            auditLineItemList = null;
            clientMasterList = null;
            clientNameList = null;
            templateArr = null;
            storageDir = null;
            imageLocalFilePath = "";
            checkConditionList = null;
            templateTitle = null;
            clipboard = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideKeyboard() {
        // Only hide when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks only for permissions not yet granted, all in one request. Location is requested, both
     * fine and coarse, only when neither one is granted, so holding coarse alone adds nothing.
     */
    private void requestPermissions() {
        List<String> permissions = new ArrayList<>();
        int write_ext_storage_result = ContextCompat.checkSelfPermission(QuickAuditActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (write_ext_storage_result != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        int camera_result = ContextCompat.checkSelfPermission(QuickAuditActivity.this,
                Manifest.permission.CAMERA);

        if (camera_result != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }


        int fine_location_result = ContextCompat.checkSelfPermission(QuickAuditActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarse_location_result = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fine_location_result != PackageManager.PERMISSION_GRANTED
                && coarse_location_result != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }


        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(QuickAuditActivity.this,
                    permissions.toArray(new String[0]), Constants.MY_PERMISSIONS_REQUESTS);
        }
    }


    /**
     * Holds the file to send over Bluetooth. It is either a content Uri string from the file
     * picker or a plain file path to an upload zip; onActivityResult tells them apart by the
     * content: prefix.
     */
    private String path = "";


    //get the file from device
    public void getFile(View view){
        // Accepts any MIME type. The result comes back in onActivityResult under request code
        // 1001.
        Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
        fileintent.setType("*/*");
        startActivityForResult(fileintent, 1001);
    }


    //check if selected file is not empty then check if bluetooth is supported on device
    public void sendViaBluetooth(View view){

        // path is empty until a file has been picked or a zip has been created in this activity,
        // so Bluetooth sending needs one of them first.
        if (path == null || path.isEmpty()) {
            Toast.makeText(QuickAuditActivity.this, "Please select file first", Toast.LENGTH_SHORT).show();
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth support, so no
            // discoverability request is made.
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth is not supported on this device",
                        Toast.LENGTH_LONG).show();
            } else {
                // Nothing is sent here. Sending waits until the user accepts discoverability and
                // onActivityResult receives the result.
                enableBluetooth();
            }
        }

    }



    //Allow Other Device to Discover Our Device For next 300 Second
    public void enableBluetooth(){
        // On acceptance the system returns the granted duration in seconds as the result code, and
        // on refusal it returns RESULT_CANCELED. That is why onActivityResult compares the result
        // code with DISCOVER_DURATION.
        Intent discoveryIntent = new
                Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoveryIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVER_DURATION);
        startActivityForResult(discoveryIntent, REQUEST_BLU);
    }

    /**
     * The file picker (1001) keeps the picked content Uri in path. An allowed discoverable request
     * returns DISCOVER_DURATION and hands path's file to the Bluetooth app; a refused one sends
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            path = data.getData().toString();
        } else if (requestCode == REQUEST_BLU && resultCode == DISCOVER_DURATION) {
            // A picked content Uri is used as it is. A zip path is a plain file, so FileProvider
            // wraps it under this app's authority, and the read-permission flag below lets the
            // receiving app open it.
            Uri uri = path.startsWith("content:") ? Uri.parse(path)
                    : FileProvider.getUriForFile(this, "vaya.quickfireaudit.fileprovider", new File(path));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            // setPackage limits the share to the system Bluetooth app. If no activity in that
            // package accepts ACTION_SEND, startActivity throws ActivityNotFoundException.
            sendIntent.setPackage("com.android.bluetooth");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        }
    }

}
