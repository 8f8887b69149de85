/*
 * Holds an immutable station record with a name, an abbreviation and an integer distance, all
 * fixed at construction and exposed only through getters.
 */
package se.evberen.app.infotracker.data;

public class Station {
    final private String mName;
    final private String mAbbr;
    final private int mDistance;

    public Station(String name, String abbr, int distance) {
        mName = name;
        mAbbr = abbr;
        mDistance = distance;
    }
    public String getName() {
        return mName;
    }
    public String getAbbr() {
        return mAbbr;
    }
    public int getDistance() {
        return mDistance;
    }
}
