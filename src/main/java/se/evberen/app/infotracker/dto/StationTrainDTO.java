/*
 * Mutable row for one train on a station board. It holds a technical and an advertised train
 * number and a departure date. It also has three LocationDTO fields, dst, ogn and lastPos. Finally
 * it carries a status, a delay, a track, and scheduled and estimated times of day.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class StationTrainDTO {
    /**
     * The technical number is an Integer while advTrainNr is a String, so the two cannot be
     * compared without converting one of them.
     */
    private Integer technicalTrainNr;
    private String advTrainNr;
    /**
     * departureDate has no pattern annotation, unlike the two time fields below.
     */
    private LocalDate departureDate;
    private LocationDTO dst;
    private LocationDTO ogn;
    private LocationDTO lastPos;
    /**
     * status is free text. No values are checked or restricted here.
     */
    private String status;
    /**
     * delay is a nullable Integer, so code that unboxes it must check for null first.
     */
    private Integer delay;
    private String track;
    /**
     * scdTime and estTime carry the Jackson pattern HH:mm:ss, such as 17:42:00.
     */
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime scdTime;
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime estTime;

    public Integer getTechnicalTrainNr() {
        return technicalTrainNr;
    }

    public void setTechnicalTrainNr(Integer technicalTrainNr) {
        this.technicalTrainNr = technicalTrainNr;
    }

    public String getAdvTrainNr() {
        return advTrainNr;
    }

    public void setAdvTrainNr(String advTrainNr) {
        this.advTrainNr = advTrainNr;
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

    public LocationDTO getOgn() {
        return ogn;
    }

    public void setOgn(LocationDTO ogn) {
        this.ogn = ogn;
    }

    public LocationDTO getLastPos() {
        return lastPos;
    }

    public void setLastPos(LocationDTO lastPos) {
        this.lastPos = lastPos;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public LocalTime getScdTime() {
        return scdTime;
    }

    public void setScdTime(LocalTime scdTime) {
        this.scdTime = scdTime;
    }

    public LocalTime getEstTime() {
        return estTime;
    }

    public void setEstTime(LocalTime estTime) {
        this.estTime = estTime;
    }
}
