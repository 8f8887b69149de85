/*
 * One row of the phone search answer. The description can be missing, as it is for Gnesta in the
 * tests.
 */
package se.evberen.app.infotracker.dto;

public class PhoneRowDTO {
    private LocationDTO location;
    private String description;
    private String phone;

    public LocationDTO getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }
}
