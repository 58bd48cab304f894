/*
 * Edits the measurement fields of one audit check. onCreate reads the audit guid from the intent
 * extras, loads the record through DatabaseHandler, and fills eight numeric text fields and a
 * construction-type spinner from it. There is no save button: onStop reads every field back,
 * converts the text to numbers and writes the whole record with updateQuickAudit, so edits are
 * stored each time the screen stops. Zero values show as empty fields and empty fields store as
 * zero, so the two conversions round-trip. onDestroy closes the database handler, which in the
 * normal lifecycle happens after onStop has saved.
 */
package vaya.quickfireaudit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MeasurementActivity extends AppCompatActivity {
    /**
     * Defaults to empty so that, when no extra is passed, the isEmpty check in onCreate skips the
     * database lookup and selectedAuditCheck stays null.
     */
    String selected_audit_guid = "";
    DataAccess dataAccess;
    DatabaseHandler databaseHandler;
    /**
     * Loaded once in onCreate and changed in place by onStop before being written back; null when
     * no guid was given or no record matched.
     */
    AuditCheck selectedAuditCheck;

    EditText no_of_floor_text ,floor_area_in_sq_mtr_text,covered_area_in_sq_mtr_text,no_of_people_text,height_in_mtrs_text,no_of_rooms_text;
    EditText plot_area_in_sq_mtr_text,no_of_families_living_text;
    AppCompatSpinner construction_type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Measurements");

        dataAccess = DataAccess.getInstace(this);
        databaseHandler = DatabaseHandler.getmInstance(this);

        no_of_floor_text = findViewById(R.id.no_of_floor_text);
        floor_area_in_sq_mtr_text = findViewById(R.id.floor_area_in_sq_mtr_text);
        covered_area_in_sq_mtr_text = findViewById(R.id.covered_area_in_sq_mtr_text);
        no_of_people_text = findViewById(R.id.no_of_people_text);
        height_in_mtrs_text = findViewById(R.id.height_in_mtrs_text);
        no_of_rooms_text = findViewById(R.id.no_of_rooms_text);

        plot_area_in_sq_mtr_text = findViewById(R.id.plot_area_in_sq_mtr_text);
        no_of_families_living_text = findViewById(R.id.no_of_families_living_text);

        construction_type = findViewById(R.id.construction_type);
        // Selection changes are not tracked here; onStop reads the spinner position directly.
        construction_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> construction_types = new ArrayList<>();
        // Position 0 is a placeholder, and onStop stores an empty string for it, so the real types
        // sit at positions 1 to 4.
        construction_types.add("- select -");
        construction_types.add("Type 1");
        construction_types.add("Type 2");
        construction_types.add("Type 3");
        construction_types.add("Type 4");
        ArrayAdapter construction_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, construction_types);
        construction_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        construction_type.setAdapter(construction_adapter);

        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().containsKey("selected_audit_guid")){
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
        }

        if(!selected_audit_guid.isEmpty())
            selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);

        if(selectedAuditCheck != null) {

            // Only a non-blank stored type moves the spinner. getPosition finds the trimmed text
            // among the list entries, so a stored "Type 3" selects position 3 and a blank value
            // leaves the placeholder.
            if(!selectedAuditCheck.getContructionType().trim().isEmpty())
                construction_type.setSelection(construction_adapter.getPosition(selectedAuditCheck.getContructionType().trim()));

            // Each getter result goes through the getStringValue overload that matches its type,
            // so 0 shows as an empty field rather than "0".
            no_of_floor_text.setText(getStringValue(selectedAuditCheck.getNooffloor()));
            floor_area_in_sq_mtr_text.setText(getStringValue(selectedAuditCheck.getFloorArea()));
            covered_area_in_sq_mtr_text.setText(getStringValue(selectedAuditCheck.getCoveredArea()));
            no_of_people_text.setText(getStringValue(selectedAuditCheck.getNoofpeople()));
            height_in_mtrs_text.setText(getStringValue(selectedAuditCheck.getHeight()));
            no_of_rooms_text.setText(getStringValue(selectedAuditCheck.getRooms()));

            plot_area_in_sq_mtr_text.setText(getStringValue(selectedAuditCheck.getPlotArea()));
            no_of_families_living_text.setText(getStringValue(selectedAuditCheck.getFamiliesLiving()));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Returns true without inflating a menu, so the toolbar carries no menu items and only the
     * home button below is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{

            // If no record was loaded, this first call throws, and the catch below skips the whole
            // save, so nothing is written.
            selectedAuditCheck.setNooffloor(getIntValue(no_of_floor_text.getText().toString()));
            selectedAuditCheck.setFloorArea(getfloatValue(floor_area_in_sq_mtr_text.getText().toString()));
            selectedAuditCheck.setCoveredArea(getfloatValue(covered_area_in_sq_mtr_text.getText().toString()));
            selectedAuditCheck.setNoofpeople(getfloatValue(no_of_people_text.getText().toString()));
            selectedAuditCheck.setHeight(getfloatValue(height_in_mtrs_text.getText().toString()));
            selectedAuditCheck.setRooms(getfloatValue(no_of_rooms_text.getText().toString()));
            selectedAuditCheck.setPlotArea(getfloatValue(plot_area_in_sq_mtr_text.getText().toString()));
            selectedAuditCheck.setFamiliesLiving(getfloatValue(no_of_families_living_text.getText().toString()));

            // Example: position 2 stores "Type 2". Position 0, the placeholder, stores "", so a
            // later load leaves the spinner unset.
            if(construction_type.getSelectedItemPosition() > 0) {
                Log.d(TAG, "onStop: "+construction_type.getSelectedItem().toString());
                selectedAuditCheck.setContructionType(construction_type.getSelectedItem().toString());
            }else {
                selectedAuditCheck.setContructionType("");
            }

            // Writes the whole record at once, including fields the user did not touch, which keep
            // the values loaded in onCreate.
            databaseHandler.updateQuickAudit(selectedAuditCheck);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for blank text and for text Integer.parseInt rejects, such as "2.5", after
     * printing the stack trace; "3" gives 3.
     */
    private int getIntValue(String value){
        int result = 0;
        if(!value.trim().isEmpty()) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Non-positive values map to "", so both 0 and -1 show an empty field, while 12.5f becomes
     * "12.5".
     */
    private String getStringValue(float value){
        String result = "";
        if(value > 0) {
            try {
                result = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String getStringValue(int value){
        String result = "";
        if(value > 0) {
            try {
                result = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Works like getIntValue but for decimals: blank or unparseable text becomes 0, and "4.75"
     * becomes 4.75f. A value saved as 0 reloads as an empty field through getStringValue.
     */
    private float getfloatValue(String value){
        float result = 0;

        if(!value.trim().isEmpty()) {
            try {
                result = Float.parseFloat(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static final String TAG = "MeasurementActivity";
    @Override
    protected void onDestroy() {
        // In the normal lifecycle this runs after onStop, so the save has already used the handler
        // before it is closed here.
        super.onDestroy();

        try{
            dataAccess = null;
            databaseHandler.close();
            databaseHandler = null;
            construction_type.removeAllViews();
            selected_audit_guid = "";
            selectedAuditCheck = null;

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
