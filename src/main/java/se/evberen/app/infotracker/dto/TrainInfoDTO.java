/*
 * Train information result keyed by a train number and a date, both fixed at construction. Its
 * list of TrainInfoRowDTO rows stays null until setTrainInfo is called.
 */
package se.evberen.app.infotracker.dto;

import java.util.List;

import org.joda.time.LocalDate;

public class TrainInfoDTO {
    final private Integer trainNr;
    final private LocalDate date;
    private List<TrainInfoRowDTO> trainInfo;

    public TrainInfoDTO(Integer trainNr, LocalDate date) {
        this.trainNr = trainNr;
        this.date = date;
    }

    public Integer getTrainNr() {
        return trainNr;
    }

    public LocalDate getDate() {
        return date;
    }

    public List<TrainInfoRowDTO> getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(List<TrainInfoRowDTO> trainInfo) {
        this.trainInfo = trainInfo;
    }
}
