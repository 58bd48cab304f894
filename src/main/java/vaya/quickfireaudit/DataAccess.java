/*
 * Fetches templates, check conditions, check terms and client records from URLs in Constants and
 * stores them: templates go to a file, the rest go through DatabaseHandler, and results are
 * announced with local broadcasts. Callers first obtain the shared instance through getInstace,
 * which stores the context and device ID that later requests, file paths and broadcasts rely on.
 * synchMissingCoreData starts only the downloads whose local copy is empty. Finished audits are
 * sent in pieces: zip packs files on a background task and broadcasts when it ends,
 * upload_zip_on_server sends the archive and records its size, and uploadAuditCheck posts the
 * audit JSON and reports that recorded size. A fixed fire-occupancy classification is also built
 * in memory.
 */
package vaya.quickfireaudit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is created only through the private constructor via getInstace, and none of its
 * methods use the Activity base.
 */
public class DataAccess extends Activity {
    private static DataAccess dataAccess;
    /**
     * This field is static so that zip, a static method, can broadcast. Only the constructor sets
     * it, so zip needs getInstace to have run at least once.
     */
    static Context mContext;
    private static String TAG = "DataAccess";
    /**
     * Sets the chunk size for zip's reads and its BufferedInputStream: 6 * 1024 = 6144 bytes.
     */
    private static int BUFFER_SIZE = 6 * 1024;
    /**
     * getCheckConditionList refills this same object on each call, so every caller holds a
     * reference to one list whose contents change.
     */
    ArrayList<CheckCondition> checkConditionList = new ArrayList<>();
    /**
     * Holds the raw array from the latest successful check-condition download. It lives in memory
     * only and stays empty until such a download.
     */
    JSONArray check_condition_json_arr=new JSONArray();
    DatabaseHandler databaseHandler;
    /**
     * Holds the byte size of the last archive passed to upload_zip_on_server. The upload
     * broadcasts of both this method and uploadAuditCheck report it, and it is 0 until the first
     * zip upload.
     */
    int zip_file_length = 0;
    /**
     * Points to the app-specific Downloads directory that holds templates.nit. getExternalFilesDir
     * can return null when shared storage is unavailable.
     */
    File storageDir ;
    /**
     * Holds the device's Android ID, which the device-specific URLs put in place of the VAYA
     * token.
     */
    String device_id = "";

