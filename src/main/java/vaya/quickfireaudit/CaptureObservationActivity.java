/*
 * Edits one audit line item: onCreate loads the audit check and line item by the GUIDs in the
 * intent, then fills the text fields, the critical switch, the acceptable radio group and a
 * colour-coded condition spinner. onStop writes the edits back and broadcasts
 * "observation_updated" when the update affects rows. The camera menu item creates a timestamped
 * file in a folder named by the audit GUID and passes its FileProvider URI to a camera app. On
 * success it records a multimedia row, opens the gallery and recompresses the photo in the
 * background. The file fields set by createImageFile survive recreation through the saved instance
 * state.
 */
package vaya.quickfireaudit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CaptureObservationActivity extends AppCompatActivity {

    /**
     * Log tag used by the compression task's debug lines.
     */
    private static final String TAG = "captureObservation";
    EditText observation_edit_text, action_required_text;
    TextView critical_label;
    SwitchCompat priority_switch;
    RadioGroup acceptable_radio_group;
    AppCompatRadioButton radio_yes, radio_no, radio_not_available;
    AppCompatSpinner check_condition_spinner;
    /**
     * Spinner adapter that reads checkConditionList directly, so each spinner position is an index
     * into that list.
     */
    CustomAdapter adapter;

    DatabaseHandler databaseHandler;
    DataAccess dataAccess;
    String audit_short_code, auditGuid, selected_audit_guid = "", selected_auditline_guid;
    /**
     * Backs the condition spinner. onCreate replaces it with the list from DataAccess, and onStop
     * indexes it by the spinner's selected position.
     */
    ArrayList<CheckCondition> checkConditionList = new ArrayList<>();
    LayoutInflater inflater;
    AuditCheck selectedAuditCheck;
    AuditLineItem selectedAuditLineItem;
    /**
     * Photo record built in prepareMultimediaItem after a successful capture.
     */
    MultiMedia selectedMultiMedia;

    //CAMERA
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set by createImageFile before the camera starts and read back in prepareMultimediaItem: the
     * photo's absolute path, its file name (epoch millis plus "_.jpg") and its parent folder path.
     */
    String currentPhotoAbsoulutePath = "", imageFileName, imageLocalFilePath = "";
    /**
     * Root folder for captured photos; createImageFile adds a subfolder per audit, named by its
     * GUID.
     */
    File storageDir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_observation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("title");
        getSupportActionBar().setSubtitle("Sub title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dataAccess = DataAccess.getInstace(CaptureObservationActivity.this);
        databaseHandler = DatabaseHandler.getmInstance(CaptureObservationActivity.this);
        inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When DataAccess reports external storage as writable, photos go to the shared public
        // Pictures folder; otherwise they go to this app's own external Pictures folder.
        if (dataAccess.isExternalStorageWritable())
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        else
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        observation_edit_text = findViewById(R.id.observation_edit_text);
        critical_label = findViewById(R.id.critical_label);
        priority_switch = findViewById(R.id.priority_switch);
        acceptable_radio_group = findViewById(R.id.acceptable_radio_group);
        radio_yes = findViewById(R.id.radio_yes);
        radio_no = findViewById(R.id.radio_no);
        radio_not_available = findViewById(R.id.radio_not_available);
        check_condition_spinner = findViewById(R.id.check_condition_spinner);
        action_required_text = findViewById(R.id.action_required_text);


        // Each extra is read only if its key is present, so a missing key leaves the field at its
        // initial value: empty for selected_audit_guid, null for the others.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("audit_short_code")) {
                audit_short_code = getIntent().getExtras().getString("audit_short_code");
            }
            if (getIntent().getExtras().containsKey("auditGuid")) {
                auditGuid = getIntent().getExtras().getString("auditGuid");
            }
            if (getIntent().getExtras().containsKey("selected_audit_guid")) {
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
            if (getIntent().getExtras().containsKey("selected_auditline_guid")) {
                selected_auditline_guid = getIntent().getExtras().getString("selected_auditline_guid");
            }
        }

        // The capture's file fields come back when the screen is recreated during a capture.
        if (savedInstanceState != null) {
            // imageFileName has no default here, so it is null if it was never saved, while the
            // two paths fall back to empty strings.
            imageFileName = savedInstanceState.getString("imageFileName");
            currentPhotoAbsoulutePath = savedInstanceState.getString("currentPhotoAbsoulutePath", "");
            imageLocalFilePath = savedInstanceState.getString("imageLocalFilePath", "");
        }

        // onCreate requires a line item for selected_auditline_guid, because its fields are read
        // below without a check.
        selectedAuditCheck = databaseHandler.getAuditCheck(selected_audit_guid);
        selectedAuditLineItem = databaseHandler.getAuditLineItem(selected_auditline_guid);
        checkConditionList = dataAccess.getCheckConditionList();

        // The title and subtitle are replaced only when their records are found.
        if (selectedAuditLineItem != null)
            getSupportActionBar().setTitle(selectedAuditLineItem.get_checkTitle());

        if (selectedAuditCheck != null)
            getSupportActionBar().setSubtitle(selectedAuditCheck.get_formTitle() + " / " + selectedAuditCheck.get_clientName());

        String observationText = selectedAuditLineItem.get_observationText();
        // Replace any {...} blocks in the stored text with line breaks
        if (!observationText.trim().isEmpty() && observationText.contains("{"))
            observationText = observationText.replaceAll("\\{.*?\\}", "\n");



        observation_edit_text.setText(observationText);
        action_required_text.setText(selectedAuditLineItem.get_actionRequired());

        // Any positive stored value shows as Critical, but onStop writes back only 1 or 0 from the
        // switch.
        if (selectedAuditLineItem.get_criticalNonCritical() > 0) {
            critical_label.setText("(Critical)");
            priority_switch.setChecked(true);
        } else {
            critical_label.setText("(Normal)");
            priority_switch.setChecked(false);
        }

        // Keeps the label in step with the switch; the stored value changes only in onStop.
        priority_switch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    critical_label.setText("(Critical)");
                } else {
                    critical_label.setText("(Normal)");
                }
            }
        });

        acceptable_radio_group = findViewById(R.id.acceptable_radio_group);
        radio_yes = findViewById(R.id.radio_yes);
        radio_no = findViewById(R.id.radio_no);
        radio_not_available = findViewById(R.id.radio_not_available);

        // Stored code 1 means yes, 0 no and 2 not available, matching what onStop writes. Any
        // other value leaves no button checked.
        switch (selectedAuditLineItem.get_yesnoundecided()) {
            case 0:
                radio_no.setChecked(true);
                break;
            case 1:
                radio_yes.setChecked(true);
                break;
            case 2:
                radio_not_available.setChecked(true);
                break;
        }
        //Check Condition
        adapter = new CustomAdapter();
        check_condition_spinner.setAdapter(adapter);

        // Selects the row whose condition Id equals the item's stored id. With duplicate ids the
        // last match wins, and with no match the spinner keeps its default first row.
        try {
            if (checkConditionList.size() > 0)
                for (int i = 0; i < checkConditionList.size(); i++) {
                    if (selectedAuditLineItem.get_checkconditionId() == checkConditionList.get(i).getId())
                        check_condition_spinner.setSelection(i);
                }
        } catch (Exception e) {
            // If matching throws, the fallback treats the stored id as one-based, so id 3 selects
            // position 2.
            e.printStackTrace();
            if (selectedAuditLineItem != null)
                check_condition_spinner.setSelection(selectedAuditLineItem.get_checkconditionId() - 1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture_observation_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itmGallery = menu.findItem(R.id.menu_gallery);
        // The gallery icon is tinted yellow when this line item has multimedia rows and white
        // otherwise. onResume invalidates the menu so the tint refreshes after the camera or
        // gallery returns.
        if (databaseHandler.hasMultimediaItems("", selected_auditline_guid) > 0) {
            itmGallery.getIcon().setColorFilter(ContextCompat.getColor(CaptureObservationActivity.this, R.color.color_yellow), PorterDuff.Mode.MULTIPLY);
        } else {
            itmGallery.getIcon().setColorFilter(ContextCompat.getColor(CaptureObservationActivity.this, R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finishing this screen runs onStop, which saves the edits.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_gallery) {
            // The gallery is keyed by the loaded records' own short code and GUIDs, not by the
            // intent extras.
            startActivity(new Intent(CaptureObservationActivity.this, GalleryPage.class)
                    .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                    .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid())
                    .putExtra("selected_auditline_guid", selectedAuditLineItem.get_auditLineGuid())
            );
        }

        // Any existing edits are saved by onStop when the camera app takes over the screen.
        if (item.getItemId() == R.id.menu_camera) {
            dispatchTakePictureIntent();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every stop, including when the camera or gallery opens, so edits are saved before
     * leaving. Any exception skips the database write. With an empty condition list the spinner
     * position is -1, and the item's condition fields are left as they are.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            selectedAuditLineItem.set_observationText(observation_edit_text.getText().toString());
            selectedAuditLineItem.set_actionRequired(action_required_text.getText().toString());
            selectedAuditLineItem.set_criticalNonCritical(priority_switch.isChecked() ? 1 : 0);
            if (check_condition_spinner.getSelectedItemPosition() >= 0) {
                // Positions map straight to list indexes because the adapter serves
                // checkConditionList in order.
                CheckCondition checkCondition = checkConditionList.get(check_condition_spinner.getSelectedItemPosition());
                selectedAuditLineItem.set_colourCode(checkCondition.ColourCode);
                selectedAuditLineItem.set_condition(checkCondition.CheckCondition1);
                selectedAuditLineItem.set_weight(checkCondition.getCheckWeight());
                selectedAuditLineItem.set_score(checkCondition.getScore());
                selectedAuditLineItem.set_checkconditionId(checkCondition.Id);
                Log.d("UPDATE_CHECK_CONDITION", "update_check: " + checkCondition.CheckCondition1 + " ID " + checkCondition.Id);
            }
            // Not available stores 2 and leaves the acceptable flag as it was. With no button
            // checked, neither value changes.
            switch (acceptable_radio_group.getCheckedRadioButtonId()) {
                case R.id.radio_yes:
                    selectedAuditLineItem.set_yesnoundecided(1);
                    selectedAuditLineItem.set_acceptable(true);
                    break;
                case R.id.radio_no:
                    selectedAuditLineItem.set_yesnoundecided(0);
                    selectedAuditLineItem.set_acceptable(false);
                    break;
                case R.id.radio_not_available:
                    selectedAuditLineItem.set_yesnoundecided(2);
                    break;
            }

            // The broadcast is sent only when the update reports at least one row, so listeners in
            // this app can refresh.
            if (databaseHandler.updateAuditLineItem(selectedAuditLineItem) > 0) {
                LocalBroadcastManager.getInstance(CaptureObservationActivity.this).sendBroadcast(new Intent("observation_updated"));

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera only when some app resolves the capture intent and the target file was
     * created; any failure is only logged and no camera opens. Because the camera writes to the
     * URI given in EXTRA_OUTPUT, onActivityResult uses the saved path fields rather than the
     * result intent.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The authority has to match a FileProvider declared for this app; otherwise
                    // getUriForFile throws and the catch below skips the capture.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "vaya.quickfireaudit.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    // On KitKat only, each app that can handle the intent is granted read and
                    // write access to the URI explicitly, since the intent itself carries no grant
                    // flags.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        {
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds storageDir/<audit GUID>/<epoch millis>_.jpg, for example
     * Pictures/abc/1500000000000_.jpg, and creates the folder when needed. The name, folder and
     * absolute path are stored in fields for prepareMultimediaItem.
     */
    private File createImageFile() throws IOException {
        imageFileName = String.valueOf(System.currentTimeMillis()) + "_.jpg";
        imageLocalFilePath = storageDir + "/" + selected_audit_guid;
        File imageFolder = new File(storageDir, selected_audit_guid);

        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        File image = new File(imageFolder, imageFileName);
        currentPhotoAbsoulutePath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is recorded; a cancelled one leaves the path fields set but
        // writes no row.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                prepareMultimediaItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the photo using the fields left by createImageFile. They are kept in the saved
     * instance state, so they stay valid when this screen is recreated during the camera round
     * trip.
     */
    private void prepareMultimediaItem() {
        try {

            // Each photo gets a new random GUID.
            String mediaGuid = UUID.randomUUID().toString();
            // The line item's numeric id is passed as a string.
            selectedMultiMedia = new MultiMedia(1, mediaGuid, selected_audit_guid, selected_auditline_guid, "",
                    "image/jpeg", imageFileName, currentPhotoAbsoulutePath, imageLocalFilePath, String.valueOf(selectedAuditLineItem.get_auditLineId()));

            // The gallery opens and compression starts only after the row is saved; compression
            // then overwrites the same file in place.
            if (databaseHandler.createMultimediaItem(selectedMultiMedia) > 0) {
                startActivity(new Intent(CaptureObservationActivity.this, GalleryPage.class)
                        .putExtra("audit_short_code", selectedAuditCheck.getAuditShortCode())
                        .putExtra("selected_audit_guid", selectedAuditCheck.get_auditGuid())
                        .putExtra("selected_auditline_guid", selectedAuditLineItem.get_auditLineGuid())
                );
                // Re-encode the captured photo at lower quality in the background
                compressImageInBack(this, currentPhotoAbsoulutePath);
            } else
                Toast.makeText(CaptureObservationActivity.this, "Error while capturing image!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFileName", imageFileName);
        outState.putString("currentPhotoAbsoulutePath", currentPhotoAbsoulutePath);
        outState.putString("imageLocalFilePath", imageLocalFilePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Causes onPrepareOptionsMenu to run again, so the gallery tint reflects any photos added
        // since the menu was last built.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            inflater = null;
            // Closes the handler obtained from getmInstance in onCreate.
            databaseHandler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the photo at full size, re-encodes it as JPEG at quality 50 into memory, then
     * overwrites the original file and asks the media scanner to index it. Because encoding
     * finishes before the output stream opens, a failed decode or encode leaves the original file
     * intact. A missing file is skipped silently.
     */
    public void compressImageInBack(final Context context, final String photoPath) {

        AsyncTask<Void, Void, Boolean> compressTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                File file = new File(photoPath);
                if (file.exists()) {
                    try {

                        Log.d(TAG, "doInBackground: compresss 1");
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            output.write(baos.toByteArray());
                            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
                        } finally {
                            output.close();
                        }
                        Log.d("TAG", "File Saved::--->" + file.getAbsolutePath());

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Log.d(TAG, "doInBackground: compresss 2");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
            }
        };
        compressTask.execute();
    }

    /**
     * Adapter over checkConditionList. Its positions match list indexes one to one, which the
     * selection in onCreate and the save in onStop rely on.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (checkConditionList != null)
                return checkConditionList.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the recycled view.
            view = inflater.inflate(R.layout.check_condition_row, null);
            try {
                LinearLayout check_condition_row_parent = view.findViewById(R.id.check_condition_row_parent);
                TextView title_txt = view.findViewById(R.id.check_conditon_txt);


                title_txt.setText(checkConditionList.get(position).CheckCondition1);
                // ColourCode must be a string that Color.parseColor accepts, such as "#FF0000".
                // Otherwise the exception is logged and the row keeps its layout background.
                check_condition_row_parent.setBackgroundColor(Color.parseColor(checkConditionList.get(position).ColourCode));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }


}
