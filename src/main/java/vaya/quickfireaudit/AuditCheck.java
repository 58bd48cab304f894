/*
 * Holds one fire audit's header data as mutable fields behind plain getters and setters: identity
 * and form, client and location, building measurements, workflow flags and a list of line items.
 * No method here checks or links values; each setter stores its argument as given. Objects are
 * built either empty, keeping the field initializers below, or through the positional constructor,
 * which overwrites every field. The list screen reads the form title, client name, audit date,
 * short code and guid of each object to draw and open its row, so those fields decide what that
 * screen shows.
 */
package vaya.quickfireaudit;

import java.util.ArrayList;
import java.util.List;

class AuditCheck {

    /**
     * Identifiers default to 0 until set; nothing here generates or checks them.
     */
    private int _auditCheckId;
    private int _formId;
    private String _formTitle;
    /**
     * Stored as epoch milliseconds written as a decimal string, for example "1500000000000"; the
     * list screen runs Long.parseLong on it and formats the result, so any value stored here must
     * stay a parseable whole number.
     */
    private String _auditDateTime = String.valueOf(System.currentTimeMillis());
    /**
     * Evaluated separately from the line above, so the two default stamps can differ by a
     * millisecond or more.
     */
    private String _auditCreateDateTime = String.valueOf(System.currentTimeMillis());
    /**
     * No initializer, so this is null until set; the list screen joins it into the row title by
     * string concatenation, where null shows as the text "null".
     */
    private String _clientName;
    /**
     * Empty default rather than null, unlike the other text fields above without an initializer.
     */
    private String _address = "";
    private String _inspectedBy;
    private String _auditGuid;
    /**
     * Plain int with no bounds; no method here computes it from the line items.
     */
    private int _score;
    /**
     * Starts as an empty list for the no-arg constructor; the full constructor and
     * set_auditLineItems replace the reference with the caller's own list, not a copy.
     */
    private List<AuditLineItem> _auditLineItems = new ArrayList<AuditLineItem>();
    private String _mainGroup;
    private String _subGroup;
    private String _fireZone;
    private String _generalComment;
    /**
     * These flags default to false and are set independently; nothing here ties _isSent to
     * _isValidated or enforces an order of setting them.
     */
    private boolean _isValidated=false;
    private boolean _isSent=false;
    private boolean _isDeleted=false;
    private boolean _createTemplate=false;
    private String _checkSummary="";

    /**
     * Coordinates default to 0.0 when never set, which cannot be told apart from a real reading of
     * zero.
     */
    private double _latitude;
    private double _longitude;
    private double _elevation;
    /**
     * Building counts such as rooms, families and people are floats, so fractional values are
     * accepted; only nooffloor below is an int. No setter checks ranges, so negative values are
     * stored too.
     */
    private float height;
    private float rooms;
    private float familiesLiving;
    private float floorArea;
    private float gplustorey;
    private float plotArea;
    private float coveredArea;
    private float noofpeople;
    private boolean bedspresent=false;
    private String contructionType;
    /**
     * The three quick-check flags are separate booleans with no code here keeping them consistent,
     * so convertedToFullCheck and isAQuickCheck can both be true at once.
     */
    private boolean startedAsQuickCheck=false;
    private boolean isAQuickCheck=false;
    private boolean convertedToFullCheck=false;
    /**
     * The empty default matters: the list screen calls replaceAll on this value, which needs a
     * non-null string.
     */
    private String auditShortCode="";
    private String prevNOCNo="";
    /**
     * No initializer, unlike prevNOCNo beside it, so this is null until set.
     */
    private String prevNOCDate;
    private String fsDirectiveNo="";
    private String auditStatus="";
    private int nooffloor;
    private boolean _templateApplied=false;
    /**
     * Leaves every field at its initializer: fresh timestamps, empty strings where given, false
     * flags, an empty item list, and zero or null elsewhere.
     */
    public AuditCheck(){

    }

