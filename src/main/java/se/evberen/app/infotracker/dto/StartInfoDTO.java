/*
 * Holds start information for one train. The train number is fixed at construction. The last
 * position, next position, next stop, delay and event message are set afterwards and stay null
 * until then. StartInfoController casts its dataObject to this type before building its adapter.
 */
package se.evberen.app.infotracker.dto;

import com.google.gson.annotations.SerializedName;

public class StartInfoDTO {
    final private Integer trainNr;
    private StartInfoLastPosDTO lastPos;
    private StartInfoNextPosDTO nextPos;
    private StartInfoNextStopDTO nextStop;
    private StartInfoDelayDTO delay;
    /**
     * Gson maps the JSON key "eventMsg" to this field.
     */
    @SerializedName("eventMsg")
    private String eventMessage;
    public StartInfoDTO(Integer trainNr) {
        this.trainNr = trainNr;
    }
    public Integer getTrainNr() {
        return trainNr;
    }
    public StartInfoLastPosDTO getLastPos() {
        return lastPos;
    }
    public void setLastPos(StartInfoLastPosDTO lastPos) {
        this.lastPos = lastPos;
    }
    public StartInfoNextPosDTO getNextPos() {
        return nextPos;
    }
    public void setNextPos(StartInfoNextPosDTO nextPos) {
        this.nextPos = nextPos;
    }
    public StartInfoNextStopDTO getNextStop() {
        return nextStop;
    }
    public void setNextStop(StartInfoNextStopDTO nextStop) {
        this.nextStop = nextStop;
    }
    public StartInfoDelayDTO getDelay() {
        return delay;
    }
    public void setDelay(StartInfoDelayDTO delay) {
        this.delay = delay;
    }
    public String getEventMessage() {
        return eventMessage;
    }
    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }
}
