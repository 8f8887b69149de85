/*
 * Pairs an education with a flag saying whether it is enabled.
 */
package se.evberen.app.infotracker.dto.documents;

import lombok.Getter;
import lombok.Setter;

public class EnabledEducationDTO { 

    @Getter
    @Setter
    private EducationDTO education;

    @Getter
    @Setter
    private boolean enabled;
}
