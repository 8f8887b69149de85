/*
 * Walks the document tree recursively to build a DocumentsSummary: directory and file counts, the
 * documents to download, and flags for unconfirmed reads and for versions that start later. Each
 * directory's summary is merged into its parent through DocumentsSummary.add, so a child's own
 * flags become the parent's subfolder flags.
 */
package se.evberen.app.infotracker.service;

import org.joda.time.LocalDate;

import se.evberen.app.infotracker.dto.documents.DirectoryDTO;
import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.DocumentsMetadataDTO;
import se.evberen.app.infotracker.dto.documents.VersionDTO;

public class DocumentService {

    /**
     * Counts only the top-level directories here; their merged summaries add the files and deeper
     * directories. Example: two directories with one subdirectory each give 2 + 1 + 1 = 4.
     */
    public static DocumentsSummary SummarizeDocuments(DocumentsMetadataDTO documentsMetadata) {
        DocumentsSummary documentsSummary = new DocumentsSummary();

        if (documentsMetadata.getDirectories() != null) {
            documentsSummary.setDirectoryCount(documentsMetadata.getDirectories().size());
            for (DirectoryDTO dir : documentsMetadata.getDirectories()) {
                documentsSummary.add(SummarizeDocuments(dir));
            }
        }

         return documentsSummary;
    }

    public static DocumentsSummary SummarizeDocuments(DirectoryDTO directory) {

        DocumentsSummary documentsSummary = new DocumentsSummary();

        if (directory.getDocuments() != null) {
            documentsSummary.setFileCount(directory.getDocuments().size());

            for (DocumentDTO doc : directory.getDocuments()) {
                // Documents with deferred download are counted but not queued for download.
                if ( ! doc.getDeferredDownload() ) {
                    documentsSummary.addDownloadDocumentToList(doc);
                }
                if ( doc.getVersions() != null ) {
                    for (VersionDTO version : doc.getVersions()) {
                        // A document that requires read confirmation flags the folder when any of
                        // its versions lacks a READ acknowledgement.
                        if ( doc.getReadConfirmation().equals("CONFIRM_READ") ) {
                            if (!DocumentReadAcks.getReadAck(doc.getId() , version.getId()).equals("READ")) {
                                documentsSummary.setFolderHasReadAck(true);
                            }

                        }

                        if ( version.getValidFrom() != null ) {
                            // A valid-from date after today counts as a coming version; a date of
                            // today does not.
                            if ( version.getValidFrom().isAfter(LocalDate.now())) {
                                documentsSummary.setFolderHasComingVersion(true);
                            }
                        }
                    }
                }
            }
        }

        if (directory.getDirectories() != null) {
            // Adds the subdirectory count to the value already set, and the merged children then
            // add their own counts.
            documentsSummary.setDirectoryCount(documentsSummary.getDirectoryCount() + directory.getDirectories().size());
            for ( DirectoryDTO dir : directory.getDirectories()) {
                documentsSummary.add(SummarizeDocuments(dir));
            }
        }

        return documentsSummary;

    }

}
