/*
 * Mutable record of a train's last known position: a location, a location status string, a time of
 * day and an integer delay, each null until set.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalTime;

public class StartInfoLastPosDTO {
    @SerializedName("loc")
    private LocationDTO location;
    private String locStatus;
    /**
     * The Jackson pattern HH:mm:ss describes a 24-hour time such as 14:05:30. Gson, which maps
     * "loc" here, does not use Jackson annotations.
     */
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime time;
    private Integer delay;

    public LocationDTO getLocation() {
        return location;
    }
    public void setLocation(LocationDTO location) {
        this.location = location;
    }
    public String getLocStatus() {
        return locStatus;
    }
    public void setLocStatus(String locStatus) {
        this.locStatus = locStatus;
    }
    public LocalTime getTime() {
        return time;
    }
    public void setTime(LocalTime time) {
        this.time = time;
    }
    public Integer getDelay() {
        return delay;
    }
    public void setDelay(Integer delay) {
        this.delay = delay;
    }
}
