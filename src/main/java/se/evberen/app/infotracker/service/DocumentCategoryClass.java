/*
 * Integer codes that tell education documents apart from worker-category documents.
 */
package se.evberen.app.infotracker.service;

public class DocumentCategoryClass {
    public final static int EDUCATION = 0;
    public final static int WORKERCATEGORY = 1;
}
