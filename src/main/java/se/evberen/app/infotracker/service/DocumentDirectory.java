/*
 * Wraps a document, a directory or a root as one list item with a title, a type tag and a string
 * ID. Each constructor sets the tag to doc, dir or root, and isDocument, isDirectory and isRoot
 * test that tag. getDocument and getDirectory cast the wrapped object back to its class.
 */
package se.evberen.app.infotracker.service;

import se.evberen.app.infotracker.dto.documents.DirectoryDTO;
import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.RootDTO;

public class DocumentDirectory {

    /**
     * Holds the DTO passed to the constructor; its class matches the type tag set there.
     */
    private final Object docDir;
    private String title;
    private String type;
    private String ID;

    public DocumentDirectory(DocumentDTO document) {
        title = document.getTitle();
        type = "doc";
        ID = document.getId().toString();
        docDir = document;
    }

    public DocumentDirectory(DirectoryDTO directory) {
        title = directory.getName();
        type = "dir";
        // A directory without an ID leaves ID null.
        if (directory.getId() != null) {
            ID = directory.getId().toString();
        }
        docDir = directory;
    }

    public DocumentDirectory(RootDTO root) {
        title = root.getName();
        type = "root";
        ID = root.getDirectoryId().toString();
        docDir = root;
    }

    /**
     * Call only after isDocument is true, because a wrapped object of another type makes the cast
     * fail.
     */
    public DocumentDTO getDocument() {
        return (DocumentDTO) docDir;
    }

    /**
     * Call only after isDirectory is true, for the same reason.
     */
    public DirectoryDTO getDirectory() {
        return (DirectoryDTO) docDir;
    }

    public boolean isDocument() {
        return type.equals("doc");
    }

    public boolean isDirectory() {
        return type.equals("dir");
    }

    public boolean isRoot() {
        return type.equals("root");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @Override
    public String toString() {
        return "Title: " + title + " Type: " + type;
    }
}
