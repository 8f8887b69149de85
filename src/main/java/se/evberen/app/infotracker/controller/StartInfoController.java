/*
 * Shows start information for the train that the activity currently follows. Update takes the
 * train number from mainActivity.mFollow and requests start info for it. CreateAdapter binds the
 * resulting StartInfoDTO to the list.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.StartInfoAdapter;
import se.evberen.app.infotracker.dto.StartInfoDTO;

public class StartInfoController extends InfoTrackerController {
	public StartInfoController(MainActivity mainActivity) {
		super(mainActivity);
		// No submit button, input fields or parameter names are set here, because the train number
		// comes from mFollow and not from a form field.
		this.listId = R.id.list_start;
		this.layout = R.layout.start;
	}

	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if (lv != null) {
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(dataObject);
            }
            else {
                adapter = new StartInfoAdapter(mainActivity, (StartInfoDTO)dataObject);
                lv.setAdapter(adapter);
            }
        }
	}

	@Override
	public void Update() {
		// Hämta följt tåg från MainActivity
		if (mainActivity.mFollow != null && !mainActivity.mFollow.equals("")) {
			// mFollow must hold a plain integer, so "123" gives 123. Any other text makes
			// Integer.parseInt throw NumberFormatException before the request is sent.
			Integer trainNr = Integer.parseInt(mainActivity.mFollow);
			infoTracker.getStartInfo(trainNr);
            SetButtonIconLoading();
		}
	}
}
