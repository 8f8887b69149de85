/*
 * The only run-order DTO here that has setters: it is filled in to ask for orders for a train on a
 * given date between two stations.
 */
package se.evberen.app.infotracker.dto.kororder;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.joda.time.LocalDate;

public class KororderRequestDTO {
    private Integer trainNr;
    /**
     * Gson writes this field with GsonHelper's adapter, as yyyy-MM-dd, the same pattern as the
     * annotation.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate departureDate;
    private String fromStation;
    private String toStation;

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

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }
}
