package se.evberen.app.infotracker.dto;

public class GradientDTO {
    /**
     * Distance along the line in metres.
     */
    private Double horizontal;
    /**
     * Height at that distance.
     */
    private double vertical;

    public Double getHorizontal() {
        return horizontal;
    }

    public double getVertical() {
        return vertical;
    }
}
