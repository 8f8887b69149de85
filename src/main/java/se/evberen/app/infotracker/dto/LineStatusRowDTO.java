/*
 * Represents one line status row: a location plus two lists of TrainDTO, left and right, each null
 * until set.
 */
package se.evberen.app.infotracker.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineStatusRowDTO {
    /**
     * Gson reads this field from the JSON key "loc" instead of "location".
     */
    @SerializedName("loc")
    private LocationDTO location;
    private List<TrainDTO> left;
    private List<TrainDTO> right;

    public LocationDTO getLocation() {
        return location;
    }

    public void setLocation(LocationDTO location) {
        this.location = location;
    }

    public List<TrainDTO> getLeft() {
        return left;
    }

    public void setLeft(List<TrainDTO> left) {
        this.left = left;
    }

    public List<TrainDTO> getRight() {
        return right;
    }

    public void setRight(List<TrainDTO> right) {
        this.right = right;
    }
}
