/*
 * Feeds a list with one row per location of a line status answer; each row shows up to three
 * trains from the left list and three from the right, each with train number, destination code and
 * delay. getView reuses rows through a holder that keeps only the location view, and writes every
 * slot of all three train rows on each call. It then collapses whichever of the second and third
 * row layouts have no train. setData swaps the answer and refreshes the list.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.LineStatusDTO;
import se.evberen.app.infotracker.dto.LineStatusRowDTO;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class LineStatusAdapter extends InfoTrackerAdapter {
	/**
	 * Replaced by setData; when it is null, getCount reports no rows.
	 */
	private LineStatusDTO lineStatus;
	/**
	 * Serves both to obtain the LayoutInflater and as the context ValuesFormatter needs to format
	 * delays.
	 */
	private final MainActivity context;
	private final LayoutInflater inflater;
	
  
	public LineStatusAdapter(MainActivity context, LineStatusDTO lineStatus) {
		this.lineStatus = lineStatus;
        this.context = context;
        inflater = (LayoutInflater)this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (lineStatus == null ? 0 : lineStatus.getLineStatus().size()); 
	}

	@Override
	public LineStatusRowDTO getItem(int position) {
		return lineStatus.getLineStatus().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	    final ViewHolderItem viewHolder;
	    
	    if (convertView == null) {
	    	// Only a new row is inflated and given its holder; recycled rows reuse the tag set
	    	// here.
	    	convertView = inflater.inflate(R.layout.row_tl, parent, false);
	    	viewHolder = new ViewHolderItem();
	    	viewHolder.tlTpl = convertView.findViewById(R.id.tlTpl);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolderItem)convertView.getTag();    	
	    }	    
		    
	    
	    // Written blank when there is no location, so a recycled row drops the previous location
	    // code.
	    if (getItem(position).getLocation() != null)
	    	setViewText(viewHolder.tlTpl,getItem(position).getLocation().getCode());
	    else
	    	setViewText(viewHolder.tlTpl,"");
	    	
	    String hTagNr = "";
	    String hTpl = "";
	    Integer hDiff = -12345;
	    String vTagNr = "";
	    String vTpl = "";
	    Integer vDiff = -12345;
	    int rows = 0;
	    
		// -12345 marks a slot without a train
		for (int i = 0;i < 3; i++) { 
			// All six values are reset on each pass, so a side with fewer trains leaves that slot
			// blank instead of repeating the previous slot.
			hTagNr = ""; 
			hTpl = "";
			hDiff = -12345;
			vTagNr = "";
			vTpl = "";
			vDiff = -12345;
			
			// Left-side trains fill the v views and right-side trains the h views; entries past
			// the third are not shown. rows ends as the highest slot index holding a train on
			// either side.
			if (getItem(position).getLeft() != null && i < getItem(position).getLeft().size()) {
				vTagNr = getItem(position).getLeft().get(i).getTrainNr().toString();
				vTpl = getItem(position).getLeft().get(i).getDestination().getCode();
				vDiff = getItem(position).getLeft().get(i).getDelay();
		        if (i > rows) rows = i;
			}
			if (getItem(position).getRight() != null && i < getItem(position).getRight().size()) {
				hTagNr = getItem(position).getRight().get(i).getTrainNr().toString();
				hTpl = getItem(position).getRight().get(i).getDestination().getCode();
				hDiff = getItem(position).getRight().get(i).getDelay();
		        if (i > rows) rows = i;
			}
			// Each slot index has its own set of view ids, ending in 1 to 3. A delay is formatted
			// only when a real value replaced the marker.
			switch(i) { 
			case 0: 
				setViewText(convertView.findViewById(R.id.tlhTagNr1), hTagNr);  
				setViewText(convertView.findViewById(R.id.tlhTpl1),hTpl);
				if (hDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlhDiff1),hDiff);
				else
					setViewText(convertView.findViewById(R.id.tlhDiff1), "");
				setViewText(convertView.findViewById(R.id.tlvTagNr1),vTagNr);
				setViewText(convertView.findViewById(R.id.tlvTpl1),vTpl);  
				if (vDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlvDiff1),vDiff);
				else
					setViewText(convertView.findViewById(R.id.tlvDiff1), "");
				break;
			case 1: 
				setViewText(convertView.findViewById(R.id.tlhTagNr2),hTagNr);  
				setViewText(convertView.findViewById(R.id.tlhTpl2),hTpl);
				if (hDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlhDiff2),hDiff);
				else
					setViewText(convertView.findViewById(R.id.tlhDiff2), "");
				setViewText(convertView.findViewById(R.id.tlvTagNr2),vTagNr);
				setViewText(convertView.findViewById(R.id.tlvTpl2),vTpl);  
				if (vDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlvDiff2),vDiff);
				else
					setViewText(convertView.findViewById(R.id.tlvDiff2), "");
				break;
			case 2: 
				setViewText(convertView.findViewById(R.id.tlhTagNr3),hTagNr);  
				setViewText(convertView.findViewById(R.id.tlhTpl3),hTpl);
				if (hDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlhDiff3),hDiff);
				else
					setViewText(convertView.findViewById(R.id.tlhDiff3), "");
				setViewText(convertView.findViewById(R.id.tlvTagNr3),vTagNr);
				setViewText(convertView.findViewById(R.id.tlvTpl3),vTpl);  
				if (vDiff > -12345)
					ValuesFormatter.setTextWithDelay(context, convertView.findViewById(R.id.tlvDiff3),vDiff);
				else
					setViewText(convertView.findViewById(R.id.tlvDiff3), "");
				break;
			}
		}	
		LinearLayout ll;
		
		// Turns the highest used index into a count of filled rows, 1 to 3. With no trains at all
		// it is still 1, so the first row stays open. Example: left has 2 trains and right has 1,
		// which gives index 1, count 2, and only tlRow3 is collapsed.
		rows += 1;
		
		// A recycled view may hold rows collapsed for another place; they open again first.
		convertView.findViewById(R.id.tlRow2).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		convertView.findViewById(R.id.tlRow3).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// hide the rows that have no trains
		switch(rows) { 
			case 0:
			   TextView tv = viewHolder.tlTpl;
			   LinearLayout ll1 = convertView.findViewById(R.id.tlRow1);
			   if (tv.getText() == null || tv.getText().toString().length() == 0) {
				   ll1.getLayoutParams().height = 0;
				   ll = convertView.findViewById(R.id.tlRow2);
				   ll.getLayoutParams().height = 0;
			   } else {
				   ll = convertView.findViewById(R.id.tlRow2);
				   ll.getLayoutParams().height = 0;
			   }
			   // and through to 1 also
			case 1:
			   ll = convertView.findViewById(R.id.tlRow2);
			   ll.getLayoutParams().height = 0;
			   // and through to 2 also
			case 2:
			   // A height of 0 keeps the row in the layout but gives it no space.
			   ll = convertView.findViewById(R.id.tlRow3);
			   ll.getLayoutParams().height = 0;
			   break;
			default:
		}
		return convertView;
	}

	private static class ViewHolderItem {
		TextView tlTpl;
	}

	/**
	 * Takes Object so findViewById results can be passed straight in; a view that is not a
	 * TextView throws ClassCastException.
	 */
	private void setViewText(Object v,String text) {
		TextView textView = (TextView) v;
		textView.setText(text);
	}

	@Override
	public void setData(Object o) {
		// Casts to LineStatusDTO, so any other type throws ClassCastException.
		setData((LineStatusDTO) o);
	}
	
	private void setData(LineStatusDTO data) {
		this.lineStatus = data;
		// Makes the list call getCount and getView again for the new answer.
		notifyDataSetChanged();
	}

}
