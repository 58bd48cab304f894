/*
 * Shows the observation lines of one audit check as rows, optionally limited to one category, and
 * lets the user open, rename, delete or add them. onCreate reads the audit guid and category from
 * the extras and loads the audit check, the condition list and the term titles;
 * display_observations then builds rows from the database. A single tap opens
 * CaptureObservationActivity for a line, and a double tap opens a dialog to rename or delete it.
 * The floating button opens the same dialog to create a line, which is then opened for capture.
 * Rows are rebuilt after each dialog change and on a local observation_updated broadcast.
 */
package vaya.quickfireaudit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pedromassango.doubleclick.DoubleClick;
import com.pedromassango.doubleclick.DoubleClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ObservationListActivity extends AppCompatActivity {
    DataAccess dataAccess;
    DatabaseHandler databaseHandler;
    AuditCheck selectedAuditCheck;

    LayoutInflater inflater;
    LinearLayout observations_container;
    TextView no_observation_text;
    InputMethodManager inputMethodManager;
    /**
     * Defaults are empty, so a missing selected_category extra shows every observation and a
     * missing guid still reaches getAuditCheck as an empty string.
     */
    String auditGuid, audit_short_code,selected_audit_guid = "",selected_cat_title = "";
    ArrayAdapter<String> checkTermAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dataAccess = DataAccess.getInstace(this);
        databaseHandler = DatabaseHandler.getmInstance(this);

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // audit_short_code and auditGuid are read together, and only when the short-code key is
        // present; the other two keys are checked on their own.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("audit_short_code")) {
                audit_short_code = getIntent().getExtras().getString("audit_short_code");
                auditGuid = getIntent().getExtras().getString("auditGuid");
            }

            if(getIntent().getExtras().containsKey("selected_audit_guid")){
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }

            if(getIntent().getExtras().containsKey("selected_category")){
                selected_cat_title = getIntent().getExtras().getString("selected_category");
            }
        }

        // Loaded before any dialog can open, because createAuditLineItemWithoutTemplate copies its
        // first entry as the default condition of a new line.
        checkConditionList = dataAccess.getCheckConditionList();

        // The result may be null, so the toolbar title is set only when a record was found.
        selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);

        if (selectedAuditCheck != null) {
            getSupportActionBar().setTitle(selectedAuditCheck.get_formTitle() + " / " + selectedAuditCheck.get_clientName());
        }

        no_observation_text = findViewById(R.id.no_observation_text);
        observations_container = findViewById(R.id.observations_container);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialog(ObservationListActivity.this,true,null);
            }
        });

        // The adapter keeps a reference to this list, so the list is refilled in place. Its titles
        // feed the autocomplete suggestions in the edit dialog.
        checkTermTitleList.clear();
        checkTermTitleList.addAll(databaseHandler.getCheckTermTitleList());
        checkTermAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_row, checkTermTitleList);

        display_observations();

        // The receiver rebuilds the rows whenever another screen sends a local observation_updated
        // broadcast; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("observation_updated"));
    }

    /**
     * Rebuilds every row from the database: clears the container, reloads auditLineItemList for
     * the current audit check, then inflates one row per item that passes the filters. Called on
     * create, after a save or delete in the dialog, and on each broadcast.
     */
    private void display_observations() {
        try {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            observations_container.removeAllViews();
            observations_container.requestLayout();

            try {
                // Empties the list in place and refills it, keeping the same list object that
                // createAuditLineItemWithoutTemplate also uses. If the load fails, the list stays
                // empty and the loop draws nothing.
                auditLineItemList.removeAll(auditLineItemList);
                auditLineItemList.addAll(databaseHandler.getAuditLineItemList(selectedAuditCheck));
            }catch (Exception e){
                e.printStackTrace();
            }

            for (int i = 0; i < auditLineItemList.size(); i++) {
                final AuditLineItem auditLineItem = auditLineItemList.get(i);
                // Items whose get_hierNo() is 0 get no row.
                if (auditLineItem.get_hierNo() == 0)
                    continue;

                RelativeLayout btn_row = (RelativeLayout)inflater.inflate(R.layout.observation_summary_row,null);
                ImageView tringle_icon = btn_row.findViewById(R.id.tringle_icon);
                ImageView image_icon = btn_row.findViewById(R.id.image_icon);

                TextView title_text = btn_row.findViewById(R.id.observation_title_txt);
                TextView observation_summary_txt = btn_row.findViewById(R.id.observation_summary_txt);

                List<String> termsList = new ArrayList<>();
                String observationCondition = auditLineItem.get_condition();

                // Example: condition "Good", get_criticalNonCritical() of 1 and
                // get_yesnoundecided() of 2 give the summary "Good / Critical / Not Available". A
                // yes/no value outside 0 to 2 leaves the last part empty.
                String observationType = auditLineItem.get_criticalNonCritical() > 0 ? "Critical" : "Normal";
                String summaryType = "";

                switch (auditLineItem.get_yesnoundecided()) {
                    case 0:
                        summaryType = "Not Acceptable";
                        break;
                    case 1:
                        summaryType = "Acceptable";
                        break;
                    case 2:
                        summaryType = "Not Available";
                        break;
                }

                termsList.add(observationCondition);
                termsList.add(observationType);
                termsList.add(summaryType);

                String termsSummary = observationCondition + " / " + observationType + " / " + summaryType;

                observation_summary_txt.setText(termsSummary);
                title_text.setText("" + auditLineItem.get_checkTitle());

                // DoubleClick separates the two gestures. A single tap opens the capture screen
                // for this line, passing the audit short code, the audit guid and the line guid as
                // extras; a double tap opens the rename and delete dialog.
                btn_row.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        startActivity(new Intent(ObservationListActivity.this, CaptureObservationActivity.class)
                                .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                                .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid())
                                .putExtra("selected_auditline_guid",auditLineItem.get_auditLineGuid()));
                    }

                    @Override
                    public void onDoubleClick(View view) {
                        showCustomDialog(ObservationListActivity.this,false,auditLineItem);
                    }
                }));

                // The warning triangle shows while the line has no observation text. INVISIBLE,
                // rather than GONE, keeps the icon's space in the row.
                if(auditLineItem.get_observationText().trim().isEmpty())
                    tringle_icon.setVisibility(View.VISIBLE);
                else
                    tringle_icon.setVisibility(View.INVISIBLE);

                // The image icon shows when the database counts at least one media item for this
                // line guid.
                int multiMediaCount =  databaseHandler.hasMultimediaItems("", auditLineItem.get_auditLineGuid());
                if(multiMediaCount > 0)
                    image_icon.setVisibility(View.VISIBLE);
                else
                    image_icon.setVisibility(View.INVISIBLE);

                // With a category chosen, only rows whose category title matches exactly are
                // added; with a blank category, every row is added. Filtered-out items stay in
                // auditLineItemList.
                if(selected_cat_title.trim().length() > 0) {
                    if (auditLineItem.getCategoryTitle().equals(selected_cat_title)) {
                        observations_container.addView(btn_row);
                    }
                }else {
                    if (selected_cat_title.trim().length() == 0) {
                        observations_container.addView(btn_row);
                    }
                }
            }

            observations_container.requestLayout();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One dialog serves both modes: with auditLineItem null it creates a new line from the typed
     * title, otherwise it renames or deletes that item. isOnCreate only hides the delete button;
     * the floating button passes true with null, and a double tap passes false with the item.
     */
    public void showCustomDialog(Context context, boolean isOnCreate, final AuditLineItem auditLineItem) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.edit_observation_title_view, null, false);

            final AutoCompleteTextView edit_title = dialogView.findViewById(R.id.edit_title);
            final Button btn_save = dialogView.findViewById(R.id.btn_save);
            final Button btn_delete = dialogView.findViewById(R.id.btn_delete);

            if(isOnCreate)
                btn_delete.setVisibility(View.INVISIBLE);

            if(auditLineItem != null)
                edit_title.setText(auditLineItem.get_checkTitle());

            // Suggestions from the check term titles appear after the first typed character.
            edit_title.setThreshold(1);
            edit_title.setTextColor(ContextCompat.getColor(this,R.color.default_label));
            edit_title.setAdapter(checkTermAdapter);

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = edit_title.getText().toString();
                    // A blank title only shows a toast and leaves the dialog open for another try.
                    if (title.trim().isEmpty()) {
                        Toast.makeText(ObservationListActivity.this, "Please enter title! ", Toast.LENGTH_SHORT).show();
                    } else {
                        if(auditLineItem != null) {
                            auditLineItem.set_checkTitle(title);
                            long updatedRows = databaseHandler.updateAuditLineItem(auditLineItem);
                            // The list is rebuilt only when the update changed a row; the dialog
                            // closes either way.
                            if (updatedRows > 0) {
                                showToast("Observation Title updated!");
                                display_observations();
                            }
                        } else {
                            // Returns 0 when there is no audit check or no existing line to copy
                            // from. In that case no toast shows and the dialog just closes.
                            if (createAuditLineItemWithoutTemplate(title) > 0) {
                                showToast("Observation captured!");
                                display_observations();
                            }
                        }
                        dialog.dismiss();
                    }
                }
            });

            // Only reachable in edit mode, since create mode hides this button.
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(auditLineItem != null) {
                        deleteAuditlineItem(auditLineItem);
                        display_observations();
                        dialog.dismiss();
                    }
                }
            });

            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.setContentView(dialogView);
            Window window = dialog.getWindow();

            dialog.setCancelable(true);

            // Asks for the keyboard as soon as the dialog appears, so the title can be typed at
            // once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(R.color.colorTint);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Files are deleted first because their paths come from the media rows; deleting the rows
     * first would lose the paths. Files that no longer exist are skipped. Then the media rows and
     * the line row are removed, each matched by the line guid.
     */
    private void deleteAuditlineItem(AuditLineItem auditLineItem) {
        try {
            List<MultiMedia> multiMediaList = databaseHandler.getMultimediaItems("", auditLineItem.get_auditLineGuid());
            if (multiMediaList != null && multiMediaList.size() > 0) {
                for (int i = 0; i < multiMediaList.size(); i++) {
                    MultiMedia curMultiMedia = multiMediaList.get(i);
                    //delete file from storage
                    File file = new File(curMultiMedia.get_filePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            databaseHandler.deleteMultimediaItems("", auditLineItem.get_auditLineGuid());
            databaseHandler.deleteAuditLineItem("", auditLineItem.get_auditLineGuid());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showToast(String message){
        try{
            Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared by display_observations and createAuditLineItemWithoutTemplate, each of which reloads
     * it from the database before use.
     */
    List<AuditLineItem> auditLineItemList = new ArrayList<>();
    /**
     * Filled from DataAccess in onCreate. Only its first entry is read, as the default condition
     * of new lines.
     */
    ArrayList<CheckCondition> checkConditionList = new ArrayList<>();
    ArrayList<String> checkTermTitleList = new ArrayList<>();

    /**
     * Creates a line for the current audit check, taking values from the first existing line, then
     * opens the capture screen for it. Returns the insert result, or 0 when there is no audit
     * check or no existing line. checkConditionList must hold at least one entry.
     */
    private long createAuditLineItemWithoutTemplate(String title){
        long insertedRow = 0;
        if(selectedAuditCheck != null) {
            try {
                auditLineItemList.removeAll(auditLineItemList);
                auditLineItemList.addAll(databaseHandler.getAuditLineItemList(selectedAuditCheck));
            }catch (Exception e){
                e.printStackTrace();
            }

            if(auditLineItemList != null && auditLineItemList.size() > 0) {

                AuditLineItem first_auditLineItem = auditLineItemList.get(0);
                // A random UUID gives the new line its own guid, which is also passed to the
                // capture screen.
                String auditLineGuid = UUID.randomUUID().toString();

                // The first existing line supplies its guid and check title. The first condition
                // supplies its text, colour code and Id. The current item count is also passed, so
                // 5 loaded lines pass 5.
                AuditLineItem auditLineItem = new AuditLineItem(1, title,
                        1, auditLineItemList.size(), "","", "",
                        "", 0, "", 0, selectedAuditCheck.get_auditGuid()
                        , auditLineGuid, "" + first_auditLineItem.get_auditLineGuid(),
                        0, 2, 0, true, 1.0,
                        "" + checkConditionList.get(0).CheckCondition1, "" + checkConditionList.get(0).ColourCode, null, null, null,
                        false, false, checkConditionList.get(0).Id, null, "" + first_auditLineItem.get_checkTitle());

                insertedRow = databaseHandler.createAuditLineItem(auditLineItem);

                // The capture screen opens only after a successful insert, with the same extras a
                // single tap uses.
                if (insertedRow > 0) {
                    startActivity(new Intent(ObservationListActivity.this, CaptureObservationActivity.class)
                            .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                            .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid())
                            .putExtra("selected_auditline_guid",auditLineItem.get_auditLineGuid()));
                }
            }
        }

        return insertedRow;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, closes the handler, and drops the lists
        // and the adapter.
        super.onDestroy();

        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            inflater = null;
            dataAccess = null;
            databaseHandler.close();
            databaseHandler = null;

            observations_container.removeAllViews();
            selectedAuditCheck = null;

            auditLineItemList = null;
            checkConditionList = null;
            checkTermTitleList = null;
            checkTermAdapter = null;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the observation_updated action is registered in onCreate, so it is the one case
     * handled.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "observation_updated":
                    display_observations();
                    break;
            }
        }
    };
}