    /**
     * Sets every field from its 43 positional arguments and replaces all defaults, so a null for
     * auditShortCode or the date strings removes values the list screen depends on. Many
     * neighbouring parameters share a type, such as the eight floats or the booleans after the
     * coordinates, so swapped arguments compile without error; _templateApplied also comes before
     * nooffloor here, the reverse of the field order.
     */
    public AuditCheck(int _auditCheckId, int _formId, String _formTitle, String _auditDateTime, String _auditCreateDateTime, String _clientName, String _address, String _inspectedBy, String _auditGuid, int _score, List<AuditLineItem> _auditLineItems, String _mainGroup, String _subGroup, String _fireZone, String _generalComment, boolean _isValidated, boolean _isSent, double _latitude, double _longitude, double _elevation, boolean _isDeleted, boolean _createTemplate, String _checkSummary, float height, float rooms, float familiesLiving, float floorArea, float gplustorey, float plotArea, float coveredArea, float noofpeople, boolean bedspresent, String contructionType, boolean startedAsQuickCheck, boolean isAQuickCheck, boolean convertedToFullCheck, String auditShortCode, String prevNOCNo, String prevNOCDate, String fsDirectiveNo, String auditStatus, boolean _templateApplied,int nooffloor) {
        this._auditCheckId = _auditCheckId;
        this._formId = _formId;
        this._formTitle = _formTitle;
        this._auditDateTime = _auditDateTime;
        this._auditCreateDateTime = _auditCreateDateTime;
        this._clientName = _clientName;
        this._address = _address;
        this._inspectedBy = _inspectedBy;
        this._auditGuid = _auditGuid;
        this._score = _score;
        // Keeps the caller's list reference, so later changes to that list show through
        // get_auditLineItems.
        this._auditLineItems = _auditLineItems;
        this._mainGroup = _mainGroup;
        this._subGroup = _subGroup;
        this._fireZone = _fireZone;
        this._generalComment = _generalComment;
        this._isValidated = _isValidated;
        this._isSent = _isSent;
        this._latitude = _latitude;
        this._longitude = _longitude;
        this._elevation = _elevation;
        this._isDeleted = _isDeleted;
        this._createTemplate = _createTemplate;
        this._checkSummary = _checkSummary;
        this.height = height;
        this.rooms = rooms;
        this.familiesLiving = familiesLiving;
        this.floorArea = floorArea;
        this.gplustorey = gplustorey;
        this.plotArea = plotArea;
        this.coveredArea = coveredArea;
        this.noofpeople = noofpeople;
        this.bedspresent = bedspresent;
        this.contructionType = contructionType;
        this.startedAsQuickCheck = startedAsQuickCheck;
        this.isAQuickCheck = isAQuickCheck;
        this.convertedToFullCheck = convertedToFullCheck;
        this.auditShortCode = auditShortCode;
        this.prevNOCNo = prevNOCNo;
        this.prevNOCDate = prevNOCDate;
        this.fsDirectiveNo = fsDirectiveNo;
        this.auditStatus = auditStatus;
        this._templateApplied=_templateApplied;
        this.nooffloor = nooffloor;
    }

    public int get_auditCheckId() {
        return _auditCheckId;
    }

    public void set_auditCheckId(int _auditCheckId) {
        this._auditCheckId = _auditCheckId;
    }

    public int get_formId() {
        return _formId;
    }

    public void set_formId(int _formId) {
        this._formId = _formId;
    }

    public String get_formTitle() {
        return _formTitle;
    }

    public void set_formTitle(String _formTitle) {
        this._formTitle = _formTitle;
    }

    public String get_auditDateTime() {
        return _auditDateTime;
    }

    public String get_auditCreateDateTime() {
        return _auditCreateDateTime;
    }

    public String get_clientName() {
        return _clientName;
    }

