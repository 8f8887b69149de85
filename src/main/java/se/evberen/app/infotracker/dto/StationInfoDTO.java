package se.evberen.app.infotracker.dto;

import java.util.List;

public class StationInfoDTO {
    private List<StationTrainDTO> trains;
    /**
     * "arr" or "dpt", the direction the trains were asked for.
     */
    private String dir;

    public List<StationTrainDTO> getTrains() {
        return trains;
    }

    public String getDir() {
        return dir;
    }
}
