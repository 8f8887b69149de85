/*
 * One leg of the run order: from-station, to-station and departure date. It mirrors the request
 * fields but is read-only.
 */
package se.evberen.app.infotracker.dto.kororder;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.joda.time.LocalDate;

public class KororderRouteDTO {
    private String fromStation;
    private String toStation;
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate departureDate;

    public String getFromStation() {
        return fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public LocalDate getDepartureDate() {
        return departureDate;
    }
}
