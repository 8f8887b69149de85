/*
 * Shows the körorder list for the train rows set up on the settings screen. requestNewOrders
 * replaces the list with one empty placeholder row and starts the adapter's progress indicator
 * before sending the requests. SetNewObject saves the reply through SettingsHandler so the next
 * resume can show it, ends the progress and redraws the list, and onNetworkError ends the progress
 * after the base class's toast.
 */
package se.evberen.app.infotracker.controller;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.KororderAdapter;
import se.evberen.app.infotracker.dto.kororder.KororderDTO;
import se.evberen.app.infotracker.dto.kororder.KororderRequestDTO;
import se.evberen.app.infotracker.service.SettingsHandler;

/**
 * This screen is filled on resume from disk and by requesting the stored körorder settings rows,
 * and by explicit requests, never by the periodic timer.
 */
public class KororderController extends InfoTrackerController {

	@SuppressWarnings("unused")
	private static final String TAG = "KororderController";
	private KororderAdapter adapter;

	public KororderController(MainActivity mainActivity) {
		super(mainActivity);

        listId=R.id.list_kororder;
        layout=R.layout.kororder;
	}

	@Override
    public void onResume() {
    	super.onResume();
    	restoreOrders();
    }
    
    @Override
    public void StartTimer() {}

    @SuppressWarnings("unchecked")
	@Override
    public void CreateAdapter() {
    	ListView lv = mainActivity.findViewById(listId);
        if(lv != null) {
            // A new adapter is built when none exists or its count differs from the ListView's;
            // otherwise the existing one is cleared and given the new data.
            if (adapter == null || adapter.getCount() != lv.getCount() ) {
                adapter = new KororderAdapter(this.mainActivity, (List<KororderDTO>) dataObject);
                lv.setAdapter(adapter);
            } else {
                adapter.clearOrders();
                adapter.setData(dataObject);
            }
        }
    }

    private void restoreOrders() {
    	List<KororderDTO> loadedData = SettingsHandler.loadKororderObject();
    	// A null or empty saved list leaves the screen as it is.
    	if (loadedData != null && loadedData.size() > 0) {
    		dataObject = loadedData;
   	     	UpdateAdapter();
            SetButtonIconDone();
    		Log.d(TAG, "Loaded körorder object from disk");
    	}
    	
    	List<KororderRequestDTO> storedSettings = SettingsHandler.loadKororderSettingsObject();
    	List<KororderRequestDTO> validRequests = new ArrayList<>();
    	// Rows without a train number are skipped; 15 rows with 2 train numbers give a request
    	// with 2 entries.
    	for (KororderRequestDTO setting : storedSettings) {
    		if (setting.getTrainNr() != null) validRequests.add(setting);
    	}
    	if (!validRequests.isEmpty()) requestNewOrders(validRequests);
    }

    private void clearOrders() {
        List<KororderDTO> noOrders = new ArrayList<>();
        // One empty KororderDTO gives the list a single row to show while the request runs.
        noOrders.add(new KororderDTO());
        dataObject = noOrders;
        UpdateAdapter();
    }
    
    public void requestNewOrders(List<KororderRequestDTO> requests) {
    	clearOrders();
    	// clearOrders runs first so the adapter showing the placeholder is the one whose progress
    	// starts.
    	adapter.startProgress();
    	infoTracker.getKororder(requests);
        this.SetButtonIconLoading();
    }
    
    @Override
    public void onNetworkError (Object obj) {
    	super.onNetworkError(obj);
    	adapter.endProgress();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void SetNewObject(Object obj, Bundle b) {
    	Log.d(TAG, "Got new Körorder object");
    	// Saved before display so a later resume shows this reply.
    	SettingsHandler.storeKorOrderObject((List<KororderDTO>) obj);
    	adapter.endProgress();
    	dataObject = obj;
   	 	UpdateAdapter();
   	 	SetButtonIconDone();
    }

}
