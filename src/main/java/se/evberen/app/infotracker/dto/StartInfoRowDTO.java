/*
 * Immutable: both fields are set once in the constructor and only read afterwards, so a changed
 * row needs a new instance.
 */
package se.evberen.app.infotracker.dto;

/**
 * One key/value row of the start screen.
 */
public class StartInfoRowDTO {
    private final String key;
    private final String value;

    public StartInfoRowDTO(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
