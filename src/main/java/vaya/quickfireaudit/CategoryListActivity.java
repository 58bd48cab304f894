/*
 * Lists the distinct category titles of one audit's line items and opens ObservationListActivity
 * for the chosen one. onCreate loads the audit check by the GUID in the intent, then
 * display_category reads its line items and collects their titles in first-seen order. With two or
 * more titles it builds one clickable row per title. Otherwise it forwards straight to the
 * observation list with an empty category and finishes itself.
 */
package vaya.quickfireaudit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class CategoryListActivity extends AppCompatActivity {
    DatabaseHandler databaseHandler;
    DataAccess dataAccess;
    /**
     * selected_audit_guid starts empty; auditGuid is read only when audit_short_code is also
     * present.
     */
    String audit_short_code, auditGuid, selected_audit_guid = "";
    LayoutInflater inflater;
    List<AuditLineItem> auditLineItemList = new ArrayList<>();
    LinearLayout category_container;
    AuditCheck selectedAuditCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataAccess = DataAccess.getInstace(CategoryListActivity.this);
        databaseHandler = DatabaseHandler.getmInstance(CategoryListActivity.this);
        category_container = findViewById(R.id.category_container);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("audit_short_code")) {
                audit_short_code = getIntent().getExtras().getString("audit_short_code");
                auditGuid = getIntent().getExtras().getString("auditGuid");
            }
            if (getIntent().getExtras().containsKey("selected_audit_guid")) {
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
        }

        // Null when no row matches, in which case the title is left unset.
        selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);

        if (selectedAuditCheck != null) {
            getSupportActionBar().setTitle(selectedAuditCheck.get_formTitle() + " / " + selectedAuditCheck.get_clientName());
        }
        display_category();
    }

    /**
     * Rebuilds the container from scratch, so calling this again does not duplicate rows.
     */
    private void display_category(){
        try{
            category_container.removeAllViews();
            category_container.requestLayout();

            try {
                // Clearing and refilling keeps the same list object. If the load throws, the list
                // stays empty and the single-category branch below runs.
                auditLineItemList.removeAll(auditLineItemList);
                auditLineItemList.addAll(databaseHandler.getAuditLineItemList(selectedAuditCheck));
            } catch (Exception e) {
                e.printStackTrace();

            }

            // LinkedHashSet drops duplicates but keeps first-seen order, so titles A, B, A give
            // two rows, A then B.
            HashSet<String> catlist = new LinkedHashSet<>();
            for (int i = 0; i < auditLineItemList.size(); i++) {
                catlist.add(auditLineItemList.get(i).getCategoryTitle());
            }
            // Only two or more distinct titles get a chooser. Zero or one goes straight to the
            // observation list with an empty category.
            if(catlist.size()>1){
                ArrayList<String> cat_title_list =new ArrayList<>(catlist);

                for (int i = 0; i < cat_title_list.size(); i++) {
                    RelativeLayout category_row = (RelativeLayout) inflater.inflate(R.layout.category_row, null);
                    TextView category_title_txt = category_row.findViewById(R.id.category_title_txt);
                    category_title_txt.setText(cat_title_list.get(i));

                    //SET CLICK
                    final int finalI = i;
                    category_row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CategoryListActivity.this, ObservationListActivity.class)
                                    .putExtra("audit_short_code",selectedAuditCheck.getAuditShortCode())
                                    .putExtra("selected_audit_guid",selectedAuditCheck.get_auditGuid())
                                    .putExtra("selected_category",cat_title_list.get(finalI).toString())
                            );
                        }
                    });
                    category_container.addView(category_row);
                }
                category_container.requestLayout();

            }
            else{
                startActivity(new Intent(CategoryListActivity.this, ObservationListActivity.class)
                        .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                        .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid())
                        .putExtra("selected_category", ""));
                // Finishing removes this screen, so going back from the observation list does not
                // return to an empty chooser.
                finish();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
