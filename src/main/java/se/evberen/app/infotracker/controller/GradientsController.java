/*
 * Shows a gradient profile for the followed train and keeps a horizontal scroll view on the
 * train's GPS position. Update compares the train number in the activity's follow field with the
 * one in the last received GradientsDTO, and asks the InfoTracker service for gradients only when
 * there is no data yet or the number differs. SetNewObject converts the reply's station, gradient
 * and position lists into data objects for the GradientsView, and setNewData builds the same three
 * lists from a JSON string. A one-second handler loop, started in the constructor and stopped by
 * KillTimer, moves the train marker from the latest fix.
 */
package se.evberen.app.infotracker.controller;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.evberen.app.infotracker.GradientsView;
import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.data.Gradient;
import se.evberen.app.infotracker.data.Position;
import se.evberen.app.infotracker.data.Station;
import se.evberen.app.infotracker.dto.GradientDTO;
import se.evberen.app.infotracker.dto.GradientsDTO;
import se.evberen.app.infotracker.dto.PositionDTO;
import se.evberen.app.infotracker.dto.kororder.StationDTO;
import se.evberen.app.infotracker.service.GPSService;

public class GradientsController extends InfoTrackerController {
	private static final String TAG = "GradientsController";
	/**
	 * Looked up from the activity the first time data arrives; while it is null the GPS loop does
	 * nothing.
	 */
	private GradientsView mView = null;
	/**
	 * Last received reply; its train number decides whether Update sends a new request.
	 */
	private GradientsDTO dataObject = null;
	private HorizontalScrollView mHSV;
	
	private final Handler mHandler = new Handler();
	/**
	 * Runs setPositionByGps and then re-posts itself every 1000 ms, so it keeps running until
	 * KillTimer removes it.
	 */
	private final Runnable mUpdate  = new Runnable() {
		@Override
		public void run() {
			setPositionByGps();
			mHandler.postDelayed(this, 1000);
		}
	};
	
	
	public GradientsController(MainActivity mainActivity) {
		super(mainActivity);
		this.layout = R.layout.gradients;
		// Clearing first keeps a single pending instance of the loop on this handler.
		mHandler.removeCallbacks(mUpdate);
		mHandler.postDelayed(mUpdate, 1000);
	}
	
	@Override
	public void KillTimer() {
		// The base call stops the periodic Update loop; this line also stops the GPS loop, which
		// the base class does not know about.
		super.KillTimer();
		mHandler.removeCallbacks(mUpdate);
	}
	
	private void setPosition() {
		// Scrolls to the x offset the view reports for the station "Bgv".
		mHSV.scrollTo(mView.getScrollPosForStation("Bgv"), 0);
	}
	
	private void setPositionByGps() {
		Log.d(TAG,"setPositionByGps()");
		if (mView != null) {
			// A null position means no fix, which is shown as an outdated marker.
			Position p = GPSService.getPosition();
			if (p != null) {
				// The view maps the fix to a horizontal pixel offset, which is stored back on the
				// Position and used to place the marker.
				p.setPosition(mView.getScrollPosForPos(p));
				mView.setTrainPos(p.getPosition());
				// A fix older than 5000 ms still moves the marker but flags it outdated and does
				// not scroll, e.g. an age of 6000 ms.
				if (GPSService.getAgeMs()>5000) {
					mView.setTrainPosOutdated(true);
				} else {
					mView.setTrainPosOutdated(false);
					// Subtracting half the view width centres the marker: offset 1500 with half
					// width 400 scrolls to 1100.
					mHSV.scrollTo(p.getPosition()-mView.getHalfWidth(), 0);
				}
			} else {
				mView.setTrainPosOutdated(true);
			}
		}
	}
	
	@Override
	public void SetNewObject(Object obj, Bundle piggyBackData) {
		mainActivity.stopLoadingProgress();
		dataObject = (GradientsDTO)obj;
		
		SetData(dataObject);
	}
	
