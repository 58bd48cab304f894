/*
 * Holds one audit line in memory: its title, observation and standard texts, and its scoring
 * values (score, yes/no state, critical flag, acceptability, weight, condition and colour). It
 * links to its audit through the audit guid and to a parent line through the parent line guid. It
 * has no logic beyond the constructor and accessors. Only the title, display order, observation,
 * action, parent link, scoring and category can change after construction.
 */
package vaya.quickfireaudit;

import java.util.List;

/**
 * One line of an audit: a check title with its observation, condition and scoring. Linked to its
 * audit by the audit guid and to its parent line by the parent line guid.
 */
class AuditLineItem {

    /**
     * Numeric id; it has no setter, so it stays fixed once the object is built.
     */
    private int _auditLineId;
    private String _checkTitle;
    /**
     * Depth in the line hierarchy; the tests build lines with 0 for a root. It has no setter.
     */
    private int _hierNo;
    /**
     * Sort position among sibling lines; it is settable, so lines can be reordered without
     * rebuilding them.
     */
    private int _dispOrder;
    private String _observationTextTemplate;
    private String _observationText;
    private String _standardText;
    private String _standardSection;
    private int _standardId;
    private String _actionRequired;
    private int _formId;
    private String _auditGuid;
    /**
     * Identity of this line, used for stored lookups such as getAuditLineItem and for media rows;
     * it has no setter.
     */
    private String _auditLineGuid;
    /**
     * Guid of the enclosing line, which links this line to its parent. It can be changed through
     * its setter to move the line under another parent.
     */
    private String _parentAuditLineGuid;
    /**
     * Plain int score with no range check in this class; any value passed in is stored as is.
     */
    private int _score;
    /**
     * Int-coded yes/no/undecided state; the test helper stores 2.
     */
    private int _yesnoundecided;
    private int _criticalNonCritical;
    private boolean _acceptable;
    /**
     * Scoring weight stored as a double, e.g. 1.0 in the test helper; it can be changed through
     * its setter.
     */
    private double _weight;
    /**
     * Condition label and its colour travel together; the tests use "Good" with "#4CAF50".
     */
    private String _condition;
    private String _colourCode;
    private String _imagePath;
    private List<AuditLineItem> _auditLineGroupList;
    private List<String> _standardList;
    private boolean _canSelectStandards;
    private boolean _isCheck;
    /**
     * Id of the chosen check condition; the test helper's 1 matches the "Good" row that
     * storeCheckConditions inserts.
     */
    private int _checkconditionId;
    private List<MultiMedia> _multiMediaList;
    private String categoryTitle;

    /**
     * Arguments follow the numbered order in QuickAuditActivity: id, title, hierarchy, display
     * order, texts, standard, action, form, guids, score, yes/no, critical, acceptable, weight,
     * condition, colour, image path, group list, standard list, then the flags, the check
     * condition id, the media list and the category title.
     */
    public AuditLineItem(int auditLineId, String checkTitle, int hierNo, int dispOrder, String observationTextTemplate,
                         String observationText, String standardText, String standardSection, int standardId,
                         String actionRequired, int formId, String auditGuid, String auditLineGuid,
                         String parentAuditLineGuid, int score, int yesnoundecided, int criticalNonCritical,
                         boolean acceptable, double weight, String condition, String colourCode, String imagePath,
                         List<AuditLineItem> auditLineGroupList, List<String> standardList, boolean canSelectStandards,
                         boolean isCheck, int checkconditionId, List<MultiMedia> multiMediaList, String categoryTitle) {
        // Stores each argument as given. The lists are kept by reference, not copied, so later
        // changes made by the caller show through this object.
        _auditLineId = auditLineId;
        _checkTitle = checkTitle;
        _hierNo = hierNo;
        _dispOrder = dispOrder;
        _observationTextTemplate = observationTextTemplate;
        _observationText = observationText;
        _standardText = standardText;
        _standardSection = standardSection;
        _standardId = standardId;
        _actionRequired = actionRequired;
        _formId = formId;
        _auditGuid = auditGuid;
        _auditLineGuid = auditLineGuid;
        _parentAuditLineGuid = parentAuditLineGuid;
        _score = score;
        _yesnoundecided = yesnoundecided;
        _criticalNonCritical = criticalNonCritical;
        _acceptable = acceptable;
        _weight = weight;
        _condition = condition;
        _colourCode = colourCode;
        _imagePath = imagePath;
        _auditLineGroupList = auditLineGroupList;
        _standardList = standardList;
        _canSelectStandards = canSelectStandards;
        _isCheck = isCheck;
        _checkconditionId = checkconditionId;
        _multiMediaList = multiMediaList;
        this.categoryTitle = categoryTitle;
    }

