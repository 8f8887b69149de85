/*
 * Browses a tree of directories and documents, downloads PDF versions and opens them in an
 * external viewer, and reports read acknowledgements. Update asks infoTracker for the documents
 * and, until an answer comes, fills the screen from the stored structure. SetNewObject takes three
 * kinds of answer: a list of download links, the document metadata, or a status map after a read
 * confirmation. Download links are queued in pdfDownloadsWaiting and fetched through
 * AmazonService, each finished download arriving in FileDownloadCallback, which starts the next.
 * While userIsViewingPdf is set, a finished download opens that PDF, and onResume after the viewer
 * offers to confirm reading.
 */
package se.evberen.app.infotracker.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.joda.time.LocalDate;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.DocumentsAdapter;
import se.evberen.app.infotracker.dto.documents.ConfirmReadDTO;
import se.evberen.app.infotracker.dto.documents.DirectoryDTO;
import se.evberen.app.infotracker.dto.documents.DocumentDTO;
import se.evberen.app.infotracker.dto.documents.DocumentsMetadataDTO;
import se.evberen.app.infotracker.dto.documents.DownloadLinkDTO;
import se.evberen.app.infotracker.dto.documents.RootDTO;
import se.evberen.app.infotracker.dto.documents.VersionDTO;
import se.evberen.app.infotracker.service.AmazonHandler;
import se.evberen.app.infotracker.service.AmazonService;
import se.evberen.app.infotracker.service.DocumentDirectory;
import se.evberen.app.infotracker.service.DocumentReadAcks;
import se.evberen.app.infotracker.service.DocumentService;
import se.evberen.app.infotracker.service.DocumentVersionPdf;
import se.evberen.app.infotracker.service.DocumentsSummary;
import se.evberen.app.infotracker.service.FileSystemService;
import se.evberen.app.infotracker.service.SettingsHandler;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class DocumentsController extends InfoTrackerController implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Version the user asked to open; set on item click and cleared on download error, on a
     * missing viewer app, or in onResume.
     */
    private DocumentVersionPdf userIsViewingPdf = null;
    /**
     * Queue of download links not yet started; the head is removed as its download begins.
     */
    private final List<DownloadLinkDTO> pdfDownloadsWaiting = new ArrayList<>();
    /**
     * Stack of directories left when descending; back() pops it.
     */
    private final List<DirectoryDTO> navigationHistory;
    private DirectoryDTO currentDirectory;
    /**
     * UUIDs still to fetch per the last summary; the sync button requests links for all of them,
     * and each successful bulk download removes its entry.
     */
    private List<String> uuidsToDownload;
    /**
     * Carries only the type of the last directory row resolved in getItem; OpenPdf reads it to
     * decide whether to send an "OPENED" acknowledgement.
     */
    private final RootDTO rootDirectory;

    public DocumentsController(MainActivity mainActivity) {
        super(mainActivity);
        this.listId = R.id.documents_list;
        this.layout = R.layout.documents;
        this.submit = R.id.documents_sync_button;
        this.navigationHistory = new ArrayList<>();
        this.uuidsToDownload = new ArrayList<>();
        this.rootDirectory = new RootDTO();
    }

    @Override
    public void StartTimer() {
        // Removes any pending update runnable and schedules none, so this screen refreshes only
        // through explicit calls.
        handler.removeCallbacks(update);
    }

    @Override
    public void CreateAdapter() {
        final ListView lv = mainActivity.findViewById(this.listId);
        if (lv != null) {
            // The adapter is reused only when its count equals the list view's; otherwise a new
            // one is created and attached.
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(this.currentDirectory);
            } else {
                adapter = new DocumentsAdapter(mainActivity, this.currentDirectory);
                lv.setAdapter(adapter);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        super.createView(inflater, container);
        // Inflated here and kept in view; list rows report clicks to onItemClick and the sync
        // button to onClick.
        this.view = inflater.inflate(this.layout, container, false);
        final ListView list = view.findViewById(this.listId);
        list.setOnItemClickListener(this);
        Button syncButton = view.findViewById(this.submit);
        syncButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void FileDownloadCallback(Object obj, Bundle piggyBackData) {
        // The bundle must be non-null; its uuid names the file written below.
        final String uuid = piggyBackData.getString("uuid");
        // The next queued download starts before this result is handled, so the queue keeps
        // draining even when this download failed or its write fails.
        if (pdfDownloadsWaiting.size() > 0) {
            AmazonService amazonService = new AmazonService(new AmazonHandler(this), pdfDownloadsWaiting.remove(0));
            amazonService.downloadFile();
        }
        // A String result is an error message; clearing userIsViewingPdf keeps the next finished
        // download from opening a viewer.
        if (obj instanceof String) {
            Log.d("Error", obj.toString());
            userIsViewingPdf = null;
        } else {
            ResponseBody responseBody = (ResponseBody) obj;
            boolean success = FileSystemService.writeResponseBodyToDisk(responseBody, uuid);
            // The body is closed after the write whether or not it succeeded.
            responseBody.close();
            if (success) {
                // With no PDF waiting to be viewed, a success counts as a bulk download: its uuid
                // leaves uuidsToDownload and the counter drops, for example from 5 to 4.
                if (userIsViewingPdf == null) {
                    for (int i=0; i<uuidsToDownload.size(); i++) {
                        if (uuidsToDownload.get(i).equals(uuid)) {
                            uuidsToDownload.remove(i);
                            TextView syncText = mainActivity.findViewById(R.id.documents_sync_text);
                            if (syncText != null) {
                                syncText.setText(
                                        ValuesFormatter.toString(
                                                mainActivity,
                                                R.string.versions_to_download,
                                                uuidsToDownload.size()
                                        )
                                );
                            }
                            break;
                        }
                    }
                } else {
                    // A download made for viewing opens the PDF and does not reduce the bulk
                    // counter.
                    OpenPdf();
                }
            }
        }
    }

    @Override
    public void SetNewObject(Object obj, @Nullable Bundle piggyBackData) {
        if (obj instanceof List) {
            // Unchecked cast: list answers are taken to be download links, appended behind any
            // already queued.
            pdfDownloadsWaiting.addAll((List<DownloadLinkDTO>) obj);
            if (pdfDownloadsWaiting.size() > 0) {
                AmazonService amazonService = new AmazonService(new AmazonHandler(this), pdfDownloadsWaiting.remove(0));
                amazonService.downloadFile();
            }
        } else if (obj instanceof DocumentsMetadataDTO) {
            // Stored so a later start can show the structure via loadDocumentStruct in Update
            // before the server answers.
            this.dataObject = obj;
            SettingsHandler.storeDocumentStruct((DocumentsMetadataDTO) this.dataObject);
            final DocumentsSummary summary = DocumentService.SummarizeDocuments((DocumentsMetadataDTO) obj);
            final TextView syncText = mainActivity.findViewById(R.id.documents_sync_text);
            // The summary's list replaces any earlier one, resetting the counter shown by the sync
            // text.
            uuidsToDownload = summary.getDownloadDocumentUuids();
            syncText.setText(
                ValuesFormatter.toString(
                    mainActivity,
                    R.string.versions_to_download,
                    uuidsToDownload.size()
                )
            );
            // The shown directory becomes a synthetic root, holding only the top-level
            // directories, only when nothing is shown or the shown one has no id, so a user inside
            // a subdirectory stays there.
            if (currentDirectory == null || currentDirectory.getId() == null) {
                DirectoryDTO roots = new DirectoryDTO();
                roots.setDirectories(((DocumentsMetadataDTO) obj).getDirectories());
                currentDirectory = roots;
            }
            UpdateAdapter();
            SetButtonIconDone();
        } else if (obj instanceof Map) {
            Map<String,String> response = (Map<String, String>) obj;
            // A map with status "ok" answers a read confirmation, and the bundle carries its
            // document id, version id and level.
            if (response.containsKey("status") && response.get("status").equals("ok")) {
                // The local ack is updated unless already "READ", so a later "OPENED" answer never
                // lowers a confirmed read.
                if (!DocumentReadAcks
                        .getReadAck(
                                piggyBackData.getInt("documentId"),
                                piggyBackData.getInt("versionId")
                        )
                        .equals("READ")
                ) {
                    DocumentReadAcks.update(
                            piggyBackData.getInt("documentId"),
                            piggyBackData.getInt("versionId"),
                            piggyBackData.getString("level")
                    );
                }
            }
        }
    }

    @Override
    public void Update() {
        // Requests fresh data first; the stored structure fills the screen only while no data
        // object is held, and the answer later arrives in SetNewObject.
        infoTracker.getDocuments();
        SetButtonIconLoading();
        if (dataObject == null) {
            dataObject = SettingsHandler.loadDocumentStruct();
            if (dataObject != null) {
                DirectoryDTO roots = new DirectoryDTO();
                roots.setDirectories(((DocumentsMetadataDTO) dataObject).getDirectories());
                // An already shown directory is kept, so reloading does not move the user.
                if (currentDirectory == null) {
                    currentDirectory = roots;
                }

                final DocumentsSummary summary = DocumentService.SummarizeDocuments((DocumentsMetadataDTO) dataObject);
                TextView syncText = mainActivity.findViewById(R.id.documents_sync_text);
                uuidsToDownload = summary.getDownloadDocumentUuids();
                syncText.setText(
                    ValuesFormatter.toString(
                        mainActivity,
                        R.string.versions_to_download,
                        uuidsToDownload.size()
                    )
                );
                UpdateAdapter();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final DocumentDirectory dd = getItem(position);
        if (dd != null) {
            if (dd.isDirectory()) {
                // The current directory is pushed before descending so back() can return to it.
                navigationHistory.add(currentDirectory);
                currentDirectory = dd.getDirectory();
                UpdateAdapter();
            } else {
                final DocumentDTO doc = dd.getDocument();
                // With several versions the user picks one from a dialog; a version is labelled
                // Current when valid from a day before today, otherwise Future, so one valid from
                // today shows as Future because isBefore is strict.
                if (doc.getVersions() != null && doc.getVersions().size() > 1) {
                    List<String> versions = new ArrayList<>();
                    for (VersionDTO version : doc.getVersions()) {
                        if (version.getValidFrom().isBefore(LocalDate.now())) {
                            versions.add(mainActivity.getString(R.string.Current));
                        } else {
                            versions.add(mainActivity.getString(R.string.Future));
                        }
                    }
                    final DocumentsController controller = this;
                    new AlertDialog.Builder(mainActivity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.choose_version)
                            .setItems(
                                    versions.toArray(new CharSequence[versions.size()]),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The choice is recorded before any download so
                                            // FileDownloadCallback knows to open it.
                                            controller.userIsViewingPdf = new DocumentVersionPdf();
                                            controller.userIsViewingPdf.setDocument(dd.getDocument());
                                            // which indexes the labels, which were built in the
                                            // same order as getVersions().
                                            controller.userIsViewingPdf.setVersion(dd.getDocument().getVersions().get(which));
                                            // Only a missing file is fetched; its link returns
                                            // through SetNewObject, and the finished download
                                            // opens it via FileDownloadCallback.
                                            if (!FileSystemService.DocumentExists(dd.getDocument().getVersions().get(which).getUuid())) {
                                                List<String> uuid = new ArrayList<>();
                                                uuid.add(dd.getDocument().getVersions().get(which).getUuid());
                                                infoTracker.getDownloadLinks(uuid);
                                            } else {
                                                controller.OpenPdf();
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.Cancel, null)
                            .show();
                } else if (dd.getDocument().getVersions() != null && dd.getDocument().getVersions().size() > 0) {
                    userIsViewingPdf = new DocumentVersionPdf();
                    userIsViewingPdf.setDocument(dd.getDocument());
                    userIsViewingPdf.setVersion(dd.getDocument().getVersions().get(0));
                    if (!FileSystemService.DocumentExists(dd.getDocument().getVersions().get(0).getUuid())) {
                        List<String> uuid = new ArrayList<>();
                        uuid.add(dd.getDocument().getVersions().get(0).getUuid());
                        infoTracker.getDownloadLinks(uuid);
                    } else {
                        OpenPdf();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (userIsViewingPdf != null) {
            // Captured locally because the field is cleared below before the dialog's button can
            // be pressed.
            final DocumentVersionPdf localDoc = userIsViewingPdf;
            // The prompt appears only for documents requiring CONFIRM_READ that are not yet acked
            // as "READ"; choosing later leaves them unacked, so the next opening asks again.
            if (localDoc.getDocument().getReadConfirmation().equals("CONFIRM_READ") &&
                    !DocumentReadAcks
                            .getReadAck(
                                    userIsViewingPdf.getDocument().getId(),
                                    userIsViewingPdf.getVersion().getId()
                            )
                            .equals("READ")
            ) {
                new AlertDialog.Builder(mainActivity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.confirm_read)
                        .setMessage(R.string.confirm_read_text)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfirmReadDTO confirmRead = new ConfirmReadDTO();
                                confirmRead.setLevel("READ");
                                infoTracker.confirmRead(
                                    localDoc.getDocument().getId(),
                                    localDoc.getVersion().getId(),
                                    confirmRead
                                );
                            }
                        })
                        .setNegativeButton(R.string.later, null)
                        .show();
            }
            // Cleared whether or not a dialog appears, so each opening prompts at most once.
            userIsViewingPdf = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Requests links for every remaining uuid; the answers are queued in SetNewObject.
        infoTracker.getDownloadLinks(uuidsToDownload);
    }

    /**
     * Positions list directories first, then the documents the adapter shows, which the document
     * settings filter. With 3 subdirectories and 2 shown documents, position 3 is the first shown
     * document and position 4 the second.
     */
    private DocumentDirectory getItem(int position) {
        DocumentDirectory directory;
        if (currentDirectory == null) {
            directory = null;
        } else if (currentDirectory.getDirectories() != null) {
            if (position < currentDirectory.getDirectories().size()) {
                /* It is a directory */
                // Only overwrite if a type is set
                if (currentDirectory.getDirectories().get(position).getType() != null) {
                    rootDirectory.setType(currentDirectory.getDirectories().get(position).getType());
                }
                directory = new DocumentDirectory(currentDirectory.getDirectories().get(position));
            } else {
                /* It is a document */
                directory = (DocumentDirectory) adapter.getItem(position);
            }
        } else {
            // Without subdirectories every position belongs to the adapter, and a null current
            // directory yields null, which onItemClick ignores.
            directory = (DocumentDirectory) adapter.getItem(position);
        }

        return directory;
    }


    @Override
    public boolean back() {
        boolean handled;
        // Returning false at the top level leaves back handling to the caller.
        if (navigationHistory.size() == 0) {
            handled = false;
        } else {
            currentDirectory = navigationHistory.remove(navigationHistory.size()-1);
            UpdateAdapter();
            handled = true;
        }
        return handled;
    }

    private void OpenPdf() {
        if (FileSystemService.DocumentExists(userIsViewingPdf.getVersion().getUuid())) {
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws.
            final Uri path = FileProvider.getUriForFile(
                    mainActivity,
                    "se.evberen.app.infotracker.provider",
                    FileSystemService.getFileFromUuid(userIsViewingPdf.getVersion().getUuid())
            );
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(path, "application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI, and NO_HISTORY
            // keeps the viewer off the back stack once left.
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // An "OPENED" ack is sent unless the last directory type is
                // "SECTIONAL_APPENDIX_SE"; a null type throws here and is caught below, so no ack
                // is sent then.
                if (!rootDirectory.getType().equals("SECTIONAL_APPENDIX_SE")) {
                    ConfirmReadDTO confirmRead = new ConfirmReadDTO();
                    confirmRead.setLevel("OPENED");
                    infoTracker.confirmRead(
                            userIsViewingPdf.getDocument().getId(),
                            userIsViewingPdf.getVersion().getId(),
                            confirmRead
                    );
                }
            } catch (Exception e) {
                Log.e("Error", "Unable to send read confirmation");
            }
            try {
                mainActivity.startActivity(target);
            } catch (ActivityNotFoundException e) {
                // With no app able to show PDFs the pending view is cleared, so onResume asks for
                // no confirmation, and the user is told by a toast.
                userIsViewingPdf = null;
                Log.d("Error", e.getMessage());
                Toast.makeText(
                        mainActivity.getApplicationContext(),
                        R.string.pdf_reader_missing,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            // Nothing opens; the missing file is only logged.
            Log.d("Error", "File does not exist: " + userIsViewingPdf.getVersion().getUuid() + ".pdf");
        }
    }
}
