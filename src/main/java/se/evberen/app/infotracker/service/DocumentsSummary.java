/*
 * Accumulates statistics for one directory subtree: counts, documents queued for download, and
 * flags for pending read confirmations and future versions. DocumentService sets the own-folder
 * flags directly, while the subfolder flags are set only by add when a child summary is merged.
 * getDownloadDocumentUuids turns the queued documents into the version UUIDs not yet on disk.
 */
package se.evberen.app.infotracker.service;

import java.util.ArrayList;
import java.util.List;

import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.VersionDTO;

public class DocumentsSummary {

    private int directoryCount;
    private int fileCount;
    /**
     * Set when any merged child, at any depth, has a pending read confirmation.
     */
    private boolean subFolderHasReadAck;
    private boolean subFolderHasComingVersion;
    private boolean folderHasReadAck;
    private boolean folderHasComingVersion;
    private final List<DocumentDTO> downloadDocumentsList;

    /**
     * Package-private, so summaries are created by DocumentService.
     */
    DocumentsSummary() {
        directoryCount    = 0;
        fileCount         = 0;
        subFolderHasReadAck = false;
        subFolderHasComingVersion = false;
        folderHasReadAck = false;
        folderHasComingVersion = false;
        downloadDocumentsList = new ArrayList<>();
    }

    int getDirectoryCount() {
        return directoryCount;
    }

    void setDirectoryCount(int directoryCount) {
        this.directoryCount = directoryCount;
    }

    private int getFileCount() {
        return fileCount;
    }

    void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    private List<DocumentDTO> getDownloadDocumentsList() {
        return downloadDocumentsList;
    }

    public boolean isSubFolderHasReadAck() {
        return subFolderHasReadAck;
    }

    public boolean isSubFolderHasComingVersion() {
        return subFolderHasComingVersion;
    }

    public boolean isFolderHasReadAck() {
        return folderHasReadAck;
    }

     void setFolderHasReadAck(boolean folderHasReadAck) {
        this.folderHasReadAck = folderHasReadAck;
    }

    public boolean isFolderHasComingVersion() {
        return folderHasComingVersion;
    }

     void setFolderHasComingVersion(boolean folderHasComingVersion) {
        this.folderHasComingVersion = folderHasComingVersion;
    }

    void addDownloadDocumentToList(DocumentDTO documentDTO) {
        this.downloadDocumentsList.add(documentDTO);
    }

    /**
     * Collects each non-null version UUID whose PDF is not found in local storage, and a document
     * queued twice gives its UUIDs twice. Example: a document with versions a and b, where only a
     * is on disk, gives [b].
     */
    public List<String> getDownloadDocumentUuids() {
        List<String> uuids = new ArrayList<>();
        for (DocumentDTO doc : getDownloadDocumentsList()) {
            // documents without versions have nothing to download
            if ( doc.getVersions() == null ) {
                continue;
            }
            for ( VersionDTO ver : doc.getVersions()) {
                if ( ver.getUuid() != null ) {
                    if ( ! FileSystemService.DocumentExists(ver.getUuid())) {
                        uuids.add(ver.getUuid());
                    }
                }
            }
        }
        return uuids;
    }

    /**
     * Merges a child summary: counts are summed and its queued documents appended. The child's own
     * or subfolder flags set only this summary's subfolder flags, and this summary's own flags
     * stay unchanged. A merge never clears a flag.
     */
    public void add(DocumentsSummary otherDocumentsSummary) {
        this.directoryCount += otherDocumentsSummary.getDirectoryCount();
        this.fileCount += otherDocumentsSummary.getFileCount();
        for ( DocumentDTO doc : otherDocumentsSummary.getDownloadDocumentsList()) {
            this.addDownloadDocumentToList(doc);
        }
        if ( otherDocumentsSummary.isFolderHasReadAck() || otherDocumentsSummary.isSubFolderHasReadAck() ) {
            subFolderHasReadAck = true;
        }
        if ( otherDocumentsSummary.isFolderHasComingVersion() || otherDocumentsSummary.isSubFolderHasComingVersion() ) {
            this.subFolderHasComingVersion = true;
        }
    }

    /**
     * Multi-line debug text of the counts and flags, leaving out the download list.
     */
    @Override
    public String toString() {
        return "DirCount:   " + this.directoryCount + "\n" +
                "FileCount: " + this.fileCount + "\n" +
                "subAck:    " + this.subFolderHasReadAck + "\n" +
                "subVer:    " + this.subFolderHasComingVersion + "\n" +
                "Ack:       " + this.folderHasReadAck + "\n" +
                "Ver:       " + this.folderHasComingVersion + "\n";
    }
}