	private void SetData(GradientsDTO data) {
		if (mView == null) {
			mView = mainActivity.findViewById(R.id.gradientview);
		}
		if (mHSV == null) {
			mHSV = mainActivity.findViewById(R.id.gradientscroll);
		}
		
		if (mView != null) {
			// Clearing first keeps the previous route's data from mixing with the new lists.
			mView.clear();
			ArrayList<Station> stations = ConvertStation(data.getStations());
			ArrayList<Gradient> gradients = ConvertGradient(data.getGradients());
			ArrayList<Position> positions = ConvertPosition(data.getPositions());
			
			mView.setData(stations, gradients, positions);
			
			Log.d(TAG,"Break");
		}
	}
	
	private ArrayList<Station> ConvertStation(List<StationDTO> aStations) {
		ArrayList<Station> stations = new ArrayList<>();
		
		for (StationDTO d : aStations) {
			stations.add(new Station(d.getName(), d.getAbbr(), d.getM()));
		}
		
		return stations;
	}
	
	private ArrayList<Gradient> ConvertGradient(List<GradientDTO> aGradients) {
		ArrayList<Gradient> gradients = new ArrayList<>();
		
		for (GradientDTO d : aGradients) {
			// The DTO holds the horizontal distance as a Double; intValue truncates it, so 1234.9
			// becomes 1234.
			Double h = d.getHorizontal();
			gradients.add(new Gradient(h.intValue(), d.getVertical()));
		}
		
		return gradients;
	}
	
	private ArrayList<Position> ConvertPosition(List<PositionDTO> aPositions) {
		ArrayList<Position> positions = new ArrayList<>();
		
		for (PositionDTO p : aPositions) {
			positions.add(new Position(p.getDistance(), p.getLat(), p.getLng()));
		}
		
		return positions;
	}
	
	/**
	 * Expects a JSON object with arrays "stations", "gradients" and "positions". Because setData
	 * is the last step in the try, a missing key or a wrong type throws before the view is
	 * touched, and the exception is only printed.
	 */
	public void setNewData(String data) {
		ArrayList<Station> stations = new ArrayList<>();
		ArrayList<Gradient> gradients = new ArrayList<>();
		ArrayList<Position> positions = new ArrayList<>();
		
		if (mView == null) {
			mView = mainActivity.findViewById(R.id.gradientview);
		}
		if (mHSV == null) {
			mHSV = mainActivity.findViewById(R.id.gradientscroll);
		}
		
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jstations = json.getJSONArray("stations");
			JSONArray jgradients = json.getJSONArray("gradients");
			JSONArray jpositions = json.getJSONArray("positions");
			
			for(int i = 0; i < jstations.length(); i++) {
				JSONObject row = jstations.getJSONObject(i);
				stations.add(new Station(row.getString("name"), row.getString("abbr"), row.getInt("distance")));
			}
			
			for(int i = 0; i < jgradients.length(); i++) {
				JSONObject row = jgradients.getJSONObject(i);
				gradients.add(new Gradient(row.getInt("horizontal"), row.getDouble("vertical")));
			}
			
			for(int i = 0; i < jpositions.length(); i++) {
				JSONObject row = jpositions.getJSONObject(i);
				positions.add(new Position(row.getInt("distance"), row.getDouble("lat"), row.getDouble("lng")));
			}
			mView.setData(stations, gradients, positions);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Update() {
		// No followed train means nothing to fetch.
		if (mainActivity == null || mainActivity.mFollow == null || mainActivity.mFollow.length() == 0 )
			return;

		// Text that is not a number makes parseInt throw NumberFormatException out of Update.
		Integer trainNr = Integer.parseInt(mainActivity.mFollow);

		// Train number 0 is treated as no train.
		if (trainNr != 0) {
			if (dataObject == null) {
				requestNewData(trainNr);
			} else {
				Integer currentTrainNr = dataObject.getTrainNr();
				// Integer values are compared with equals; following 123 while holding data for
				// 123 sends no request.
				if (!trainNr.equals(currentTrainNr)) {
					requestNewData(trainNr);
				}
			}
		}
	}

	private void requestNewData(Integer trainNr) {
		// Only issues the request; nothing here waits for or stores the reply.
		infoTracker.getGradients(trainNr);
	}
}
