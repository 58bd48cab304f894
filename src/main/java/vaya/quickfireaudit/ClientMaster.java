/*
 * Holds one client record as a plain data object with public fields and matching getters and
 * setters, all filled at once by its only constructor.
 */
package vaya.quickfireaudit;

class ClientMaster {


    public int getAppPKId() {
        return AppPKId;
    }

    public void setAppPKId(int appPKId) {
        AppPKId = appPKId;
    }

    public int getClientId() {
        return ClientId;
    }

    public void setClientId(int clientId) {
        ClientId = clientId;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getClientAddress() {
        return ClientAddress;
    }

    public void setClientAddress(String clientAddress) {
        ClientAddress = clientAddress;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public long getUpdatedOn() {
        return UpdatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        UpdatedOn = updatedOn;
    }

    public int AppPKId;
    public int ClientId;
    public String ClientName;
    public String ClientAddress;
    /**
     * These defaults never survive construction, since the only constructor assigns every field
     * after the initializers run; UpdatedOn defaults to milliseconds since the epoch.
     */
    public boolean IsActive=true;
    public long UpdatedOn=System.currentTimeMillis();
    /**
     * Arguments are stored as given, with no checks, so the client name and address may be null.
     */
    public ClientMaster( int appPKId,int clientId, String clientName,String clientAddress,boolean isActive,long updatedOn) {
        this.AppPKId = appPKId;
        this.ClientId = clientId;
        this.ClientName = clientName;
        this.ClientAddress=clientAddress;
        this.IsActive=isActive;
        this.UpdatedOn=updatedOn;
    }
}
