/*
 * Holds one media attachment record: its numeric id and guid, the guids of the audit and audit
 * line it belongs to, a comment, a type, a name, a file path, a local file path and one more line
 * identifier. The constructor takes all ten values in field order. Every field has a plain getter
 * and setter with no checks. ObservationListActivity reads get_filePath to remove the stored file
 * before it deletes the records.
 */
package vaya.quickfireaudit;

class MultiMedia {

    private int _multiMediaId;
    private String _multiMediaGuid;
    private String _auditGuid;
    private String _auditLineGuid;
    private String _generalComment;
    private String _mmType;
    private String _mmName;
    private String _filePath;
    private String _localFilePath;
    private String AuditLineItemAuditLineId;


    /**
     * Argument order matches field order. Values are stored as passed, so null is accepted for any
     * string.
     */
    public MultiMedia(int multiMediaId, String multiMediaGuid, String auditGuid, String auditLineGuid,
        String generalComment, String mmType, String mmName, String filePath, String localFilePath, String auditLineItemAuditLineId) {
        _multiMediaId = multiMediaId;
        _multiMediaGuid = multiMediaGuid;
        _auditGuid = auditGuid;
        _auditLineGuid = auditLineGuid;
        _generalComment = generalComment;
        _mmType = mmType;
        _mmName = mmName;
        _filePath = filePath;
        _localFilePath = localFilePath;
        AuditLineItemAuditLineId = auditLineItemAuditLineId;
    }

    public int get_multiMediaId() {
        return _multiMediaId;
    }

    public void set_multiMediaId(int value) {
        _multiMediaId = value;
    }

    public String get_multiMediaGuid() {
        return _multiMediaGuid;
    }

    public void set_multiMediaGuid(String value) {
        _multiMediaGuid = value;
    }

    public String get_auditGuid() {
        return _auditGuid;
    }

    public void set_auditGuid(String value) {
        _auditGuid = value;
    }

    public String get_auditLineGuid() {
        return _auditLineGuid;
    }

    public void set_auditLineGuid(String value) {
        _auditLineGuid = value;
    }

    public String get_generalComment() {
        return _generalComment;
    }

    public void set_generalComment(String value) {
        _generalComment = value;
    }

    public String get_mmType() {
        return _mmType;
    }

    public void set_mmType(String value) {
        _mmType = value;
    }

    public String get_mmName() {
        return _mmName;
    }

    public void set_mmName(String value) {
        _mmName = value;
    }

    /**
     * ObservationListActivity deletes the file from storage using this path, not the local one.
     */
    public String get_filePath() {
        return _filePath;
    }

    public void set_filePath(String value) {
        _filePath = value;
    }

    public String get_localFilePath() {
        return _localFilePath;
    }

    public void set_localFilePath(String value) {
        _localFilePath = value;
    }

    public String getAuditLineItemAuditLineId() {
        return AuditLineItemAuditLineId;
    }

    public void setAuditLineItemAuditLineId(String value) {
        AuditLineItemAuditLineId = value;
    }
}
