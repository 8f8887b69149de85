package se.evberen.app.infotracker.dto;

/**
 * A place on the line: its short code and its full name.
 */
public class LocationDTO {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
