/*
 * Immutable wrapper that pairs a train number with its LineStatusRowDTO rows. The list reference
 * is stored as given and returned unchanged.
 */
package se.evberen.app.infotracker.dto;

import java.util.List;

public class LineStatusDTO {
    final private Integer trainNr;
    final private List<LineStatusRowDTO> lineStatus;

    public LineStatusDTO(Integer trainNr, List<LineStatusRowDTO> lineStatus) {
        this.trainNr = trainNr;
        this.lineStatus = lineStatus;
    }

    public Integer getTrainNr() {
        return trainNr;
    }

    public List<LineStatusRowDTO> getLineStatus() {
        return lineStatus;
    }
}
