/*
 * Immutable delay entry holding a location and a message text.
 */
package se.evberen.app.infotracker.dto;

import com.google.gson.annotations.SerializedName;

public class StartInfoDelayDTO {
    /**
     * Gson uses the names "loc" and "msg" as the JSON keys for these two fields.
     */
    @SerializedName("loc")
    private final LocationDTO location;
    @SerializedName("msg")
    private final String message;
    public StartInfoDelayDTO(LocationDTO location, String message) {
        this.location = location;
        this.message = message;
    }
    public LocationDTO getLocation() {
        return location;
    }
    public String getMessage() {
        return message;
    }
}
