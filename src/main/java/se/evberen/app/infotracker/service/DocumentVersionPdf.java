/*
 * Pairs a document with one of its versions so both can be passed as one value. It has plain
 * getters and setters and no checks.
 */
package se.evberen.app.infotracker.service;

import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.VersionDTO;

public class DocumentVersionPdf {

    private DocumentDTO document;
    private VersionDTO version;

    public DocumentDTO getDocument() {
        return document;
    }

    public void setDocument(DocumentDTO document) {
        this.document = document;
    }

    public VersionDTO getVersion() {
        return version;
    }

    public void setVersion(VersionDTO version) {
        this.version = version;
    }
}
