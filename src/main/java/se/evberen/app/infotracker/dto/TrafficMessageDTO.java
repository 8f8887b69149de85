/*
 * Traffic message result: an optional train number and location, plus a list of
 * TrafficMessageRowDTO that starts out empty.
 */
package se.evberen.app.infotracker.dto;

import java.util.ArrayList;
import java.util.List;

public class TrafficMessageDTO {
    private Integer trainNr;
    private LocationDTO loc;
    private List<TrafficMessageRowDTO> messages;
    public TrafficMessageDTO() {
        // Starting with an empty ArrayList lets addMessage work without a prior call to
        // setMessages.
        messages = new ArrayList<TrafficMessageRowDTO>();
    }

    public Integer getTrainNr() {
        return trainNr;
    }

    public void setTrainNr(Integer trainNr) {
        this.trainNr = trainNr;
    }

    public LocationDTO getLoc() {
        return loc;
    }

    public void setLoc(LocationDTO loc) {
        this.loc = loc;
    }

    public List<TrafficMessageRowDTO> getMessages() {
        return messages;
    }

    public void setMessages(List<TrafficMessageRowDTO> messages) {
        this.messages = messages;
    }

    /**
     * Appends to whatever list setMessages stored last, so that list must be non-null and
     * modifiable.
     */
    public void addMessage(TrafficMessageRowDTO message) {
        messages.add(message);
    }
}