    /**
     * Runs once per process through getInstace. The context given here is kept for broadcasts and
     * file paths. The storage directory, database handler and device ID are resolved now, so later
     * methods use them without further lookups.
     */
    private DataAccess(Context context) {
        mContext = context;
        storageDir = mContext.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS);
        databaseHandler = DatabaseHandler.getmInstance(context);
        device_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Creates the instance on the first call. Later calls ignore their context argument and return
     * that same object.
     */
    public static DataAccess getInstace(Context context) {
        if (dataAccess == null) {
            dataAccess = new DataAccess(context);
        }
        return dataAccess;
    }
    /**
     * Fetches this device's template array and overwrites templates.nit with its text, which
     * getTemplatesFromCache later parses. A failed request is ignored, so any earlier cached file
     * stays in place. No broadcast is sent either way.
     */
    public void download_templates() {
        final File myFile=new File(storageDir,"templates.nit");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, Constants.get_quick_checks_template.replace("VAYA", device_id), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {

                        if (response instanceof JSONArray) {
                            writeToFile(myFile, response.toString());
                        }
                        Log.d(TAG, "onResponse: " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest, "getRequest");
    }

    /**
     * Reads back the file written by download_templates. When that file is missing or unreadable,
     * getContentFromFile returns an empty string, new JSONArray("") throws, and the catch returns
     * the empty array. That empty result is what makes synchMissingCoreData request a fresh
     * download.
     */
    public JSONArray getTemplatesFromCache() {
        JSONArray jsonArray=new JSONArray();
        try {
            String filename=storageDir+"/templates.nit";
            File myFile=new File(filename);
            String fileString=getContentFromFile(myFile);
            jsonArray=new JSONArray(fileString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Replaces the CheckCondition table with the server's list. This is the only download whose
     * URL gets no device ID. check_conditions_downloaded is broadcast on success, after a parse
     * error and on request failure alike, so listeners learn that the attempt ended but not
     * whether it worked.
     */
    public void download_check_condition() {

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, Constants.checkConditionUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (response instanceof JSONArray) {
                            try {
                                if (response instanceof JSONArray) {
                                    // The array is stored before the table is cleared, so
                                    // get_downloaded_check_conditions returns the new array even
                                    // if an insert later fails.
                                    check_condition_json_arr=response;
                                    // Clearing happens before any entry is parsed. An empty array,
                                    // or a malformed entry that throws, therefore leaves the table
                                    // holding only the rows inserted so far, possibly none.
                                    databaseHandler.trunCheckCondition();
                                    databaseHandler.updateSeq("CheckCondition");
                                    for (int i = 0; i < check_condition_json_arr.length(); i++) {
                                        JSONObject jsonObject = check_condition_json_arr.getJSONObject(i);
                                        CheckCondition checkCondition = new CheckCondition(jsonObject.getInt("Id"),
                                                jsonObject.getInt("Score"),
                                                jsonObject.getDouble("CheckWeight"),
                                                jsonObject.getString("CheckCondition1"),
                                                jsonObject.getString("ColourCode"),
                                                jsonObject.getBoolean("IsActive"));
                                        // Only a positive status is logged; any other value from
                                        // the insert passes without notice.
                                        long status = databaseHandler.insertCheckCondition(checkCondition);
                                        if (status > 0) {
                                            Log.d(TAG, "onResponse: " + status);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_conditions_downloaded"));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_conditions_downloaded"));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest, "getRequest");
    }


    /**
     * Refreshes this device's CheckTerm table. check_terms_downloaded is broadcast only after a
     * reply was processed without an exception. A network failure or a parse error sends nothing,
     * and any single attempt gives up after one try, as the retry policy below sets.
     */
    public void download_check_terms() {
        String url = Constants.getCheckTerms.replace("VAYA", device_id);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            if (response instanceof JSONArray) {

                                // Truncation happens only after a non-empty reply, so the previous
                                // terms survive when the server returns an empty array, and the
                                // broadcast still goes out.
                                if (response.length() > 0) {
                                    databaseHandler.trunCheckTerm();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // A null GroupId or ParentId becomes 0. The other fields
                                        // must be present; otherwise the getter throws, the loop
                                        // stops with the earlier rows already inserted, and no
                                        // broadcast is sent.
                                        CheckTerm checkTerm = new CheckTerm(1, jsonObject.getBoolean("IsActive"),
                                                jsonObject.getString("LangCode"),
                                                (jsonObject.isNull("GroupId"))?0:jsonObject.getInt("GroupId"),
                                                jsonObject.getString("TermText"),
                                                jsonObject.getString("TermType"),
                                                (jsonObject.isNull("ParentId"))?0:jsonObject.getInt("ParentId"),
                                                0,
                                                jsonObject.getInt("DisplayOrder"),
                                                jsonObject.getBoolean("IsVerified"));
                                        long status = databaseHandler.insertCheckTerm(checkTerm);
                                        Log.d(TAG, "onResponse: status " + status);
                                    }
                                }
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_terms_downloaded"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
            }
        });
 
        // One attempt, which times out after 16 seconds; a failure goes to the error listener.
        // uploadAuditCheck uses the same policy.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 16000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest, "getRequest");
    }

    /**
     * Clears and refills checkConditionList from the database instead of returning a new list, so
     * holders of the old reference see the fresh rows. removeAll with the list itself as argument
     * empties it.
     */
    public ArrayList<CheckCondition> getCheckConditionList() {
        checkConditionList.removeAll(checkConditionList);
        checkConditionList.addAll(databaseHandler.getCheckCondition());
        return checkConditionList;
    }
    /**
     * Returns the in-memory array from the latest download, not the database rows. In a new
     * process it stays empty until download_check_condition succeeds again.
     */
    public JSONArray get_downloaded_check_conditions() {
        return  check_condition_json_arr;
    }

    /**
     * Refreshes this device's ClientMaster table. An empty reply keeps the existing clients. No
     * broadcast is sent on success or on failure, so callers see the result only by reading the
     * database later.
     */
    public void download_client_master() {
        String url = Constants.clientUrl.replace("VAYA", device_id);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            if (response instanceof JSONArray) {
                                if (response.length() > 0) {
                                    databaseHandler.trunClientMaster();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        ClientMaster clientMaster = new ClientMaster(1, jsonObject.getInt("ClientId"),
                                                jsonObject.getString("ClientName"),

                                                jsonObject.getString("ClientAddress"),
                                                jsonObject.getBoolean("IsActive"),
                                                0);
                                        long status = databaseHandler.insertClientMasterItem(clientMaster);
                                        Log.d(TAG, "onResponse: status " + status);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest, "getRequest");
    }

    /**
     * Builds the fixed occupancy classification in memory. It holds nine groups with ids 1 to 9,
     * each with 0 as its fourth argument and a zone string. Each group holds its subdivisions,
     * which carry id 0 and 1 as the fourth argument. The group codes skip the letter I. A new tree
     * is built on every call, so callers may change it without affecting others.
     */
    public List<FireGroup> get_fire_groups() {
        List<FireGroup> groups = new ArrayList<>();
        groups.add(new FireGroup("A", 1, "Group A Residential", 0, "Fire Zone No. 1",
                getFireSubGroupA()));
        groups.add(new FireGroup("B", 2, "Group B Educational", 0, "Fire Zone No. 1",
                getFireSubGroupB()));
        groups.add(new FireGroup("C", 3, "Group C Institutional", 0, "Fire Zone No. 1",
                getFireSubGroupC()));
        groups.add(new FireGroup("D", 4, "Group D Assembly", 0, "Fire Zone No. 1",
                getFireSubGroupD()));
        groups.add(new FireGroup("E", 5, "Group E Business", 0, "Fire Zone No. 1",
                getFireSubGroupE()));
        groups.add(new FireGroup("F", 6, "Group F Mercantile", 0, "Fire Zone No. 1",
                getFireSubGroupF()));
        groups.add(new FireGroup("G", 7, "Group G Industrial", 0, "Fire Zone No. 1",
                getFireSubGroupG()));
        groups.add(new FireGroup("H", 8, "Group H Storage", 0, "Fire Zone No. 1",
                getFireSubGroupH()));
        groups.add(new FireGroup("J", 9, "Group J Hazardous", 0, "Fire Zone No. 1",
                getFireSubGroupJ()));
        return groups;
    }

    /**
     * Subdivisions use their own number as the code, an empty zone string and an empty child list,
     * so the tree is two levels deep.
     */
    private List<FireGroup> getFireSubGroupA() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision A-1 Lodging or Rooming houses", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision A-2 One or two-family private dwellings", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision A-3 Dormitories", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("4", 0, "Subdivision A-4 Apartment houses (flats)", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("5", 0, "Subdivision A-5 Hotels", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("6", 0, "Subdivision A-6 Hotels (Starred)", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    private List<FireGroup> getFireSubGroupB() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision B-1: Schools up to senior secondary level", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision B-2: All other/training institutions", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    private List<FireGroup> getFireSubGroupC() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision C-1 Hospitals and Sanatoria", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision C-2 Custodial institutions", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision C-3 Penal and Mental institutions", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    private List<FireGroup> getFireSubGroupD() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision D-1: Buildings having a theatrical or motion picture or any other stage and fixed seats for over 1000 persons.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision D-2: Buildings having theatrical or motion picture or any other stage and fixed seats up-to 1000 persons.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision D-3: Buildings without a permanent stage having accommodation for 300 or more persons but no permanent seating arrangement.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("4", 0, "Subdivision D-4: Buildings without a permanent stage having accommodation for less than 300 persons with no permanent seating arrangement.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("5", 0, "Subdivision D5: All other structures including temporary structures designed for assembly of people not covered by sub divisions D1 to D4, at ground level.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("6", 0, "Subdivision D-6: Buildings having mixed occupancies providing facilities such as shopping, cinema theatres, and restaurants.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("7", 0, "Subdivision D-7: All other structures, elevated or underground, for assembly of people not covered by subdivisions D-1 to D-6.", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    /**
     * Every E subdivision names its own zone. E-2 to E-5 name a different zone from the one stored
     * on group E.
     */
    private List<FireGroup> getFireSubGroupE() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision E-1: Offices, banks, professional establishments like offices of architects, engineers, doctors, lawyers and police stations;", 1, "Fire Zone No. 1", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision E-2: Laboratories, research establishments, libraries and test houses;", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision E-3: Computer installational", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("4", 0, "Subdivision E-4: Telephone exchanges", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("5", 0, "Subdivision E-5: Broadcasting stations and T.V stations", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        return subCategories;
    }

    private List<FireGroup> getFireSubGroupF() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision F-1: Shops, stores, departmental stores, markets, with area up to 500 m2;", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision F-2: Shops, stores, departmental stores, markets, with area more than 500 m2.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision F-3: Underground shopping centres. Storage and service facilities incidental to the sale of merchandise and located in the same building shall be included under this group.", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    /**
     * The G subdivisions also name their own zones: G-1 and G-2 name No. 2 and G-3 names No. 3,
     * while group G itself names No. 1.
     */
    private List<FireGroup> getFireSubGroupG() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("1", 0, "Subdivision G-1: Buildings used for low hazard industries.", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("2", 0, "Subdivision G-2: Buildings used for moderate hazard industries.", 1, "Fire Zone No. 2", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("3", 0, "Subdivision G-3: Building used for high hazard industries.", 1, "Fire Zone No. 3", new ArrayList<FireGroup>()));
        return subCategories;
    }

    /**
     * Storage subdivisions have empty codes, so only their text or their position in the list
     * tells them apart.
     */
    private List<FireGroup> getFireSubGroupH() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("", 0, "Warehouse", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Cold Storage", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Freight Depot", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Transit Shed", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Truck and Marine Terminal", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Garage", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Hangar", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Grain Elevator", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "Barn or Stable", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    /**
     * As with group H, these entries have empty codes, and their lettered labels appear only
     * inside the text.
     */
    private List<FireGroup> getFireSubGroupJ() {
        List<FireGroup> subCategories = new ArrayList<>();
        subCategories.add(new FireGroup("", 0, "(a) Storage under pressure of more than 0.1 N/mm2 and in quantities exceeding 70m3, of acetylene, hydrogen, illuminating and natural gases, ammonia, chlorine, phosgene, sulphur dioxide, carbon dioxide, methyloxide and all gases subject to explosion, fume or toxic hazard, cryogenic gases, etc.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "(b) Storage and handling of hazardous and highly flammable liquids, liquifiable gases like LPG, rocket propellants, etc.", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "(c) Storage and handling of hazardous and highly flammable or explosive materials, other than liquids", 1, "", new ArrayList<FireGroup>()));
        subCategories.add(new FireGroup("", 0, "(d) Manufacture of artificial flowers, synthetic leather, ammunition, explosives and fireworks.", 1, "", new ArrayList<FireGroup>()));
        return subCategories;
    }

    /**
     * Builds a random key of the given length from the 36 uppercase letters and digits. Each
     * random byte is made non-negative and taken modulo 36. For example, byte 40 gives index 4,
     * 'E', and byte -5 becomes 5, 'F'. Byte -128 stays -128 after negation, so Math.abs turns it
     * into 128, and 128 % 36 = 20, 'U'. A length of 0 returns an empty string.
     */
    public String GetUniqueKey(int length) {
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[length];
        random.nextBytes(bytes);
        char chars[] = allowedChars.toCharArray();
        StringBuilder sb = new StringBuilder(length);
        for (byte b : bytes) {
            if (b < 0) {
                b = (byte) (b * (-1));
            }
            // -128 cannot be negated within a byte, so take the absolute value as an int
            sb.append(chars[Math.abs(b) % chars.length]);
        }
        return sb.toString();
    }

    /**
     * Posts the audit JSON as a UTF-8 body to this device's upload URL. Any failure broadcasts
     * check_uploaded_failed without extras. Because of the retry policy below, a timeout after 16
     * seconds counts as a failure.
     */
    public void uploadAuditCheck(final JSONObject auditCheckJsonObj, final String selected_audit_guid) {
        String url = Constants.uploadAuditCheck.replace("VAYA", device_id);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("VOLLEY", response);
                // The server's reply text is passed on as pdf_name. file_size is zip_file_length
                // sent as an int, that is, whatever upload_zip_on_server recorded last.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_uploaded_success")
                        .putExtra("selected_audit_guid", selected_audit_guid)
                        .putExtra("pdf_name", response)
                        .putExtra("file_size", zip_file_length));
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());

                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_uploaded_failed"));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return super.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return auditCheckJsonObj.toString().getBytes("utf-8");
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", auditCheckJsonObj, "utf-8");
                    return null;
                }
            }

        };
        try {
            // getBody is evaluated once here for the log line, and Volley calls it again when
            // sending.
            Log.d(TAG, "upload_check: " + stringRequest.getBody() + stringRequest.getUrl());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 16000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        stringRequest.setShouldCache(false);
        // add it to the RequestQueue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "postRequest");


    }

    /**
     * Packs the given files into zipFileName on an AsyncTask and returns true at once, before any
     * byte is written. Completion is signalled by zip_created_sucess instead. doInBackground
     * returns null on every path, so that broadcast is sent whether the archive was finished or an
     * exception stopped it. The broadcast alone therefore does not show that the archive is
     * complete.
     */
    public static boolean zip(final String[] _files, final String zipFileName) throws IOException {
        Log.d("flowcheck", "ziptime :  1");
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("zip_created_sucess"));
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    BufferedInputStream origin = null;
                    // FileOutputStream truncates an existing archive of the same name before
                    // writing.
                    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                            new FileOutputStream(zipFileName)));
                    try {
                        byte data[] = new byte[BUFFER_SIZE];

                        for (int i = 0; i < _files.length; i++) {
                            // A missing input throws here. The outer finally closes the archive
                            // with only the earlier entries, and the outer catch then logs the
                            // exception.
                            FileInputStream fi = new FileInputStream(_files[i]);
                            origin = new BufferedInputStream(fi, BUFFER_SIZE);
                            try {
                                // Entries keep only the part after the last slash, so the archive
                                // is flat. Two inputs with the same file name make putNextEntry
                                // throw a ZipException, which ends the loop the same way.
                                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                                out.putNextEntry(entry);
                                int count;
                                // Copies in BUFFER_SIZE chunks until read returns -1. For example,
                                // a 10000-byte file is written as 6144 bytes and then 3856 bytes.
                                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                                    out.write(data, 0, count);
                                }
                            } finally {
                                origin.close();
                            }
                        }
                    } finally {
                        out.close();
                        Log.d("flowcheck", "ziptime : 2");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;

            }
        }.execute();
        return true;
    }

    /**
     * Uploads the archive as a multipart form holding the guid, a fixed key field and the file.
     * The size is recorded first, and a missing file gives a length of 0 from File.length. The
     * call is asynchronous, so the method returns before any result, and the outcome arrives only
     * as a broadcast.
     */
    public void upload_zip_on_server(final String selected_audit_guid, String zip_file_name) {
        Log.d("flowcheck", "upload_zip_on_server : 1");
        final File zipfile = new File(zip_file_name);
        zip_file_length = (int) zipfile.length();
        if (zipfile.exists()) {
            Log.d("flowcheck", "upload_zip_on_server : 3");
        } else {
            Log.d("flowcheck", "upload_zip_on_server : 4");
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("selected_audit_guid", "" + selected_audit_guid)
                .addFormDataPart("key", "VAYA")
                .addFormDataPart("file", zipfile.getName(),
                        RequestBody.create(MediaType.parse("application/zip"), zipfile))
                .build();

        // The guid is appended to the URL as well as sent as a form field.
        Request request = new Request.Builder()
                .url(Constants.uploadzip + selected_audit_guid)
                .post(requestBody)
                .addHeader("Content-Type", "application/octet-stream")
                .build();

        // OkHttp calls onResponse for any HTTP status, not only 2xx. An answer other than 2xx is
        // handled as a failure, so zip_uploaded_success and the deletion follow a 2xx alone. Both
        // callbacks run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // This is the same action that uploadAuditCheck sends without extras. Here it
                // carries the guid, the key and the size, with file_size as a String rather than
                // the int used there, so receivers must read it with the matching getter.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("check_uploaded_failed")
                        .putExtra("selected_audit_guid", selected_audit_guid)
                        .putExtra("key", "VAYA")
                        .putExtra("file_size", zip_file_length + ""));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse: " + response);
                // Only the status code is read after this point, so the body is closed at once.
                response.close();
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The broadcast is sent from OkHttp's worker thread, and LocalBroadcastManager
                // delivers it to receivers on the main thread.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("zip_uploaded_success")
                        .putExtra("selected_audit_guid", selected_audit_guid)
                        .putExtra("key", "VAYA")
                        .putExtra("file_size", zip_file_length + ""));
                if (zipfile.exists()) {
                    // The local zip is removed after the server took it. A later retry needs a
                    // freshly built archive.
                    zipfile.delete();
                }
            }
        });
        Log.d("flowcheck", "upload_zip_on_server : 2");
    }

    /**
     * Replaces the whole file with the data encoded in the platform default charset. An
     * IOException, for example when the directory does not exist, is only printed.
     */
    public void writeToFile(File myfile, String data) {
        try {
            FileOutputStream outputStream = new FileOutputStream(myfile);
            try {
                outputStream.write(data.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines without their line breaks, which drops the newlines of any content. On an
     * IOException it returns what was read so far, or an empty string. It decodes with the default
     * charset, as writeToFile encodes. Closing the DataInputStream also closes the FileInputStream
     * beneath it.
     */
    public String getContentFromFile(File myFile) {
        String content = "";
        try {
            FileInputStream fis = new FileInputStream(myFile);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            try {
                while ((strLine = br.readLine()) != null) {
                    content = content + strLine;
                }
            } finally {
                in.close();
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;

    }

    /**
     * Requests only the data sets whose local copy is empty, so data already present is not
     * refreshed here. The requests are queued without waiting on each other and may finish in any
     * order. Each reports through its own broadcast, except templates and clients, which send
     * none.
     */
    public void synchMissingCoreData() {
        // An empty or unreadable template file counts as missing here.
        if (getTemplatesFromCache().length() == 0) {
            download_templates();
        }
        if (databaseHandler.getClientMaster().size()== 0) {
            download_client_master();
        }
        if (databaseHandler.getCheckTermList().size()== 0) {
            download_check_terms();
        }
        if (databaseHandler.getCheckCondition().size()== 0) {
            download_check_condition();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so read-only media pass the read check below but fail
     * this one.
     */
    public  boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Read-only mounts are accepted too; any other state, such as unmounted or removed, returns
     * false.
     */
    public  boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
