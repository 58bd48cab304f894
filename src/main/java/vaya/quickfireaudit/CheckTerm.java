/*
 * Carries one term record as public fields with a getter and setter for each: an id, a language
 * code, a group id, the text and its type, a parent id, an update time, a display order, and
 * active and verified flags. Nothing in this class links terms together or validates values;
 * ParentId and GroupId are plain ints set by the caller.
 */
package vaya.quickfireaudit;

class CheckTerm {

    public int Id;
    public boolean IsActive;
    public String LangCode;
    public int GroupId;
    public String TermText;
    public String TermType;
    public int ParentId;
    /**
     * Stored as a long, exactly as passed in; the class applies no conversion or time zone.
     */
    public long UpdatedOn;
    public int DisplayOrder;
    public boolean IsVerified;

    /**
     * The only constructor needs all ten values, given in the same order as the fields.
     */
    public CheckTerm(int id, boolean isActive, String langCode, int groupId, String termText, String termType, int parentId, long updatedOn, int displayOrder, boolean isVerified) {
        Id = id;
        IsActive = isActive;
        LangCode = langCode;
        GroupId = groupId;
        TermText = termText;
        TermType = termType;
        ParentId = parentId;
        UpdatedOn = updatedOn;
        DisplayOrder = displayOrder;
        IsVerified = isVerified;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public String getLangCode() {
        return LangCode;
    }

    public void setLangCode(String langCode) {
        LangCode = langCode;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getTermText() {
        return TermText;
    }

    public void setTermText(String termText) {
        TermText = termText;
    }

    public String getTermType() {
        return TermType;
    }

    public void setTermType(String termType) {
        TermType = termType;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public long getUpdatedOn() {
        return UpdatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        UpdatedOn = updatedOn;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public boolean isVerified() {
        return IsVerified;
    }

    public void setVerified(boolean verified) {
        IsVerified = verified;
    }
}
