/*
 * Package-private holder of the versionId-to-level SparseArray, which DocAckStruct reads and fills
 * in place.
 */
package se.evberen.app.infotracker.data;

import android.util.SparseArray;

public class VersionAckStruct {
    private final SparseArray<String> versionAcks;
    VersionAckStruct() {
        versionAcks = new SparseArray<String>();
    }
    SparseArray<String> getVersionAcks() {
        return versionAcks;
    }
}
