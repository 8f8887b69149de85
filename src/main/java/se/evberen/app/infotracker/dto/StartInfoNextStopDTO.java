/*
 * Immutable description of a train's next stop: its location, arrival and departure times,
 * announced and estimated departure times, and track. All of these are given to the single
 * constructor and cannot change afterwards.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalTime;

public class StartInfoNextStopDTO {
    @SerializedName("loc")
    private final LocationDTO location;
    /**
     * Each time field carries the Jackson pattern HH:mm:ss, such as 08:15:00. The location uses
     * the Gson key "loc".
     */
    @JsonFormat(pattern = "HH:mm:ss")
    private final LocalTime arrivalTime;
    @JsonFormat(pattern = "HH:mm:ss")
    private final LocalTime departureTime;
    @JsonFormat(pattern = "HH:mm:ss")
    private final LocalTime announcedDepartureTime; // Annonserad avgångstid
    @JsonFormat(pattern = "HH:mm:ss")
    private final LocalTime estimatedDepartureTime; // Beräknad avgångstid
    /**
     * The track is kept as text, not as a number.
     */
    private final String track;
    /**
     * All four times share the type LocalTime. Swapping arrival, departure, announced or estimated
     * departure therefore still compiles, so the argument order must be followed.
     */
    public StartInfoNextStopDTO(LocationDTO location, LocalTime arrivalTime, LocalTime departureTime, LocalTime announcedDepartureTime, LocalTime estimatedDepartureTime, String track) {
        this.location = location;
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.announcedDepartureTime = announcedDepartureTime;
        this.estimatedDepartureTime = estimatedDepartureTime;
        this.track = track;
    }
    public LocationDTO getLocation() {
        return location;
    }
    public String getTrack() {
        return track;
    }
    public LocalTime getArrivalTime() {
        return arrivalTime;
    }
    public LocalTime getDepartureTime() {
        return departureTime;
    }
    public LocalTime getAnnouncedDepartureTime() {
        return announcedDepartureTime;
    }
    public LocalTime getEstimatedDepartureTime() {
        return estimatedDepartureTime;
    }
}
