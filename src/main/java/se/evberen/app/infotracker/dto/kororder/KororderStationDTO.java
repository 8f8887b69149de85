/*
 * One stop in the run order: its abbreviation and position, arrival and departure times, extra
 * info lines, a highlight flag and the orders that apply there.
 */
package se.evberen.app.infotracker.dto.kororder;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.List;

import org.joda.time.LocalTime;

public class KororderStationDTO {
    private String abbr;
    /**
     * Kilometre post of the station.
     */
    private Double distance;
    /**
     * These are object types, so any of them can be null when the answer leaves it out.
     */
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime arrival;
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime departure;
    /**
     * Extra lines; "På", "Av" and "På/Av" mark boarding and alighting.
     */
    private List<String> info;
    /**
     * A Boolean, so it is null when missing; unboxing it directly would throw.
     */
    private Boolean highlight;
    private List<KororderOrderDTO> orders;

    public String getAbbr() {
        return abbr;
    }

    public Double getDistance() {
        return distance;
    }

    public LocalTime getArrival() {
        return arrival;
    }

    public LocalTime getDeparture() {
        return departure;
    }

    public List<String> getInfo() {
        return info;
    }

    public Boolean getHighlight() {
        return highlight;
    }

    public List<KororderOrderDTO> getOrders() {
        return orders;
    }
}
