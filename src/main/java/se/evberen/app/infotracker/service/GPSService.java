/*
 * Static holder for the latest device location and its timestamp, shared across the app.
 */
package se.evberen.app.infotracker.service;

import android.location.Location;

import org.joda.time.DateTime;

import se.evberen.app.infotracker.data.Position;

public class GPSService {
    private static Location location = null;
    private static DateTime timeStamp = null;

    /**
     * Returns null until a location is set; otherwise wraps the latitude and longitude, with 0 as
     * the first Position argument.
     */
    public static Position getPosition() {
        return location != null ? new Position(0, location.getLatitude(), location.getLongitude()) : null;
    }

    public static void setLocation(Location location) {
        GPSService.location = location;
    }

    public static Location getLocation() {
        return location;
    }

    public static DateTime getTimeStamp() {
        return timeStamp;
    }

    static void setTimeStamp(DateTime timeStamp) {
        GPSService.timeStamp = timeStamp;
    }

    /**
     * Milliseconds since the stored timestamp, for example 5000 for one set five seconds ago.
     * setTimeStamp must have been called first.
     */
    public static long getAgeMs() {
        return (DateTime.now().getMillis() - timeStamp.getMillis());
    }
}
