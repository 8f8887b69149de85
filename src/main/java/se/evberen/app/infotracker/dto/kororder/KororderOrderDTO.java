/*
 * One order at a station. Its limits are kept as the server's plain text rather than parsed into
 * times or positions.
 */
package se.evberen.app.infotracker.dto.kororder;

public class KororderOrderDTO {
    private Integer id;
    private String timeLimit;
    private String positionLimit;
    private String location;
    private String order;

    public Integer getId() {
        return id;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public String getPositionLimit() {
        return positionLimit;
    }

    public String getLocation() {
        return location;
    }

    public String getOrder() {
        return order;
    }
}
