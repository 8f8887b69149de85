/*
 * Builds the document settings screen: two lists of checkboxes, one for educations and one for
 * worker categories, each marking whether that entry is enabled. The constructor asks infoTracker
 * for the full educations and worker categories, and the answers arrive later through
 * SetNewObject, told apart by the "type" int in the bundle. SynchronizeSettings merges each full
 * list with the enabled-list kept by SettingsHandler and stores the result, and UpdateCheckBoxes
 * then rebuilds the checkbox rows from the merged lists. Each checkbox change edits its DTO in
 * place and writes the whole list back to storage.
 */
package se.evberen.app.infotracker.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.documents.EducationDTO;
import se.evberen.app.infotracker.dto.documents.EnabledEducationDTO;
import se.evberen.app.infotracker.dto.documents.EnabledWorkerCategoryDTO;
import se.evberen.app.infotracker.dto.documents.WorkerCategoryDTO;
import se.evberen.app.infotracker.service.DocumentCategoryClass;
import se.evberen.app.infotracker.service.SettingsHandler;

public class DocumentSettingsController extends InfoTrackerController {

    /**
     * Stored enablement lists shown and edited by the checkboxes; replaced by every sync.
     */
    private List<EnabledEducationDTO> enabledEducations;
    /**
     * Full list last delivered by SetNewObject; null until then, which leaves the stored list
     * untouched during sync.
     */
    private List<EducationDTO> educations;
    private List<EnabledWorkerCategoryDTO> enabledWorkerCategories;
    private List<WorkerCategoryDTO> workerCategories;
    private final LayoutInflater inflater;

