/*
 * Pairs a worker category with a flag saying whether it is enabled.
 */
package se.evberen.app.infotracker.dto.documents;

import lombok.Getter;
import lombok.Setter;

public class EnabledWorkerCategoryDTO {

    @Getter
    @Setter
    private WorkerCategoryDTO workerCategory;

    @Getter
    @Setter
    private boolean enabled;
}