    /**
     * Read-only: with no setter, two objects that share an id keep that id.
     */
    public int get_auditLineId() {
        return _auditLineId;
    }

    public String get_checkTitle() {
        return _checkTitle;
    }

    /**
     * Renames the line; the guid, and so the stored identity, stays the same.
     */
    public void set_checkTitle(String _checkTitle) {
        this._checkTitle = _checkTitle;
    }

    public int get_hierNo() {
        return _hierNo;
    }

    public int get_dispOrder() {
        return _dispOrder;
    }

    public void set_dispOrder(int _dispOrder) {
        // Changes only the in-memory order; the stored row changes only when the object is written
        // back.
        this._dispOrder = _dispOrder;
    }

    public String get_observationTextTemplate() {
        return _observationTextTemplate;
    }

    public String get_observationText() {
        return _observationText;
    }

    public void set_observationText(String _observationText) {
        this._observationText = _observationText;
    }

    public String get_standardText() {
        return _standardText;
    }

    public String get_standardSection() {
        return _standardSection;
    }

    public int get_standardId() {
        return _standardId;
    }

    public String get_actionRequired() {
        return _actionRequired;
    }

    public void set_actionRequired(String _actionRequired) {
        this._actionRequired = _actionRequired;
    }

    public int get_formId() {
        return _formId;
    }

    public String get_auditGuid() {
        return _auditGuid;
    }

    public String get_auditLineGuid() {
        return _auditLineGuid;
    }

    public String get_parentAuditLineGuid() {
        return _parentAuditLineGuid;
    }

    /**
     * Re-parenting a line means setting this guid; the hierarchy number is not changed to match.
     */
    public void set_parentAuditLineGuid(String _parentAuditLineGuid) {
        this._parentAuditLineGuid = _parentAuditLineGuid;
    }

    public int get_score() {
        return _score;
    }

    public void set_score(int _score) {
        // Score, yes/no state and critical flag can each be set on their own; no setter here
        // changes another field.
        this._score = _score;
    }

    public int get_yesnoundecided() {
        return _yesnoundecided;
    }

    public void set_yesnoundecided(int _yesnoundecided) {
        this._yesnoundecided = _yesnoundecided;
    }

    public int get_criticalNonCritical() {
        return _criticalNonCritical;
    }

    public void set_criticalNonCritical(int _criticalNonCritical) {
        this._criticalNonCritical = _criticalNonCritical;
    }

    public boolean is_acceptable() {
        return _acceptable;
    }

    public void set_acceptable(boolean _acceptable) {
        this._acceptable = _acceptable;
    }

    public double get_weight() {
        return _weight;
    }

    public void set_weight(double _weight) {
        // Weight is stored as given, with no rounding or range check.
        this._weight = _weight;
    }

    public String get_condition() {
        return _condition;
    }

    public void set_condition(String _condition) {
        // Setting the condition does not set the colour code; callers set both to keep them
        // matched.
        this._condition = _condition;
    }

    public String get_colourCode() {
        return _colourCode;
    }

    public void set_colourCode(String _colourCode) {
        this._colourCode = _colourCode;
    }

    public int get_checkconditionId() {
        return _checkconditionId;
    }

    public void set_checkconditionId(int _checkconditionId) {
        this._checkconditionId = _checkconditionId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        // Category title is the last constructor argument and may be changed later, e.g. when a
        // line is regrouped.
        this.categoryTitle = categoryTitle;
    }
}
