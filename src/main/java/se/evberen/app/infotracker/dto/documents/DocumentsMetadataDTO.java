/*
 * Wraps the directory list; Lombok writes its getter and setter.
 */
package se.evberen.app.infotracker.dto.documents;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

public class DocumentsMetadataDTO {
    @Getter
    @Setter
    private List<DirectoryDTO> directories;
}
