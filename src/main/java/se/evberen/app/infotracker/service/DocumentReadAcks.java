/*
 * Keeps read acknowledgements for each document version in a static DocAckStruct cache and
 * persists them as JSON in the activity's settings under readAcks. Initialize must run before
 * update or getReadAck, since both load and store through the saved activity.
 */
package se.evberen.app.infotracker.service;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.data.DocAckStruct;

public class DocumentReadAcks {
    private static DocAckStruct readAcks = null;
    private static MainActivity mainActivity;

    public static void Initialize(MainActivity mainActivity) {
        GsonHelper.Initialize();
        DocumentReadAcks.mainActivity = mainActivity;
    }

    /**
     * Loads the cache only once. An empty stored string starts a new DocAckStruct.
     */
    private static void restoreReadAcks() {

        if (readAcks == null) {
            String previousReadAcks = mainActivity.getSetting("readAcks");
            if (!previousReadAcks.equals("")) {
                readAcks = GsonHelper.toObject(previousReadAcks, DocAckStruct.class);
            } else {
                readAcks = new DocAckStruct();
            }
        }
    }

    /**
     * Each update rewrites the whole JSON setting.
     */
    public static void update(Integer documentID, Integer versionID, String message) {
        restoreReadAcks();
        readAcks.setAck(documentID, versionID, message);
        String readAckString = GsonHelper.toJson(readAcks);
        mainActivity.storeSetting("readAcks", readAckString);
    }

    public static String getReadAck(Integer documentId, Integer versionId) {
        restoreReadAcks();
        return readAcks.getAck(documentId, versionId);

    }
}
