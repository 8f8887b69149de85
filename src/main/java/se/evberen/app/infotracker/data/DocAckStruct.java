/*
 * Records an acknowledgement level for each document and version in two levels of SparseArray.
 * setAck creates the inner VersionAckStruct the first time a docId is seen. getAck answers
 * "UNREAD" when either level is missing or the lookup throws.
 */
package se.evberen.app.infotracker.data;

import android.util.Log;
import android.util.SparseArray;

public class DocAckStruct {
    /**
     * Keyed by docId. Each value maps versionId to its level string.
     */
    private final SparseArray<VersionAckStruct> documentAcks = new SparseArray<VersionAckStruct>();
    /**
     * A null docId or versionId fails when it is unboxed to int. setAck lets that exception
     * propagate, while getAck catches it and returns "UNREAD".
     */
    public void setAck(Integer docId, Integer versionId, String level) {
        VersionAckStruct vas = documentAcks.get(docId, null);
        if (vas == null) {
            VersionAckStruct verAck = new VersionAckStruct();
            verAck.getVersionAcks().put(versionId, level);
            documentAcks.put(docId, verAck);
        }
        else {
            // Setting the same versionId again replaces the level stored before.
            vas.getVersionAcks().put(versionId, level);
        }
    }
    public String getAck(Integer docId, Integer versionId) {
        String ack = "UNREAD";   // Default anse ej läst
        try {
            VersionAckStruct vas = documentAcks.get(docId, null);
            if (vas == null) {
                return ack;
            }
            ack = vas.getVersionAcks().get(versionId, null);
            if (ack == null) {
                ack = "UNREAD";
            }
        }
        catch (Exception e) {
            Log.e("DocAckStruct", e.toString());
            ack = "UNREAD";
        }
        return ack;
    }
}
