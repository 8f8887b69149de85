/*
 * Lists traffic messages, one row each with location code, time as HH:mm and message text. getView
 * reuses rows through a holder of three TextViews. setData swaps the message set and refreshes the
 * list.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.TrafficMessageDTO;
import se.evberen.app.infotracker.dto.TrafficMessageRowDTO;

public class TrafficMessageAdapter extends InfoTrackerAdapter {
	private TrafficMessageDTO trafficMessage;
	private final LayoutInflater inflater;
  
	public TrafficMessageAdapter(Context context, TrafficMessageDTO trafficMessage) {
		this.trafficMessage = trafficMessage;
        inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Null data gives an empty list; otherwise there is one row per message.
		return (trafficMessage == null ? 0 : trafficMessage.getMessages().size()); 
	}

	@Override
	public TrafficMessageRowDTO getItem(int position) {
		return trafficMessage.getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	    final ViewHolderItem viewHolder;
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.row_stor, parent, false);
	    	viewHolder = new ViewHolderItem();
	    	viewHolder.stor_tpl = convertView.findViewById(R.id.stor_tpl);
	    	viewHolder.stor_tid = convertView.findViewById(R.id.stor_tid);
	    	viewHolder.stor_meddelande = convertView.findViewById(R.id.stor_meddelande);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolderItem)convertView.getTag();    	
	    }	    
		    
	    // Location and time are read without null checks, so each message row needs both.
	    viewHolder.stor_tpl.setText(getItem(position).getLoc().getCode());
	    viewHolder.stor_tid.setText(getItem(position).getTime().toString("HH:mm"));
	    viewHolder.stor_meddelande.setText(getItem(position).getMsg());
	    
		return convertView;
	}

	private static class ViewHolderItem {
		TextView stor_tpl;
		TextView stor_tid;
		TextView stor_meddelande;
	}

	@Override
	public void setData(Object o) {
		setData((TrafficMessageDTO) o);
	}
	
	/**
	 * Replaces the messages and makes the list redraw its rows.
	 */
	private void setData(TrafficMessageDTO data) {
		this.trafficMessage = data;
		notifyDataSetChanged();
	}

}
