package se.evberen.app.infotracker.dto.documents;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

public class DirectoryDTO {
    /**
     * Null for the list of roots that the app builds itself.
     */
    @Getter
    @Setter
    private Integer id;

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private String type;

    @Getter
    @Setter
    private ArrayList<DocumentDTO> documents;

    @Getter
    @Setter
    private List<DirectoryDTO> directories;
}
