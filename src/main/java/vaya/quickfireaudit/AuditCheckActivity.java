/*
 * Empty AppCompatActivity with no members; all behavior comes from the superclass.
 */
package vaya.quickfireaudit;

import android.support.v7.app.AppCompatActivity;

public class AuditCheckActivity extends AppCompatActivity {

}
