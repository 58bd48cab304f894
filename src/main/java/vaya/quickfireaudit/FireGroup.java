/*
 * Models one node in a tree of fire-audit groups: an id, a short and a full title, a zone, a
 * hierarchy number and child groups of the same type.
 */
package vaya.quickfireaudit;

import java.util.ArrayList;
import java.util.List;

class FireGroup {
    public int get_fireGroupId() {
        return _fireGroupId;
    }

    public void set_fireGroupId(int _fireGroupId) {
        this._fireGroupId = _fireGroupId;
    }

    public String get_shortGroupTitle() {
        return _shortGroupTitle;
    }

    public void set_shortGroupTitle(String _shortGroupTitle) {
        this._shortGroupTitle = _shortGroupTitle;
    }


    public String get_groupTitle() {
        return _groupTitle;
    }

    public void set_groupTitle(String _groupTitle) {
        this._groupTitle = _groupTitle;
    }

    public String get_fireZone() {
        return _fireZone;
    }

    public void set_fireZone(String _fireZone) {
        this._fireZone = _fireZone;
    }

    public int get_hierNo() {
        return _hierNo;
    }

    public void set_hierNo(int _hierNo) {
        this._hierNo = _hierNo;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this group's children.
     */
    public List<FireGroup> get_subGroups() {
        return _subGroups;
    }

    public void set_subGroups(List<FireGroup> _subGroups) {
        this._subGroups = _subGroups;
    }

    private int _fireGroupId;
    private String _shortGroupTitle;
    private String _groupTitle,_fireZone;
    private int _hierNo;
    /**
     * The empty list is only a default; the constructor replaces it with its argument, which may
     * be null.
     */
    private List<FireGroup> _subGroups = new ArrayList<>();

    /**
     * Parameter order differs from field order: the short title comes before the id, and the zone
     * after the hierarchy number.
     */
    public FireGroup(String shortGroupTitle,  int fireGroupId,String groupTitle,  int hierNo
            , String fireZone, List<FireGroup> subGroups) {
        this._shortGroupTitle= shortGroupTitle;
        this._fireGroupId= fireGroupId;
        this._groupTitle=groupTitle;
        this._hierNo=hierNo;
        this._fireZone=fireZone;
        this._subGroups=subGroups;
    }
}
