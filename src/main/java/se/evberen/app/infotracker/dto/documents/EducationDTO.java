/*
 * An id and name pair; id is an int, so it is never null.
 */
package se.evberen.app.infotracker.dto.documents;

import lombok.Getter;
import lombok.Setter;

public class EducationDTO {
    @Getter
    @Setter
    private int id;

    @Getter
    @Setter
    private String name;
}
