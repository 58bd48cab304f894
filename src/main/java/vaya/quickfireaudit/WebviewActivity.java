/*
 * Loads one PDF URL into a WebView, built from the base URL in Constants, the audit guid and the
 * file name passed as extras; the file name is also the toolbar title. The up arrow closes the
 * screen.
 */
package vaya.quickfireaudit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the uploaded audit's PDF, at base_pdf_url + guid + "/" + pdf_name from the extras.
 */
public class WebviewActivity extends AppCompatActivity {
    WebView pdf_webview;
    /**
     * Both default to empty; with neither extra the URL is the base followed by "/".
     */
    String selected_audit_guid = "", pdf_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("selected_audit_guid")) {
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
            if (getIntent().getExtras().containsKey("pdf_name")) {
                pdf_name = getIntent().getExtras().getString("pdf_name");
            }
        }
        // Set after the extras are read so that the title is the file name, which may be empty.
        getSupportActionBar().setTitle(pdf_name);

        pdf_webview = (WebView) findViewById(R.id.pdf_webview);
        pdf_webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page loads and redirects inside this WebView instead of
        // passing them to another app.
        pdf_webview.setWebViewClient(new WebViewClient());
        // E.g. guid "g1" and name "r.pdf" give base + "g1/r.pdf".
        pdf_webview.loadUrl(Constants.base_pdf_url + selected_audit_guid + "/" + pdf_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
