/*
 * One version of a document, identified by an id and a uuid, with the date it is valid from and a
 * confirmed-read level string.
 */
package se.evberen.app.infotracker.dto.documents;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Getter;
import lombok.Setter;
import org.joda.time.LocalDate;

public class VersionDTO {
    @Getter
    @Setter
    private Integer id;

    @Getter
    @Setter
    private String uuid;

    @JsonFormat(pattern = "yyyy-MM-dd")
    @Getter
    @Setter
    private LocalDate validFrom;

    @Getter
    @Setter
    private String confirmedReadLevel;
}
