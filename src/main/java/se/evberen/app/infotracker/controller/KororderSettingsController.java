/*
 * Edits the körorder request rows (train number, departure date, from and to station) that are
 * stored through SettingsHandler. The constructor loads the stored rows and pads the list to 15
 * with empty requests; CreateAdapter inflates one row view per entry, fills in known values,
 * colours each field by validation and attaches text watchers. Each change that passes validation
 * is written into its entry and the whole list is saved at once; an invalid change only turns the
 * field red and leaves the entry as it was. Back returns to the MENU_INST fragment.
 */
package se.evberen.app.infotracker.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.kororder.KororderRequestDTO;
import se.evberen.app.infotracker.service.GsonHelper;
import se.evberen.app.infotracker.service.SettingsHandler;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class KororderSettingsController extends InfoTrackerController {
	
	/**
	 * Names the field of a row a value belongs to, choosing both its validation and its setter.
	 */
	private enum TextType { TAGNR, DATE, FROM, TO }
	/**
	 * One entry per row view, indexed by row position; changed in place by the watchers and saved
	 * as a whole.
	 */
	private final List<KororderRequestDTO> settingsData;
	
	public KororderSettingsController(MainActivity mainActivity) {
		super(mainActivity);
		this.layout = R.layout.kororder_settings;
		
		// Only pads: 4 stored rows get 11 empty ones added, while more than 15 stored rows are all
		// kept.
		int settingsCount = 15;

		settingsData = SettingsHandler.loadKororderSettingsObject();
		if (settingsData.size()<settingsCount) {
			for (int i=settingsData.size();i<settingsCount;i++) {
				KororderRequestDTO rdto = new KororderRequestDTO();
				settingsData.add(rdto);
			}
		}
	}

	@Override
	void CreateAdapter() {
    	LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout parent = mainActivity.findViewById(R.id.kororder_settings_scrolllayout);
    	// Removing the old rows first keeps a repeated Update from duplicating them; each rebuild
    	// attaches watchers to the fresh views.
    	parent.removeAllViews();
    	for (int position = 0; position< settingsData.size() ;position++ ) {
    		View row = inflater.inflate(R.layout.kororder_settings_row, parent, false);
        	  
        	EditText tagNr = row.findViewById(R.id.kororder_setting_tagnr);
        	EditText date = row.findViewById(R.id.kororder_setting_date);
        	EditText from = row.findViewById(R.id.kororder_setting_from);
        	EditText to = row.findViewById(R.id.kororder_setting_to);

        	// A null value leaves its field empty; an empty train number then shows red.
        	if (settingsData.get(position).getTrainNr() != null) {
        		tagNr.setText(ValuesFormatter.toString(settingsData.get(position).getTrainNr()));
        	}
        	if (settingsData.get(position).getDepartureDate() != null) {
        		date.setText(ValuesFormatter.toString(settingsData.get(position).getDepartureDate()));
        	}
        	if (settingsData.get(position).getFromStation() != null) {
        		from.setText(settingsData.get(position).getFromStation());
        	}
        	if (settingsData.get(position).getToStation() != null) {
        		to.setText(settingsData.get(position).getToStation());
        	}
        	
        	// Watchers are attached only after the initial text is set, so filling a row does not
        	// write back and save.
        	validateData(tagNr, TextType.TAGNR);
        	validateData(date, TextType.DATE);
        	validateData(from, TextType.FROM);
        	validateData(to, TextType.TO);
        	
        	addListener(tagNr, position, TextType.TAGNR, this);
        	addListener(date, position, TextType.DATE, this);
        	addListener(from, position, TextType.FROM, this);
        	addListener(to, position, TextType.TO, this);
        	
        	parent.addView(row);
    	}
	}
	
	/**
	 * Light green marks a valid field and light red an invalid one; the result tells the watcher
	 * whether to store the value.
	 */
	private boolean validateData(EditText textView, TextType type) {
		String data;
		boolean isValid = true;
		switch (type) {
		case TAGNR: {
			data = textView.getText().toString();
			// An empty value fails this check, and so do more digits than parseInt in setData
			// takes.
			if (data.matches("\\d{1,9}")) {
				textView.setBackgroundColor(Color.rgb(192, 255, 192));
			} else {
				textView.setBackgroundColor(Color.rgb(255, 192, 192));
				isValid = false;
			}
			break;
		}
		case DATE: {
			data = textView.getText().toString();
			if (validateDate(data)) {textView.setBackgroundColor(Color.rgb(192, 255, 192));}
			else {textView.setBackgroundColor(Color.rgb(255, 192, 192));isValid=false;}
			break;
		}
		case FROM: {
			data = textView.getText().toString();
			// Accepts letters including å, ä and ö in either case, and the empty string; digits,
			// spaces and hyphens fail, so "Cst" passes and "Cst 2" does not.
			if (data.matches("^[a-zA-ZåäöÅÄÖ]*$")) {textView.setBackgroundColor(Color.rgb(192, 255, 192));}
			else {textView.setBackgroundColor(Color.rgb(255, 192, 192));isValid=false;}
			break;
		}
		case TO: {
			data = textView.getText().toString();
			if (data.matches("^[a-zA-ZåäöÅÄÖ]*$")) {textView.setBackgroundColor(Color.rgb(192, 255, 192));}
			else {textView.setBackgroundColor(Color.rgb(255, 192, 192));isValid=false;}
			break;
		}
		}
		return isValid;
	}
	
	private boolean validateDate(String date) {
        boolean valid = true;
        // An empty date counts as valid and is stored as null by setData.
        if (!date.equals("")) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("se", "SE"));
                // Non-lenient parsing rejects a month of 13 instead of rolling it into the next
                // year.
                simpleDateFormat.setLenient(false);
                simpleDateFormat.parse(date);
                // parse accepts a valid prefix; setData's LocalDate.parse takes the whole text.
                LocalDate.parse(date);
            } catch (ParseException | IllegalArgumentException e) {
                valid = false;
            }
        }
        return valid;
    }
	
	@Override
	public void Update() {
		UpdateAdapter();
	}
	
	@Override
	void UpdateAdapter() {
		CreateAdapter();
	}
	
	/**
	 * Called only with text that passed validateData for the same type, so parseInt and
	 * LocalDate.parse receive checked values.
	 */
	private void setData(int row, TextType type, String value) {
		switch (type) {
		case TAGNR: {
			settingsData.get(row).setTrainNr(Integer.parseInt(value));
			break;
		}
		case DATE: {
			// An empty date clears the entry instead of being parsed.
			if (value.equals("")) {
				settingsData.get(row).setDepartureDate(null);
			} else {
				settingsData.get(row).setDepartureDate(LocalDate.parse(value));
			}
			break;
		}
		case FROM: {
			settingsData.get(row).setFromStation(value);
			break;
		}
		case TO: {
			settingsData.get(row).setToStation(value);
			break;
		}
		}
		// The whole list is saved after every accepted change, and its JSON is logged.
		SettingsHandler.storeKororderSettingsObject(settingsData);
		Log.d("Debug", GsonHelper.toJson(settingsData));
	}
	
	/**
	 * position is the index into settingsData; the watcher captures it with the field type and the
	 * EditText.
	 */
	private void addListener(EditText text, Integer position, TextType type, KororderSettingsController controller) {
		text.addTextChangedListener(new TextWatcher() {
			  
			  @Override
			  public void afterTextChanged(Editable s) {}

			  @Override
			  public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			  @Override
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  // Runs on every change and reads the EditText's current text rather than the
				  // callback's sequence.
				  boolean valid = validateData(text, type);
				  if (valid) controller.setData(position, type, text.getText().toString());
			  }
			});
	}
	
	@Override
	public boolean back() {
		mainActivity.showFragment(MainActivity.MENU_INST);
	    return true;
	}

}
