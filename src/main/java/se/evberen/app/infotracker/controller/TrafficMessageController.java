/*
 * Handles the traffic message screen. The stor_q field is registered under the parameter "q".
 * Update sends its text to infoTracker.getTrafficMessage and switches the submit button to its
 * loading icon. CreateAdapter later shows the TrafficMessageDTO held in dataObject.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;
import android.widget.TextView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.TrafficMessageAdapter;
import se.evberen.app.infotracker.dto.TrafficMessageDTO;

public class TrafficMessageController extends InfoTrackerController{
	public TrafficMessageController(MainActivity mainActivity) {
		super(mainActivity);
		this.listId = R.id.list_stor;
		this.layout = R.layout.stor;
		this.submit = R.id.stor_ok;
		this.inputFields = new int[] { R.id.stor_q };
		this.parameterNames = new String[]{"q"};
	}

	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if (lv != null) {
            // When the counts match, the adapter receives the new data in place. Otherwise a fresh
            // TrafficMessageAdapter is attached to the ListView.
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(dataObject);
            }
            else {
                adapter = new TrafficMessageAdapter(mainActivity, (TrafficMessageDTO)dataObject);
                lv.setAdapter(adapter);
            }
        }
	}

	@Override
	public void Update() {
		TextView d = mainActivity.findViewById(R.id.stor_q);
		String query = d.getText().toString();
        // This method has no empty check, so a blank field is passed on as an empty string.
        infoTracker.getTrafficMessage(query);
        SetButtonIconLoading();
	}
}
