/*
 * Shows the track gradient profile for the followed train. setNewData parses a JSON string into
 * station, gradient and position lists and hands them to the GradientsView. A GPS runnable posted
 * every 1000 ms maps the current GPS fix to a pixel on that view and scrolls it into the middle.
 * It runs alongside the base minute refresh, and both are stopped by killTimer and restarted by
 * startTimer. The view and scroller are only looked up in setNewData, so GPS runs do nothing
 * before the first data arrives.
 */
package se.evberen.app.infotracker;

import android.os.Handler;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.evberen.app.infotracker.data.Gradient;
import se.evberen.app.infotracker.data.Position;
import se.evberen.app.infotracker.data.Station;
import se.evberen.app.infotracker.service.GPSService;

/**
 * gradient information
 *
 * Expects JSON with the arrays "stations" (name, abbr, distance),
 * "gradients" (horizontal, vertical) and "positions" (distance, lat, lng).
 */
class ContentGradient extends Content {
    /**
     * Hides the base mView; it is taken from the activity by id, not from createView.
     */
    private GradientsView mView;
    private final Handler mGpsHandler = new Handler();
    private HorizontalScrollView mHSV;
    private Runnable mGpsUpdate;

    public ContentGradient(MainActivity ma) {
        mLayout = R.layout.gradients;
        mActivity = ma;
        mAPI="gradients.php?show=all";
        mView = null;
	        
        // GPS polling every 1000 ms starts at construction. It runs apart from the minute refresh;
        // killTimer stops it and startTimer starts it again.
        mGpsUpdate = new Runnable() {
	        @Override
		    public void run() {
                setPositionByGps();
                mGpsHandler.postDelayed(this, 1000);
		    }
		};

		mGpsHandler.removeCallbacks(mGpsUpdate);
        mGpsHandler.postDelayed(mGpsUpdate, 1000);
    }

    @Override
    public void killTimer() {
        super.killTimer();
        mGpsHandler.removeCallbacks(mGpsUpdate);
    }

    @Override
    void startTimer() {
        super.startTimer();
        mGpsHandler.removeCallbacks(mGpsUpdate);
        mGpsHandler.postDelayed(mGpsUpdate, 1000);
    }

    @Override
    protected void prepareURI() {
        // The query is only the followed train number; no input fields are read and no settings
        // are stored.
        mUri = "trainNo=" + mActivity.mFollow;
    }

    private void setPositionByGps() {
        if (mView!=null) {
			Position p = GPSService.getPosition();
			if (p!=null) {
			    // The view picks the nearest stored track point and returns its pixel, which is
			    // written back into the position.
			    p.setPosition(mView.getScrollPosForPos(p));
			    mView.setTrainPos(p.getPosition());

			    // A fix older than 5000 ms marks the marker outdated and leaves the scroll alone.
			    // A fresh one scrolls to centre the marker, e.g. pixel 1500 with half width 540
			    // scrolls to 960.
			    if (GPSService.getAgeMs()>1000*5) {
			        mView.setTrainPosOutdated(true);
			    } else {
			        mView.setTrainPosOutdated(false);
		            mHSV.scrollTo(p.getPosition()-mView.getHalfWidth(), 0);
			    }
			} else {
			    // GPS doesn't have any position for us
			    mView.setTrainPosOutdated(true);
			}
		}
	}

	void setNewData(String objData) {
	    ArrayList<Station>  stations  = new ArrayList<Station>();
	    ArrayList<Gradient> gradients = new ArrayList<Gradient>();
	    ArrayList<Position> positions = new ArrayList<Position>();
	    
	    if (mView==null) mView = mActivity.findViewById(R.id.gradientview);

	    if (mHSV==null) mHSV = mActivity.findViewById(R.id.gradientscroll);

        try {
            JSONObject json = new JSONObject(objData);
            int i;

            // Go through the data and populate the arrays
            
            JSONArray jstations = json.getJSONArray("stations");
            JSONArray jgradients = json.getJSONArray("gradients");
            JSONArray jpositions = json.getJSONArray("positions");

            for (i=0;i<jstations.length();i++) {
                JSONObject row = jstations.getJSONObject(i);
                stations.add(new Station(row.getString("name"), row.getString("abbr"), row.getInt("distance")));                
            }
            for (i=0;i<jgradients.length();i++) {
                JSONObject row = jgradients.getJSONObject(i);
                gradients.add(new Gradient(row.getInt("horizontal"), row.getDouble("vertical")));                
            }

            for (i=0;i<jpositions.length();i++) {
                JSONObject row = jpositions.getJSONObject(i);
                positions.add(new Position(row.getInt("distance"), row.getDouble("lat"), row.getDouble("lng")));                
            }

            mView.setData(stations, gradients, positions);
        } catch (Exception e) {
            e.printStackTrace();
        }        
	}
    
}
