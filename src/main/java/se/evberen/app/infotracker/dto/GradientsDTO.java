/*
 * The JSON answer for one train number, holding three lists along the line: stations with their
 * metre marks, heights by distance, and map coordinates by distance.
 */
package se.evberen.app.infotracker.dto;

import java.util.List;

import se.evberen.app.infotracker.dto.kororder.StationDTO;

public class GradientsDTO {
    private Integer trainNr;
    private List<StationDTO> stations;
    private List<GradientDTO> gradients;
    private List<PositionDTO> positions;

    public Integer getTrainNr() {
        return trainNr;
    }

    public List<StationDTO> getStations() {
        return stations;
    }

    public List<GradientDTO> getGradients() {
        return gradients;
    }

    public List<PositionDTO> getPositions() {
        return positions;
    }
}
