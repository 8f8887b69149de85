/*
 * Names a root and the id of its directory; directoryId is an Integer, so it may be null.
 */
package se.evberen.app.infotracker.dto.documents;

import lombok.Getter;
import lombok.Setter;

public class RootDTO {
    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private Integer directoryId;

    @Getter
    @Setter
    private String type;
}
