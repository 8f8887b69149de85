/*
 * Represents one traffic message: where it applies (loc), a time of day, the message text and the
 * train it concerns, all mutable and null until set.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.joda.time.LocalTime;

public class TrafficMessageRowDTO {
    private LocationDTO loc;
    /**
     * The HH:mm:ss pattern is a Jackson annotation describing a 24-hour time such as 06:30:00.
     */
    @JsonFormat(pattern = "HH:mm:ss")
    private LocalTime time;
    private String msg;
    private TrafficMessageTrainDTO train;

    public TrafficMessageTrainDTO getTrain() {
        return train;
    }

    public void setTrain(TrafficMessageTrainDTO train) {
        this.train = train;
    }

    public LocationDTO getLoc() {
        return loc;
    }

    public void setLoc(LocationDTO loc) {
        this.loc = loc;
    }

    public LocalTime getTime() {
        return time;
    }

    public void setTime(LocalTime time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
