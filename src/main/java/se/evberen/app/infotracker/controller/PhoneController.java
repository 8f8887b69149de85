/*
 * Backs the phone search screen. The constructor registers the list, the layout, the submit button
 * and one input field, tfn_q, under the parameter name "q". Update reads that field and asks
 * infoTracker for phone data. CreateAdapter then shows the List held in dataObject.
 */
package se.evberen.app.infotracker.controller;

import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.PhoneAdapter;

public class PhoneController extends InfoTrackerController {
	public PhoneController(MainActivity mainActivity) {
		super(mainActivity);
		this.listId = R.id.list_tfn;
		this.layout = R.layout.tfn;
		submit = R.id.tfn_ok;
		inputFields = new int[] {R.id.tfn_q};
		parameterNames = new String[]{"q"};
	}

	@Override
	public void CreateAdapter() {
        ListView lv = mainActivity.findViewById(listId);
        if (lv != null) {
            // The existing adapter receives the new data in place only while its row count equals
            // the ListView's count. Otherwise a new adapter is built and attached.
            if (adapter != null && adapter.getCount() == lv.getCount()) {
                adapter.setData(dataObject);
            }
            else {
                // dataObject is cast to a raw List here, while the other controllers cast it to
                // their own DTO types.
                adapter = new PhoneAdapter(mainActivity, (List)dataObject);
                lv.setAdapter(adapter);
            }
        }
	}

	@Override
	public void Update() {
		TextView d = mainActivity.findViewById(R.id.tfn_q);
		String query = d.getText().toString();
		// A blank query sends no request and leaves the submit button icon unchanged.
		if (!query.isEmpty()) {
			infoTracker.getPhone(query);
            SetButtonIconLoading();
		}
	}
}
