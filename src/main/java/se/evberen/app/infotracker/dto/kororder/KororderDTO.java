/*
 * The answer to a run-order request: an error flag and message, train details, creation and expiry
 * times, the routes that were asked for, and the stations together with their orders.
 */
package se.evberen.app.infotracker.dto.kororder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class KororderDTO {
    private Integer id;
    /**
     * This is a Boolean, so it is null when the answer lacks it; unboxing it directly would then
     * throw, so compare it with Boolean.TRUE.equals.
     */
    private Boolean error;
    private String errorMsg;
    private String info;
    private Boolean testEnvironment;
    private String trainType;
    private Integer technicalTrainNr;
    /**
     * Read through GsonHelper's LocalDateTime adapter, in the form yyyy-MM-dd'T'HH:mm:ss.
     */
    private LocalDateTime created;
    private LocalDateTime expire;
    private List<KororderRouteDTO> routes;
    /**
     * Empty, not null, in a new instance: it stands for "no orders yet".
     */
    private List<KororderStationDTO> stations = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getInfo() {
        return info;
    }

    public Boolean getTestEnvironment() {
        return testEnvironment;
    }

    public String getTrainType() {
        return trainType;
    }

    public Integer getTechnicalTrainNr() {
        return technicalTrainNr;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public LocalDateTime getExpire() {
        return expire;
    }

    public List<KororderRouteDTO> getRoutes() {
        return routes;
    }

    public List<KororderStationDTO> getStations() {
        return stations;
    }
}
