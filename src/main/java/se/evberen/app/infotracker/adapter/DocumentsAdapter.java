/*
 * Lists one directory as rows: its sub directories first, then its documents after dropping those
 * tied to an education or worker category that is disabled in the stored settings. The constructor
 * and setData both store the directory and rebuild the filtered document list through
 * filterDocuments, so getCount, getItem and getView index the same combined sequence. getView
 * wraps each position in a DocumentDirectory and picks its marks from it: a read-ack mark, a label
 * for versions not yet valid, and a document icon that is dimmed or tinted red when its version
 * files are missing or unusable.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.documents.DirectoryDTO;
import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.EducationDTO;
import se.evberen.app.infotracker.dto.documents.EnabledEducationDTO;
import se.evberen.app.infotracker.dto.documents.EnabledWorkerCategoryDTO;
import se.evberen.app.infotracker.dto.documents.VersionDTO;
import se.evberen.app.infotracker.dto.documents.WorkerCategoryDTO;
import se.evberen.app.infotracker.service.DocumentDirectory;
import se.evberen.app.infotracker.service.DocumentReadAcks;
import se.evberen.app.infotracker.service.DocumentService;
import se.evberen.app.infotracker.service.DocumentsSummary;
import se.evberen.app.infotracker.service.FileSystemService;
import se.evberen.app.infotracker.service.SettingsHandler;

/** Adapter listing the sub directories and documents of a directory */
public class DocumentsAdapter extends InfoTrackerAdapter {

    /**
     * Directory being shown. getCount and getItem return nothing for null, but filterDocuments
     * reads it without a check, so it must be set before that runs.
     */
    private DirectoryDTO curDir;
    /**
     * Filtered copy of curDir's documents; positions after the sub directories index into it.
     */
    private ArrayList<DocumentDTO> curDocuments;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    // All views will be stored and you can reference them later



    private static class ViewHolderItem {
        /**
         * Row views looked up once per inflated row and kept in the view's tag, so recycled rows
         * skip findViewById.
         */
        ImageView icon;
        ImageView readAckIcon;
        TextView title;
        /**
         * A text label, not an image: it shows the document_new string when a version is pending.
         */
        TextView comingVersionIcon;
    }

    /**
     * Obtained from the activity in the constructor and used to inflate documents_row.
     */
    private final LayoutInflater inflater;

    //conctructor
    public DocumentsAdapter(MainActivity context, DirectoryDTO directory) {
        curDir = directory;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds curDocuments right away so the first layout pass already sees the filtered list.
        filterDocuments();
    }

    @Override
    public int getCount() {
        // Counts sub directories plus the filtered documents; for example, 2 directories and 3
        // kept documents give 5 rows.
        int counter = 0;

        if(curDir == null)
            return counter;

        if(curDir.getDirectories() != null) {
            counter += curDir.getDirectories().size();
        }

        if(curDocuments != null) {
            counter += curDocuments.size();
        }

        return counter;
    }

