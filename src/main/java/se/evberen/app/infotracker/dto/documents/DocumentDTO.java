/*
 * One document in a directory, with lists of versions, educations and worker categories; Lombok
 * generates every getter and setter. deferredDownload is a Boolean, so it can be null.
 */
package se.evberen.app.infotracker.dto.documents;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

public class DocumentDTO {
    @Getter
    @Setter
    private Integer id;

    @Getter
    @Setter
    private String title;

    /**
     * "CONFIRM_READ" when reading must be confirmed.
     */
    @Getter
    @Setter
    private String readConfirmation;

    @Getter
    @Setter
    private Boolean deferredDownload;

    @Getter
    @Setter
    private List<VersionDTO> versions;

    @Getter
    @Setter
    private List<EducationDTO> educations;

    @Getter
    @Setter
    private List<WorkerCategoryDTO> workerCategories;
}
