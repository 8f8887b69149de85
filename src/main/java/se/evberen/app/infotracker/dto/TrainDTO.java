/*
 * Represents a train listed on either side of a LineStatusRowDTO: its number, delay, departure
 * date and destination, each mutable and null until set.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDate;

public class TrainDTO {
    private Integer trainNr;
    private Integer delay;
    /**
     * Jackson reads this date with the pattern yyyy-MM-dd, meaning a four-digit year, then a
     * two-digit month and day, joined by hyphens.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate departureDate;
    /**
     * Gson maps the JSON key "dst" to this field, while the getter and setter use the longer name
     * destination.
     */
    @SerializedName("dst")
    private LocationDTO destination;

    public Integer getTrainNr() {
        return trainNr;
    }

    public void setTrainNr(Integer trainNr) {
        this.trainNr = trainNr;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public LocalDate getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(LocalDate departureDate) {
        this.departureDate = departureDate;
    }

    public LocationDTO getDestination() {
        return destination;
    }

    public void setDestination(LocationDTO destination) {
        this.destination = destination;
    }
}
