/*
 * Lists trains at a station from a StationInfoDTO, one row per train with technical number, origin
 * or destination code, estimated and scheduled time, track, and last position with delay. setData
 * stores the answer and reads its direction, which decides whether the station column shows origin
 * or destination. getView reuses rows through a holder of six TextViews and writes every field on
 * each call.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.StationInfoDTO;
import se.evberen.app.infotracker.dto.StationTrainDTO;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class StationInfoAdapter extends InfoTrackerAdapter {
	/**
	 * Decides which end of a train's route the station column shows.
	 */
	enum DIRECTION { DIR_ARR, DIR_DPT };
	/**
	 * Set by setData, which the constructor calls; null is treated as departures.
	 */
	private DIRECTION selectedDirection;
	private StationInfoDTO stationInfo;
	private final LayoutInflater inflater;
  
	public StationInfoAdapter(Context context, StationInfoDTO stationInfo) {
		// setData also takes the answer's direction, so the first list already shows origin or destination.
		setData(stationInfo);
        // Assigned after setData has run; setData uses only the data fields and
        // notifyDataSetChanged.
        inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (stationInfo == null ? 0 : stationInfo.getTrains().size()); 
	}

	@Override
	public StationTrainDTO getItem(int position) {
		return stationInfo.getTrains().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	    final ViewHolderItem viewHolder;
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.row_station, parent, false);
	    	viewHolder = new ViewHolderItem();
	    	viewHolder.station_tagNr = convertView.findViewById(R.id.station_tagNr);
	    	viewHolder.station_station = convertView.findViewById(R.id.station_station);
	    	viewHolder.station_nytid = convertView.findViewById(R.id.station_nytid);
	    	viewHolder.station_tid = convertView.findViewById(R.id.station_tid);
	    	viewHolder.station_sp = convertView.findViewById(R.id.station_sp);
	    	viewHolder.station_pos = convertView.findViewById(R.id.station_pos);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolderItem)convertView.getTag();    	
	    }	    
	  
	    StationTrainDTO stationTrain = getItem(position);
	    // Each text field is set, and left blank when its value is null, so recycled rows keep no
	    // old text.
	    viewHolder.station_tagNr.setText((stationTrain.getTechnicalTrainNr()!=null ? stationTrain.getTechnicalTrainNr().toString() : ""));
	    // arrivals show the origin, departures the destination
	    String tpl = "";
	    if (selectedDirection == DIRECTION.DIR_ARR) {
	    	if (stationTrain.getOgn()!=null)
	    		tpl = stationTrain.getOgn().getCode();
	    } else {
	    	if (stationTrain.getDst()!=null)
	    		tpl = stationTrain.getDst().getCode();
	    }
	    viewHolder.station_station.setText(tpl);
	    viewHolder.station_nytid.setText((stationTrain.getEstTime()!=null ? ValuesFormatter.toString(stationTrain.getEstTime()) : ""));
	    viewHolder.station_tid.setText((stationTrain.getScdTime()!=null ? ValuesFormatter.toString(stationTrain.getScdTime()) : ""));
	    viewHolder.station_sp.setText((stationTrain.getTrack()!=null ? stationTrain.getTrack() : ""));
	    // The position text is the last location code, a space, a star when status is "arr", then
	    // the delay. For example, code ABC, status arr and delay 4 give "ABC *4". A delay value is
	    // required whenever a last position is present.
	    viewHolder.station_pos.setText((stationTrain.getLastPos()!=null ? 
	    		stationTrain.getLastPos().getCode()+" "+((stationTrain.getStatus()!=null && stationTrain.getStatus().equals("arr") ?  "*" : "")
	    				+stationTrain.getDelay().toString()): ""));
		    
	     
		return convertView;
	}

	private static class ViewHolderItem {
		TextView station_tagNr;
		TextView station_station;
		TextView station_nytid;
		TextView station_tid;
		TextView station_sp;
		TextView station_pos;
	}

	@Override
	public void setData(Object o) {
		setData((StationInfoDTO) o);
	}
	
	/**
	 * Needs a non-null answer, since its direction is read directly. A direction matching "arr" in
	 * any case, such as "ARR", selects arrivals; null or any other value selects departures.
	 */
	private void setData(StationInfoDTO data) {
		this.stationInfo = data;
		String dir = (data.getDir()!=null ? data.getDir() : "dpt");
		if (dir.equalsIgnoreCase("arr"))
			this.selectedDirection = DIRECTION.DIR_ARR;
		else
			this.selectedDirection = DIRECTION.DIR_DPT;
		notifyDataSetChanged();
	}

}
