/*
 * Callback receiving changed kororder settings rows, each as a string map.
 */
package se.evberen.app.infotracker.service;

import java.util.List;
import java.util.Map;

public interface KororderSettingsListener {
    void onDataChanged(List<Map<String, String>> rowsChanged);
}