    public DocumentSettingsController(MainActivity mainActivity) {
        super(mainActivity);
        this.layout = R.layout.doc_settings;
        // SetNewObject takes type EDUCATION as educations and WORKERCATEGORY as worker categories;
        // until then both lists stay null and only stored settings are shown.
        infoTracker.getEducations();
        infoTracker.getWorkerCategories();
        this.inflater = (LayoutInflater) mainActivity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        );
        // Syncing here loads the stored settings right away; with both full lists still null they
        // are taken as stored.
        SynchronizeSettings();
    }

    @Override
    public void SetNewObject(Object obj, Bundle piggyBackData) {
        // A null bundle or an unknown type changes neither full list, but the screen is still
        // resynced and redrawn.
        if (piggyBackData != null) {
            if (piggyBackData.getInt("type") == DocumentCategoryClass.EDUCATION) {
                // Raw cast: obj is taken to be a list of EducationDTO; a wrong element type fails
                // only when SynchronizeSettings reads it.
                educations = (List) obj;
            } else if (piggyBackData.getInt("type") == DocumentCategoryClass.WORKERCATEGORY) {
                workerCategories = (List) obj;
            }
        }
        SynchronizeSettings();
        // Redrawn after the sync so the checkboxes show the merged lists, including newly added
        // disabled entries.
        UpdateCheckBoxes();
    }

    @Override
    public void Update() {
        // Update also runs the base class's UpdateAdapter between the sync and the redraw.
        SynchronizeSettings();
        UpdateAdapter();
        UpdateCheckBoxes();
    }

    private void UpdateCheckBoxes() {
        // Skipped while the list is null; otherwise every row is rebuilt from scratch.
        if (enabledEducations != null) {
            final LinearLayout parent = mainActivity.findViewById(R.id.doc_settings_education_linearlayout);
            // Clearing first keeps repeated redraws from stacking duplicate rows.
            parent.removeAllViews();
            for (final EnabledEducationDTO enabledEducation : enabledEducations) {
                // Each row gets its own LinearLayout wrapper, so findViewById on it finds only
                // that row's checkbox.
                final LinearLayout row = new LinearLayout(mainActivity);
                inflater.inflate(R.layout.doc_settings_row, row);
                final CheckBox checkBox = row.findViewById(R.id.doc_settings_checkbox);
                checkBox.setText(enabledEducation.getEducation().getName());
                // The initial state is set before the listener is attached, so drawing the rows
                // does not trigger a store.
                checkBox.setChecked(enabledEducation.isEnabled());
                parent.addView(row);
                final DocumentSettingsController controller = this;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The DTO is an element of the list held in enabledEducations, so storing
                        // the whole list persists this toggle along with all others.
                        enabledEducation.setEnabled(isChecked);
                        SettingsHandler.storeDocumentEducations(controller.enabledEducations);
                    }
                });
            }
        }
        // Same construction as for educations, using the worker category list and its storage
        // call.
        if (enabledWorkerCategories != null) {
            final LinearLayout parent = mainActivity.findViewById(R.id.doc_settings_workercategory_linearlayout);
            parent.removeAllViews();
            for (final EnabledWorkerCategoryDTO workerCategory : enabledWorkerCategories) {
                final LinearLayout row = new LinearLayout(mainActivity);
                inflater.inflate(R.layout.doc_settings_row, row);
                final CheckBox checkBox = row.findViewById(R.id.doc_settings_checkbox);
                checkBox.setText(workerCategory.getWorkerCategory().getName());
                checkBox.setChecked(workerCategory.isEnabled());
                parent.addView(row);
                final DocumentSettingsController controller = this;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Edits the entry in place and stores the whole worker category list, as
                        // the education rows do.
                        workerCategory.setEnabled(isChecked);
                        SettingsHandler.storeDocumentWorkerCategories(controller.enabledWorkerCategories);
                    }
                });
            }
        }
    }

    /**
     * Reconciles each stored list with its full list by id: missing ids are added as disabled,
     * stored ids no longer offered are removed. For example stored {1 on, 2 on} and offered {2, 3}
     * become {2 on, 3 off}.
     */
    private void SynchronizeSettings() {
        final List<EnabledEducationDTO> storedEducations = SettingsHandler.loadDocumentEducations();
        final List<EnabledWorkerCategoryDTO> storedWorkerCategories = SettingsHandler.loadDocumentWorkerCategories();

        if (educations != null) {
            for (EducationDTO education : educations) {
                boolean found = false;
                for (EnabledEducationDTO enabledEducation : storedEducations) {
                    // Matching is by id only, so a renamed entry keeps its enabled state.
                    if (enabledEducation.getEducation().getId() == education.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    EnabledEducationDTO enabledEducation = new EnabledEducationDTO();
                    // Newly offered entries start disabled until the user ticks them.
                    enabledEducation.setEnabled(false);
                    enabledEducation.setEducation(education);
                    storedEducations.add(enabledEducation);
                }
            }

            // Iterator.remove is used because removing inside a for-each over the same list would
            // throw ConcurrentModificationException.
            for (Iterator<EnabledEducationDTO> iterator = storedEducations.iterator(); iterator.hasNext(); ) {
                EnabledEducationDTO enabledEducation = iterator.next();
                boolean found = false;
                for (EducationDTO education : educations) {
                    if (enabledEducation.getEducation().getId() == education.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iterator.remove();
                }
            }

            // Written back only when the full list is known, so the stored state is never pruned
            // against a missing list.
            SettingsHandler.storeDocumentEducations(storedEducations);
        }

        // Assigned even when educations is null, so the screen then shows the stored settings
        // unchanged.
        enabledEducations = storedEducations;

        // Same add-then-prune pass as for educations, by worker category id.
        if (workerCategories != null) {
            for (WorkerCategoryDTO workerCategory : workerCategories) {
                boolean found = false;
                for (EnabledWorkerCategoryDTO enabledWorkerCategory : storedWorkerCategories) {
                    if (enabledWorkerCategory.getWorkerCategory().getId() == workerCategory.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    EnabledWorkerCategoryDTO enabledWorkerCategory = new EnabledWorkerCategoryDTO();
                    enabledWorkerCategory.setEnabled(false);
                    enabledWorkerCategory.setWorkerCategory(workerCategory);
                    storedWorkerCategories.add(enabledWorkerCategory);
                }
            }

            for (Iterator<EnabledWorkerCategoryDTO> iterator = storedWorkerCategories.iterator(); iterator.hasNext(); ) {
                EnabledWorkerCategoryDTO enabledWorkerCategory = iterator.next();
                boolean found = false;
                for (WorkerCategoryDTO workerCategory : workerCategories) {
                    if (enabledWorkerCategory.getWorkerCategory().getId() == workerCategory.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iterator.remove();
                }
            }

            // Stored only after a full worker category list has been received.
            SettingsHandler.storeDocumentWorkerCategories(storedWorkerCategories);
        }

        // Always replaces the field, as with educations.
        enabledWorkerCategories = storedWorkerCategories;
    }
}
