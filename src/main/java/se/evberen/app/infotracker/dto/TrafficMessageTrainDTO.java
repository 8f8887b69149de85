/*
 * Identifies the train a traffic message concerns by train number, departure date and dst
 * location, all settable and null by default.
 */
package se.evberen.app.infotracker.dto;

import org.joda.time.LocalDate;

public class TrafficMessageTrainDTO {
    private Integer trainNr;
    /**
     * This date has no format annotation, unlike the time field in TrafficMessageRowDTO.
     */
    private LocalDate departureDate;
    private LocationDTO dst;

    public Integer getTrainNr() {
        return trainNr;
    }

    public void setTrainNr(Integer trainNr) {
        this.trainNr = trainNr;
    }

    public LocalDate getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(LocalDate departureDate) {
        this.departureDate = departureDate;
    }

    public LocationDTO getDst() {
        return dst;
    }

    public void setDst(LocationDTO dst) {
        this.dst = dst;
    }
}
