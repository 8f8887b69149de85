/*
 * Carries one read-confirmation level as a settable string.
 */
package se.evberen.app.infotracker.dto.documents;

import lombok.Getter;
import lombok.Setter;

public class ConfirmReadDTO {
    /**
     * "OPENED" or "READ".
     */
    @Getter
    @Setter
    private String level;
}
