/*
 * Drives the station board screen. The constructor maps the station_q_tpl field and the btnAnkAvg
 * toggle to the parameters "tpl" and "typ". Update turns the toggle state into "dpt" or "arr",
 * sets the direction header to match, and then requests station info. CreateAdapter binds the
 * returned StationInfoDTO to the list.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.StationInfoAdapter;
import se.evberen.app.infotracker.dto.StationInfoDTO;

public class StationInfoController extends InfoTrackerController{
	public StationInfoController(MainActivity mainActivity) {
		super(mainActivity);
		this.listId = R.id.list_station;
		this.layout = R.layout.station;
		submit = R.id.station_ok;
		// inputFields and parameterNames are listed in the same order, so station_q_tpl goes with
		// "tpl" and btnAnkAvg goes with "typ".
		inputFields = new int[]{R.id.station_q_tpl, R.id.btnAnkAvg};
		parameterNames = new String[]{"tpl", "typ"};
	}

	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if (lv != null) {
            // The current adapter keeps its binding and takes the new data only when its count
            // matches the list's count. Otherwise a new StationInfoAdapter replaces it.
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(dataObject);
            }
            else {
                adapter = new StationInfoAdapter(mainActivity, (StationInfoDTO)dataObject);
                lv.setAdapter(adapter);
            }
        }
	}

	@Override
	public void Update() {
        TextView d = mainActivity.findViewById(R.id.station_q_tpl);	// station, pu_tpl
        String tpl = d.getText().toString();
        ToggleButton toggles = mainActivity.findViewById(R.id.btnAnkAvg);
        String direction;
        TextView dirHeader = mainActivity.findViewById(R.id.direction);
        // When the toggle is checked, the request uses "dpt" and the header shows header_to. When
        // it is unchecked, the request uses "arr" and the header shows header_from.
        if (toggles.isChecked()) {
            direction = "dpt";
            dirHeader.setText(R.string.header_to);
        }
        else {
            direction = "arr";
            dirHeader.setText(R.string.header_from);
        }
        // The station text is sent without an empty check, so a blank field still triggers a
        // request and the loading icon.
        infoTracker.getStationInfo(tpl , direction);
        SetButtonIconLoading();
	}
}