    @Override
    public DocumentDirectory getItem(int position) {

        if(curDir == null) {
            return null;
        }

        // Directories take the first positions and documents follow: with 2 directories, position
        // 1 is the second directory and position 3 is document index 1. When there is no directory
        // list, positions go straight to the documents.
        if (curDir.getDirectories() != null) {
            if (position < curDir.getDirectories().size()) {
                return new DocumentDirectory(curDir.getDirectories().get(position));
            } else {
                return new DocumentDirectory(curDocuments.get(position - curDir.getDirectories().size()));
            }
        }
        return new DocumentDirectory(curDocuments.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // view must be checked for null since view might have a view that can be reused by the adapter
        ViewHolderItem viewHolder;
        if (view == null) {

            view = inflater.inflate(R.layout.documents_row, parent, false);

            viewHolder = new ViewHolderItem();

            // just add the view we are interested in to the ViewHolder
            viewHolder.readAckIcon = view.findViewById(R.id.documents_icon_readack);
            viewHolder.title = view.findViewById(R.id.document_name);
            viewHolder.comingVersionIcon = view.findViewById(R.id.documents_icon_lable);
            viewHolder.icon = view.findViewById(R.id.document_icon);

            // store the holder with the view.
            view.setTag(viewHolder);
        } else {
            //no need for a new ViewHolder
            viewHolder = (ViewHolderItem) view.getTag();
        }

        // A fresh DocumentDirectory is built on every call, so nothing from an earlier bind is
        // carried in it.
        DocumentDirectory dd = getItem(position);


        if(dd.isDirectory()) {
            //Summaries which decides what icon to view
            DocumentsSummary summary = DocumentService
                    .SummarizeDocuments(dd.getDirectory());


            // Either flag of the summary, the one for the folder itself or the one for its sub
            // folders, is enough to show each mark.
            if (summary.isSubFolderHasReadAck() || summary.isFolderHasReadAck()) {
                viewHolder.readAckIcon.setImageResource(R.mipmap.read_ack);
                viewHolder.readAckIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readAckIcon.setVisibility(View.GONE);
            }

            if (summary.isSubFolderHasComingVersion() || summary.isFolderHasComingVersion()) {
                viewHolder.comingVersionIcon.setText(R.string.document_new);
                viewHolder.comingVersionIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.comingVersionIcon.setVisibility(View.GONE);
            }
        } else {

            DocumentDTO doc = dd.getDocument();

            boolean showReadAck = false;

            // The read-ack mark is only considered for documents set to CONFIRM_READ that have at
            // least one version; other documents never show it here.
            if(doc.getReadConfirmation().equals("CONFIRM_READ") && doc.getVersions() != null &&
                    doc.getVersions().size() > 0) {
                // Starts from the first version's confirmed level. With more than one version,
                // every version, the first included, must also have a stored ack of READ. A single
                // other ack makes allRead false, and it stays false for the rest of the loop. For
                // example, two versions whose stored acks are READ and anything else end with
                // allRead false, so the mark shows.
                boolean allRead = doc.getVersions().get(0).getConfirmedReadLevel().equals("READ");
                if(doc.getVersions().size() > 1) {
                    for(VersionDTO version : doc.getVersions())
                    {
                        if(allRead && DocumentReadAcks.getReadAck(doc.getId(), version.getId())
                                .equals("READ")) {
                            allRead = true;
                        } else {
                            allRead = false;
                        }
                    }
                }
                if(allRead == false) {
                    showReadAck = true;
                }
            }

            if (showReadAck == true) {
                viewHolder.readAckIcon.setImageResource(R.mipmap.read_ack);
                viewHolder.readAckIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readAckIcon.setVisibility(View.GONE);
            }

            // Hidden first, then shown if any version has a validFrom later than today; versions
            // valid today or earlier, or with no date, leave it hidden.
            viewHolder.comingVersionIcon.setVisibility(View.GONE);
            if(doc.getVersions() != null) {
                for(VersionDTO version : doc.getVersions()) {
                    if(version.getValidFrom() != null && version.getValidFrom().isAfter(LocalDate.now())) {
                        viewHolder.comingVersionIcon.setText(R.string.document_new);
                        viewHolder.comingVersionIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // A recycled row may still carry the dimmed or red icon of a document row.
        viewHolder.icon.setAlpha(1f);
        viewHolder.icon.clearColorFilter();
        // Directory rows just get the folder icon; document rows are also checked against their
        // version files on disk.
        if(dd.getType().equals("dir")) {
            viewHolder.icon.setImageResource(R.mipmap.folder_icon);
        } else {
            viewHolder.icon.setImageResource(R.mipmap.document_file);

            boolean versionOk = true;
            boolean versionError = false;

            // A version list that is missing or empty, or whose first version has no uuid, counts
            // as an error and gets the red tint. When the first version has a uuid, each version's
            // file is checked, and a missing file only counts as not downloaded.
            if(dd.getDocument().getVersions() == null || dd.getDocument().getVersions().size() == 0) {
                versionOk = false;
                versionError = true;
            } else if (dd.getDocument().getVersions().get(0).getUuid() != null) {
                // Every version must exist on disk
                for (VersionDTO version : dd.getDocument().getVersions()) {
                    if (!FileSystemService.DocumentExists(version.getUuid())) {

                        versionOk = false;
                        // One missing file is enough, so the rest are not checked.
                        break;
                    }
                }
            } else {
                versionOk = false;
                versionError = true;
            }
            if(!versionOk) {
                //The download of the document is deferred
                if(dd.getDocument().getDeferredDownload() == true) {
                    viewHolder.readAckIcon.setImageResource(R.mipmap.document_clock);
                    viewHolder.readAckIcon.setVisibility(View.VISIBLE);
                }
                if(versionError == true) {
                    //The document has no usable version
                    viewHolder.icon.setAlpha(0.3f);
                    viewHolder.icon.setColorFilter(Color.rgb(255,0,0), PorterDuff.Mode.SRC_ATOP);
                } else {
                    //The document is not downloaded
                    viewHolder.icon.setAlpha(0.3f);
                }
            }
        }

        viewHolder.title.setText(dd.getTitle());

        return view;
    }

    @Override
    public void setData(Object data) {
        // The argument must be a DirectoryDTO; anything else fails the cast with a
        // ClassCastException.
        setData((DirectoryDTO)data);
    }

    private void setData(DirectoryDTO data) {
        // Re-filters before notifying, so the list reads the new counts and the new rows together.
        curDir = data;
        filterDocuments();
        notifyDataSetChanged();
    }

    private void filterDocuments() {
        // Starts empty, so a directory without documents yields zero document rows rather than
        // keeping the previous directory's list.
        curDocuments = new ArrayList<>();
        if (curDir.getDocuments() != null) {
            // Works on a shallow copy so that removing filtered documents leaves curDir's own list
            // untouched.
            curDocuments = (ArrayList<DocumentDTO>) curDir.getDocuments().clone();
        }
        if(curDocuments != null) {

            Iterator<DocumentDTO> it = curDocuments.iterator();

            while(it.hasNext()) {
                DocumentDTO doc = it.next();
                DocumentDTO removeDoc = null;

                // A document is dropped when any of its educations matches, by id, a stored
                // setting that is disabled. Educations with no stored setting, or an empty stored
                // list, keep the document. For example, a document with educations 3 and 7 is
                // removed if the stored setting for 7 is disabled, even when 3 is enabled.
                if(doc.getEducations().size() > 0) {
                    // Filter to check if the right education(s) is/are selected
                    List<EnabledEducationDTO> storedEducations = SettingsHandler.loadDocumentEducations();

                    if(storedEducations.size() > 0) {
                        for(EducationDTO education : doc.getEducations()) {
                            for (EnabledEducationDTO eEd : storedEducations) {
                                if (eEd.getEducation().getId() == education.getId() && eEd.isEnabled() == false) {
                                    removeDoc = doc;
                                    break;
                                }
                            }
                            if(removeDoc != null) {
                                break;
                            }
                        }
                    }
                }


                // Worker categories are checked the same way, and only for documents that the
                // education check kept.
                if(removeDoc == null && doc.getWorkerCategories().size() > 0) {
                    // Filter to check if the right worker category(s) is/are selected
                    List<EnabledWorkerCategoryDTO> storedWorkerCategories = SettingsHandler.loadDocumentWorkerCategories();

                    if (storedWorkerCategories.size() > 0) {
                        for (WorkerCategoryDTO workerCategory : doc.getWorkerCategories()) {
                            for (EnabledWorkerCategoryDTO eWc : storedWorkerCategories) {
                                if (eWc.getWorkerCategory().getId() == workerCategory.getId() && eWc.isEnabled() == false) {
                                    removeDoc = doc;
                                    break;
                                }
                            }
                            if (removeDoc != null) {
                                break;
                            }
                        }
                    }
                }

                if(removeDoc != null) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the copy.
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns the fixed string tree; unlike setData, it is not declared by InfoTrackerAdapter.
     */
    public String getType() {
        return "tree";
    }
}
