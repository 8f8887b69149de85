/*
 * Shows a fixed ten-row key/value table about one train from a StartInfoDTO: last and next
 * position, the next stop with track and planned, announced and estimated times, delay cause and
 * place, and an event text. getItem builds each row on demand from its position. getView writes
 * the pair and, on the next-stop row, attaches a tap that stores the stop code and departure type
 * in settings and opens the MENU_SP screen. The stop code is passed through currentTpl, which only
 * getItem(2) sets.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.StartInfoDTO;
import se.evberen.app.infotracker.dto.StartInfoRowDTO;

public class StartInfoAdapter extends InfoTrackerAdapter {
	private StartInfoDTO startInfo;
	/**
	 * Code of the next stop. It is set only as a side effect of getItem(2) and read when that
	 * row's value is tapped.
	 */
	private String currentTpl;
	private final LayoutInflater inflater;
	private final MainActivity ma;
  
	public StartInfoAdapter(Context context, StartInfoDTO startInfo) {
		this.startInfo = startInfo;
        ma = (MainActivity)context;
        inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Always ten rows; with no StartInfoDTO, each row has an empty key and value.
		return 10; 
	}

	@Override
	public StartInfoRowDTO getItem(int position) {
		String key = "";
		String value = "";
		boolean delayIsNegative;
		
		if (startInfo != null)
		switch (position) {
		case 0:
			key = "Position";
			if (startInfo.getLastPos() != null) {
				// The value is built by appending: the arrival or departure word, chosen by
				// locStatus "arr", then the location name, then the delay. The delay is negated
				// when the delaySetting setting is "true"; for example, a delay of 3 with that
				// setting ends in " -3".
				value += (startInfo.getLastPos().getLocStatus().equals("arr") ? "Ankom" : "Avgick");
				value += " "+startInfo.getLastPos().getLocation().getName();
				delayIsNegative = ma.getSetting("delaySetting").equals("true");
				value += " "+(delayIsNegative ? startInfo.getLastPos().getDelay() * -1 : startInfo.getLastPos().getDelay());
			}
			break;
		case 1:
			key = "Nästa";
			if (startInfo.getNextPos() != null) {
				value = startInfo.getNextPos().getLocation().getName();
				value += " "+startInfo.getNextPos().getTime().toString("HH:mm");
			}
			break;
		case 2:
			key = "Uppehåll";
			if (startInfo.getNextStop() != null) {
				value = startInfo.getNextStop().getLocation().getName();
				currentTpl = startInfo.getNextStop().getLocation().getCode();
			}
			break;
		case 3:
			key = "Spår";
			if (startInfo.getNextStop() != null)
				value = startInfo.getNextStop().getTrack();
			break;
		case 4:
			key = "Planerad tid";
			if (startInfo.getNextStop() != null) {
				// Example: arrival 10:02 and departure 10:05 give "10:02-10:05", only a departure
				// gives "10:05", and only an arrival gives "10:02-".
				value = "";
				if (startInfo.getNextStop().getArrivalTime() != null)
					value += startInfo.getNextStop().getArrivalTime().toString("HH:mm")+"-";
				if (startInfo.getNextStop().getDepartureTime() != null)
					value += startInfo.getNextStop().getDepartureTime().toString("HH:mm");
			}
			break;
		case 5:
			key = "Annonserad tid";
			if (startInfo.getNextStop() != null) {
				// Because && binds before ||, the value is blank when there is no announced time
				// or when it equals the planned departure to the minute. So an announced time that
				// differs, or one with no planned departure, is shown.
				if (startInfo.getNextStop().getAnnouncedDepartureTime() == null || 
					startInfo.getNextStop().getDepartureTime() != null && startInfo.getNextStop().getAnnouncedDepartureTime().toString("HH:mm").
							equals(startInfo.getNextStop().getDepartureTime().toString("HH:mm")))
					value = "";
				else
					value = startInfo.getNextStop().getAnnouncedDepartureTime().toString("HH:mm");
			}
			break;
		case 6:
			key = "Beräknad tid";
			if (startInfo.getNextStop() != null) {
				if (startInfo.getNextStop().getEstimatedDepartureTime() == null)
					value = "";
				else
					value = startInfo.getNextStop().getEstimatedDepartureTime().toString("HH:mm");
			}
			break;
		case 7:
			key = "Förseningsorsak";
			if (startInfo.getDelay() != null) {
				value = startInfo.getDelay().getMessage();
			}
			break;
		case 8:
			key = "Förseningsplats";
			if (startInfo.getDelay() != null) {
				value = startInfo.getDelay().getLocation().getName();
			}
			break;
		case 9:
			key = "Händelse";
			if (startInfo.getEventMessage() != null)
				value = startInfo.getEventMessage();
			break;	
		}
		
		return new StartInfoRowDTO(key, value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	    final ViewHolderItem viewHolder;
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.row_start, parent, false);
	    	viewHolder = new ViewHolderItem();
	    	viewHolder.start_key = convertView.findViewById(R.id.start_key);
	    	viewHolder.start_value = convertView.findViewById(R.id.start_value);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolderItem)convertView.getTag();    	
	    }	    
		    
	    // getItem builds a new row object on each call, so these two calls and the key check below
	    // each rebuild it.
	    viewHolder.start_key.setText(getItem(position).getKey());
	    viewHolder.start_value.setText(getItem(position).getValue());
	    
	    // tapping the next stop opens the departures for that location
	    if (getItem(position).getKey().equals("Uppehåll")) {
	    	viewHolder.start_value.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// currentTpl is read at tap time, so it holds the stop code from the latest
					// getItem(2) call.
					ma.storeSetting("tpl", currentTpl);
					ma.storeSetting("typ", "avg");
					ma.showFragment(MainActivity.MENU_SP);
				}
	    		
	    	});
	    } else {
	    	// Cleared on the other rows, since a recycled view may still carry the next-stop
	    	// listener.
	    	viewHolder.start_value.setOnClickListener(null);
	    }
	    
		return convertView;
	}
	
	private static class ViewHolderItem {
		TextView start_key;
		TextView start_value;
	}

	@Override
	public void setData(Object o) {
		setData((StartInfoDTO)o);		
	}
	
	private void setData(StartInfoDTO data) {
		this.startInfo = data;
		notifyDataSetChanged();
	}

}
