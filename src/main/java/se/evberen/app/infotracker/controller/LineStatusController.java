/*
 * Shows line status for the followed train in a list. Update skips a null or empty follow field,
 * otherwise requests status for that train number and shows the loading icon. CreateAdapter builds
 * a new LineStatusAdapter when none exists or its count differs from the ListView's, and otherwise
 * passes the new data to the existing adapter.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.LineStatusAdapter;
import se.evberen.app.infotracker.dto.LineStatusDTO;

public class LineStatusController extends InfoTrackerController {

	public LineStatusController(MainActivity mainActivity) {
		super(mainActivity);

		this.listId = R.id.list_tl;
        this.layout = R.layout.tl;
	}
	
	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if(lv != null) {
            if (adapter == null || adapter.getCount() != lv.getCount()) {
                adapter = new LineStatusAdapter(this.mainActivity, (LineStatusDTO) dataObject);
                lv.setAdapter(adapter);
            } else {
                adapter.setData(dataObject);
            }
        }
    }
	
	@Override
    public void Update() {
		if (this.mainActivity.mFollow == null || this.mainActivity.mFollow.equals("")) {
			return;
		}
        infoTracker.getLineStatus(Integer.parseInt(this.mainActivity.mFollow));
        this.SetButtonIconLoading();
    }

}
