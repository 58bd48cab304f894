/*
 * Holds the status code and time of the last automatic sync as a mutable pair with plain getters
 * and setters.
 */
package vaya.quickfireaudit;

/**
 *
 * Last time auto sync was done and it's status
 *
 */

class SyncScheduled {

    /**
     * Stored exactly as given, with no range check.
     */
    private int LastSyncStatus;
    private long LastSyncTime;

    /**
     * Both values are set only here or through the setters.
     */
    public SyncScheduled(int lastSyncStatus, long lastSyncTime) {
        LastSyncStatus = lastSyncStatus;
        LastSyncTime = lastSyncTime;
    }

    public int getLastSyncStatus() {
        return LastSyncStatus;
    }

    public void setLastSyncStatus(int lastSyncStatus) {
        LastSyncStatus = lastSyncStatus;
    }

    public long getLastSyncTime() {
        return LastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        LastSyncTime = lastSyncTime;
    }
}
