/*
 * Persists DTOs and lists of DTOs as JSON strings in the app settings, through a MainActivity kept
 * in a static field. Initialize must run before any store or load, because all of them use that
 * field. A single object goes under one key. A list is stored as prefix_count plus one entry per
 * index, for example kororder_count = "2", kororder_0 and kororder_1. Loading reads the count back
 * and converts each entry with GsonHelper.
 */
package se.evberen.app.infotracker.service;

import java.util.ArrayList;
import java.util.List;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.dto.documents.DocumentsMetadataDTO;
import se.evberen.app.infotracker.dto.documents.EnabledEducationDTO;
import se.evberen.app.infotracker.dto.documents.EnabledWorkerCategoryDTO;
import se.evberen.app.infotracker.dto.kororder.KororderDTO;
import se.evberen.app.infotracker.dto.kororder.KororderRequestDTO;

public class SettingsHandler {

    private static MainActivity context;


    /**
     * Keeps the given activity for all later calls; calling this again replaces it.
     */
    public static void Initialize(MainActivity callingContext) {
        context = callingContext;
    }

    public static void storeDocumentEducations(List<EnabledEducationDTO> enabledEducationDTO) {
        storeObject("educations", enabledEducationDTO);
    }

    public static List<EnabledEducationDTO> loadDocumentEducations() {
        return loadObjectList("educations", EnabledEducationDTO.class);
    }

    public static void storeDocumentWorkerCategories(List<EnabledWorkerCategoryDTO> enabledWorkerCategoryDTO) {
        storeObject("workerCategories", enabledWorkerCategoryDTO);
    }

    public static List<EnabledWorkerCategoryDTO> loadDocumentWorkerCategories() {
        return loadObjectList("workerCategories", EnabledWorkerCategoryDTO.class);
    }

    public static void storeKororderSettingsObject(List<KororderRequestDTO> kororderList) {
        storeObject( "kororder_setting", kororderList);
    }

    public static List<KororderRequestDTO> loadKororderSettingsObject() {
        return loadObjectList( "kororder_setting", KororderRequestDTO.class);
    }

    public static void storeKorOrderObject(List<KororderDTO> kororderList) {
        storeObject( "kororder", kororderList);
    }

    public static List<KororderDTO> loadKororderObject() {
        return loadObjectList( "kororder", KororderDTO.class);
    }

    public static DocumentsMetadataDTO loadDocumentStruct() {
        return loadObject("documentstruct", DocumentsMetadataDTO.class);
    }

    public static void storeDocumentStruct(DocumentsMetadataDTO documentStruct) {
        storeObject("documentstruct", documentStruct);
    }

    private static <T> T loadObject(String settingsPrefix, Class<T> cls) {
        // Returns whatever GsonHelper makes of the stored string for this key, with no fallback
        // for a key that was never stored.
        String jsonObject = context.getSetting(settingsPrefix);
        return GsonHelper.toObject(jsonObject, cls);
    }

    private static <T> List<T> loadObjectList(String settingsPrefix, Class<T> cls) {
        String jsonObject;
        T obj;
        List<T> objectList = new ArrayList<>();
        Integer i;
        // A missing or empty count gives an empty list, and so does a count that toInt cannot
        // parse, since toInt then returns 0.
        if (context.getSetting(settingsPrefix + "_count") != null && !context.getSetting(settingsPrefix + "_count").equals("")) {
            i = ValuesFormatter.toInt(context.getSetting(settingsPrefix + "_count"));
            for (int j = 0; j < i; j++) {
                jsonObject = context.getSetting(settingsPrefix + "_" + j);
                // Entries that convert to null are skipped, so the result can be shorter than the
                // stored count.
                obj = GsonHelper.toObject(jsonObject, cls);
                if (obj != null) {
                    objectList.add(obj);
                }
            }

        }
        return objectList;
    }

    private static <T> void storeObject(String settingsPrefix, T object) {
        // A null object writes nothing and leaves the previous value under the key.
        if (object != null) {
            String jsonObject = GsonHelper.toJson(object);
            context.storeSetting(settingsPrefix, jsonObject);
        }
    }
    /**
     * Java picks this overload for List arguments at compile time. An empty list writes count 0.
     * A shorter list leaves higher entries in place, and they are not read: storing 3 after 5
     * leaves prefix_3 and prefix_4 unread.
     */
    private static <T> void storeObject(String settingsPrefix, List<T> listObject) {
        String jsonObject;
        // The count is written before the entries; a size of 3 is stored as "3", which toInt reads
        // back as 3.
        context.storeSetting(settingsPrefix + "_count", ValuesFormatter.toString(listObject.size()));
        if (listObject.size() > 0) {
            for (int i = 0; i < listObject.size(); i++) {
                jsonObject = GsonHelper.toJson(listObject.get(i));
                context.storeSetting(settingsPrefix + "_" + i, jsonObject );
            }
        }
    }
}
