/*
 * Pairs a place with a time of day. Gson reads the time through GsonHelper's LocalTime adapter,
 * whose write pattern matches this annotation.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalTime;

public class StartInfoNextPosDTO {
    /**
     * Read from JSON key "loc".
     */
    @SerializedName("loc")
    private LocationDTO location;
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime time;

    public LocationDTO getLocation() {
        return location;
    }

    public LocalTime getTime() {
        return time;
    }
}
