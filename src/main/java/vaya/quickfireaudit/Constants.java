/*
 * Gathers the app's fixed settings in static fields: server endpoints, request codes, a sync
 * interval and the database name.
 */
package vaya.quickfireaudit;

public class Constants {

    /**
     * Where the app's server is: the system property "quickfireaudit.server" (for example
     * http://127.0.0.1:8765 for the stand-in in stubs/), else the service's own address.
     */
    static String SERVER = System.getProperty("quickfireaudit.server", "https://api.service.example");
    /**
     * Every endpoint below is built from SERVER once, when the class is initialized, so assigning
     * SERVER later leaves these strings pointing at the old server.
     */
    static String clientUrl = SERVER + "/api/ClientMaster/GetClientMasters?key=YOUR_CLIENT_KEY";
    static String BASE_URL=SERVER + "/api/FireAudit/";
    static String base_pdf_url=SERVER + "/checks/";
    static String get_quick_checks_template=SERVER + "/api/CheckTemplate/GetQuickChecks/?key=YOUR_API_KEY";
    static String getCheckTerms = SERVER + "/api/CheckTemplate/GetCheckTerms?key=YOUR_API_KEY";
    static String uploadAuditCheck=SERVER + "/api/FireAudit/Post?key=YOUR_API_KEY";
    /**
     * Ends with an empty auditCheckGuid parameter, so callers append the audit check's GUID to
     * complete the address.
     */
    static String uploadzip = SERVER + "/api/FireAudit/PostMultipartAuditFiles?key=YOUR_API_KEY&auditCheckGuid=";
    /**
     * These two end with a slash so a method path can be appended directly.
     */
    static String checkConditionUrl=SERVER + "/api/CheckCondition/";
    static String genRuleUrl=SERVER + "/api/GenRules/";
    static String Vaya_Infotech = "http://developer.example/";
    static String Website = "https://site.example/";
    static String Email = "contact@site.example";
    static String Privacy_Policy = "https://site.example/General/PrivacyPolicy.html";
    static String Data_Usage_Policy = "https://site.example/General/DataUsagePolicy.html";
    static String Terms_and_Conditions = "https://site.example/General/TermsConditions.html";

    static final int MIN_SYNC_HOURS = 12;
    /**
     * The gallery and camera codes differ so a returned result can be matched to its request.
     */
    static final int REQUEST_GALLERY = 0;
    static final int REQUEST_CAMERA = 1;
    static final int MY_PERMISSIONS_REQUESTS=0;

    static String APP_DATABASE_NAME = "FireAudit";
}
