package vaya.quickfireaudit;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Lazily created shared instance. getLatitude and getLongitude read the LocationManager's last
 * known location afresh; they keep the last values (0.0 before any) while none is known.
 */
public class LocationHandler { // Singleton
    private static LocationHandler locationHandler;
    private LocationManager locationManager;
    private double latitude;
    private double longitude;

    private LocationHandler(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public static LocationHandler getInstace(Context context) {
        if (locationHandler == null) {
            locationHandler = new LocationHandler(context.getApplicationContext());
        }
        return locationHandler;
    }

    /**
     * GPS first, then the network provider. Without the location permission the last values stay.
     */
    public Location getLocation() {
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    public double getLatitude() {
        getLocation();
        return latitude;
    }

    public double getLongitude() {
        getLocation();
        return longitude;
    }
}
