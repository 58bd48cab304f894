/*
 * Builds the About screen: the toolbar becomes the action bar with an up arrow, and six text views
 * are each filled with a fixed label followed by a value from Constants. Tapping the up arrow
 * closes the screen.
 */
package vaya.quickfireaudit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the developer's and the website's links kept in Constants; each opens in the browser or
 * the mail app.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup here returns null.
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // title and arrow calls depend on the line above.
        getSupportActionBar().setTitle(R.string.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((TextView) findViewById(R.id.about_developer)).setText("Developer: " + Constants.Vaya_Infotech);
        ((TextView) findViewById(R.id.about_website)).setText("Website: " + Constants.Website);
        ((TextView) findViewById(R.id.about_email)).setText("E-mail: " + Constants.Email);
        ((TextView) findViewById(R.id.about_privacy)).setText("Privacy Policy: " + Constants.Privacy_Policy);
        ((TextView) findViewById(R.id.about_data_usage)).setText("Data Usage Policy: " + Constants.Data_Usage_Policy);
        ((TextView) findViewById(R.id.about_terms)).setText("Terms and Conditions: " + Constants.Terms_and_Conditions);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id that the toolbar's up arrow reports when tapped.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // finish only queues the close, so the item still goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
