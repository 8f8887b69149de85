/*
 * Registers one shared listener for GPS fixes and copies each fix, together with the phone's time
 * of arrival, into GPSService's static state.
 */
package se.evberen.app.infotracker.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import org.joda.time.DateTime;

/**
 * Feeds GPSService: stores each GPS fix and the time it came.
 */
public class GPSListener implements LocationListener {
    /**
     * The same text as Manifest.permission.ACCESS_FINE_LOCATION.
     */
    public static final String PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    /**
     * One instance serves the whole app, so repeated register calls hand LocationManager the same
     * listener again rather than adding another.
     */
    private static final GPSListener listener = new GPSListener();

    /**
     * Asks for GPS updates once the location permission is granted; without it, nothing happens.
     */
    public static void register(Context context) {
        if (ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Asks for at most one update every 1000 ms with no minimum movement. The call needs a
            // thread with a Looper, which the main thread has.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        GPSService.setLocation(location);
        // The stamp is DateTime.now() when the fix arrives, not the fix's own time from
        // location.getTime().
        GPSService.setTimeStamp(DateTime.now());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
