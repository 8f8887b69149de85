/*
 * Runs the train status screen. The train number field and the date field map to "tagNr" and
 * "datum". Update reads both fields and requests train info. CreateAdapter binds the returned
 * TrainInfoDTO to the list.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;
import android.widget.TextView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.TrainInfoAdapter;
import se.evberen.app.infotracker.dto.TrainInfoDTO;

public class TrainInfoController extends InfoTrackerController{
	public TrainInfoController(MainActivity mainActivity) {
		super(mainActivity);
		this.listId = R.id.list_train_status;
		this.layout = R.layout.train_status;
		this.submit = R.id.ts_ok;
		this.inputFields = new int[] {R.id.ts_tagnr, R.id.ts_datum};
		this.parameterNames = new String[] { "tagNr", "datum" };
	}

	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if (lv != null) {
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(dataObject);
            }
            else {
                adapter = new TrainInfoAdapter(mainActivity, (TrainInfoDTO)dataObject);
                lv.setAdapter(adapter);
            }
        }
	}

	@Override
	public void Update() {
		TextView t = mainActivity.findViewById(R.id.ts_tagnr);
        String tagNr = t.getText().toString();
        // The same TextView variable is reused for the date field once the train number text has
        // been read.
        t = mainActivity.findViewById(R.id.ts_datum);
        String date = t.getText().toString();
        // The request is skipped only when the train number is blank. The date is passed exactly
        // as typed, even when it is empty.
        if (!tagNr.equals("")) {
            // The train number must be a plain integer, so "512" becomes 512. Other text throws
            // NumberFormatException before any request is made or the icon changes.
            infoTracker.getTrainInfo(Integer.parseInt(tagNr), date);
            SetButtonIconLoading();
        }
	}
}