    public void set_clientName(String _clientName) {
        this._clientName = _clientName;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public String get_inspectedBy() {
        return _inspectedBy;
    }

    public void set_inspectedBy(String _inspectedBy) {
        this._inspectedBy = _inspectedBy;
    }

    public String get_auditGuid() {
        return _auditGuid;
    }

    public void set_auditGuid(String _auditGuid) {
        this._auditGuid = _auditGuid;
    }

    public int get_score() {
        return _score;
    }

    public void set_score(int _score) {
        this._score = _score;
    }

    /**
     * Returns the live list, so callers that add or remove items change this audit directly.
     */
    public List<AuditLineItem> get_auditLineItems() {
        return _auditLineItems;
    }

    public void set_auditLineItems(List<AuditLineItem> _auditLineItems) {
        this._auditLineItems = _auditLineItems;
    }

    public String get_mainGroup() {
        return _mainGroup;
    }

    public void set_mainGroup(String _mainGroup) {
        this._mainGroup = _mainGroup;
    }

    public String get_subGroup() {
        return _subGroup;
    }

    public void set_subGroup(String _subGroup) {
        this._subGroup = _subGroup;
    }

    public String get_fireZone() {
        return _fireZone;
    }

    public void set_fireZone(String _fireZone) {
        this._fireZone = _fireZone;
    }

    public String get_generalComment() {
        return _generalComment;
    }

    public void set_generalComment(String _generalComment) {
        this._generalComment = _generalComment;
    }

    /**
     * Boolean getters prefix "is" to the field name, which yields names such as is_isValidated.
     */
    public boolean is_isValidated() {
        return _isValidated;
    }

    public void set_isValidated(boolean _isValidated) {
        this._isValidated = _isValidated;
    }

    public boolean is_isSent() {
        return _isSent;
    }

    public void set_isSent(boolean _isSent) {
        this._isSent = _isSent;
    }

    public double get_latitude() {
        return _latitude;
    }

    public void set_latitude(double _latitude) {
        this._latitude = _latitude;
    }

    public double get_longitude() {
        return _longitude;
    }

    public void set_longitude(double _longitude) {
        this._longitude = _longitude;
    }

    public double get_elevation() {
        return _elevation;
    }

    public void set_elevation(double _elevation) {
        this._elevation = _elevation;
    }

    public boolean is_isDeleted() {
        return _isDeleted;
    }

    public void set_isDeleted(boolean _isDeleted) {
        this._isDeleted = _isDeleted;
    }

    public boolean is_createTemplate() {
        return _createTemplate;
    }

    public void set_createTemplate(boolean _createTemplate) {
        this._createTemplate = _createTemplate;
    }

    public String get_checkSummary() {
        return _checkSummary;
    }

    public void set_checkSummary(String _checkSummary) {
        this._checkSummary = _checkSummary;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRooms() {
        return rooms;
    }

    public void setRooms(float rooms) {
        this.rooms = rooms;
    }

    public float getFamiliesLiving() {
        return familiesLiving;
    }

    public void setFamiliesLiving(float familiesLiving) {
        this.familiesLiving = familiesLiving;
    }

    public float getFloorArea() {
        return floorArea;
    }

    /**
     * Whole-number floor count, kept apart from the float gplustorey; no setter relates one to the
     * other.
     */
    public int getNooffloor() {
        return nooffloor;
    }

    public void setNooffloor(int nooffloor) {
        this.nooffloor = nooffloor;
    }

    public void setFloorArea(float floorArea) {
        this.floorArea = floorArea;
    }

    public float getGplustorey() {
        return gplustorey;
    }

    public void setGplustorey(float gplustorey) {
        this.gplustorey = gplustorey;
    }

    public float getPlotArea() {
        return plotArea;
    }

    public void setPlotArea(float plotArea) {
        this.plotArea = plotArea;
    }

    public float getCoveredArea() {
        return coveredArea;
    }

    public void setCoveredArea(float coveredArea) {
        this.coveredArea = coveredArea;
    }

    public float getNoofpeople() {
        return noofpeople;
    }

    public void setNoofpeople(float noofpeople) {
        this.noofpeople = noofpeople;
    }

    public boolean isBedspresent() {
        return bedspresent;
    }

    public void setBedspresent(boolean bedspresent) {
        this.bedspresent = bedspresent;
    }

    public String getContructionType() {
        return contructionType;
    }

    public void setContructionType(String contructionType) {
        this.contructionType = contructionType;
    }

    public boolean isStartedAsQuickCheck() {
        return startedAsQuickCheck;
    }

    public void setStartedAsQuickCheck(boolean startedAsQuickCheck) {
        this.startedAsQuickCheck = startedAsQuickCheck;
    }

    public boolean isAQuickCheck() {
        return isAQuickCheck;
    }

    /**
     * The parameter is named AQuickCheck, so the assignment needs no this qualifier; the pair
     * follows bean naming as isAQuickCheck and setAQuickCheck.
     */
    public void setAQuickCheck(boolean AQuickCheck) {
        isAQuickCheck = AQuickCheck;
    }

    public boolean isConvertedToFullCheck() {
        return convertedToFullCheck;
    }

    public void setConvertedToFullCheck(boolean convertedToFullCheck) {
        this.convertedToFullCheck = convertedToFullCheck;
    }

    public String getAuditShortCode() {
        return auditShortCode;
    }

    public void setAuditShortCode(String auditShortCode) {
        this.auditShortCode = auditShortCode;
    }

    public String getPrevNOCNo() {
        return prevNOCNo;
    }

    public void setPrevNOCNo(String prevNOCNo) {
        this.prevNOCNo = prevNOCNo;
    }

    /**
     * Accepts any string; the list screen later parses it as milliseconds, so non-numeric text
     * breaks that parse.
     */
    public void set_auditDateTime(String _auditDateTime) {
        this._auditDateTime = _auditDateTime;
    }

    public void set_auditCreateDateTime(String _auditCreateDateTime) {
        this._auditCreateDateTime = _auditCreateDateTime;
    }

    public String getPrevNOCDate() {
        return prevNOCDate;
    }

    public void setPrevNOCDate(String prevNOCDate) {
        this.prevNOCDate = prevNOCDate;
    }

    public String getFsDirectiveNo() {
        return fsDirectiveNo;
    }

    public void setFsDirectiveNo(String fsDirectiveNo) {
        this.fsDirectiveNo = fsDirectiveNo;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public boolean is_templateApplied() {
        return _templateApplied;
    }

    public void set_templateApplied(boolean _templateApplied) {
        this._templateApplied = _templateApplied;
    }
}
