package vaya.quickfireaudit;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a header AuditCheck with a separate line-item list; both start empty and are public
 * fields.
 */
class AuditCheckPackage {
    public AuditCheck MainAuditCheck = new AuditCheck();
    public List<AuditLineItem> AuditItems = new ArrayList<AuditLineItem>();

    public AuditCheckPackage() {}
}
