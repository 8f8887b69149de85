/*
 * Holds a latitude/longitude point together with a mutable integer position, and measures the
 * plain coordinate distance to another Position.
 */
package se.evberen.app.infotracker.data;

public class Position {
    private int mPosition = 0;
    final private double mLat;
    final private double mLng;
    public Position(int position, double lat, double lng) {
        mPosition = position;
        mLat = lat;
        mLng = lng;
    }
    public int getPosition() {
        return mPosition;
    }
    public void setPosition(int distance) {
        mPosition = distance;
    }
    private double getLat() {
        return mLat;
    }
    private double getLng () {
        return mLng;
    }
    /**
     * Computes the Euclidean distance in degrees, treating lat and lng as flat axes, so (0,0) to
     * (3,4) gives 5.0. Calling p's private getters works because p is the same class.
     */
    public double distanceFrom(Position p) {
        double a = p.getLat() - getLat();
        double b = p.getLng() - getLng();
        return  Math.sqrt(Math.pow(a,2.0) + Math.pow(b,2.0)) ;
    }
    @Override
    public String toString() {
        return "[" + getLat() + "," + getLng() + "](" + getPosition() + ")";
    }
}
