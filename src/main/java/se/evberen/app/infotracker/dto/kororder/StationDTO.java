/*
 * A station in the line profile, with its name, abbreviation and metre mark. The mark is a
 * primitive int, so it is 0 when the answer omits it.
 */
package se.evberen.app.infotracker.dto.kororder;

public class StationDTO {
    private String name;
    private String abbr;
    /**
     * Distance along the line in metres.
     */
    private int m;

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    public int getM() {
        return m;
    }
}
