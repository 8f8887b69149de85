/*
 * Ties a distance along the line to a latitude and longitude.
 */
package se.evberen.app.infotracker.dto;

public class PositionDTO {
    private int distance;
    private double lat;
    private double lng;

    public int getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
