/*
 * Lists phone entries, one row each with location code, description and number. Both the
 * constructor and setData wrap the given list in a PhoneDTO, and all reads go through that
 * wrapper. getView reuses rows through a holder of the three TextViews.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.PhoneDTO;
import se.evberen.app.infotracker.dto.PhoneRowDTO;

public class PhoneAdapter extends InfoTrackerAdapter {
	/**
	 * Never null: it is created here and replaced by setData with a new PhoneDTO, so the count
	 * follows the wrapped list.
	 */
	private PhoneDTO phoneInfo = new PhoneDTO();
	private final LayoutInflater inflater;
  
	public PhoneAdapter(Context context, List<PhoneRowDTO> phoneInfo) {
		this.phoneInfo.setPhoneList(phoneInfo);
        inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (phoneInfo == null ? 0 : phoneInfo.getPhoneList().size()); 
	}

	@Override
	public PhoneRowDTO getItem(int position) {
		return phoneInfo.getPhoneList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
	    final ViewHolderItem viewHolder;
	    
	    if (convertView == null) {
	    	// The looked-up views are stored in the holder so that recycled rows skip
	    	// findViewById.
	    	convertView = inflater.inflate(R.layout.row_tfn, parent, false);
	    	viewHolder = new ViewHolderItem();
	    	viewHolder.tfn_tpl = convertView.findViewById(R.id.tfn_tpl);
	    	viewHolder.tfn_namn = convertView.findViewById(R.id.tfn_namn);
	    	viewHolder.tfn_tfn = convertView.findViewById(R.id.tfn_tfn);
	    	convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolderItem)convertView.getTag();    	
	    }	    
		    
	    // A null field is shown empty, so a recycled row keeps none of its old text.
	    if (getItem(position).getLocation() != null)
	    	viewHolder.tfn_tpl.setText(getItem(position).getLocation().getCode());
	    else
	    	viewHolder.tfn_tpl.setText("");
	    if (getItem(position).getDescription() != null)
	    	viewHolder.tfn_namn.setText(getItem(position).getDescription());
	    else
	    	viewHolder.tfn_namn.setText("");
	    if (getItem(position).getPhone() != null)
	    	viewHolder.tfn_tfn.setText(getItem(position).getPhone());
	    else
	    	viewHolder.tfn_tfn.setText("");
	    
		return convertView;
	}

	private static class ViewHolderItem {
		TextView tfn_tpl;
		TextView tfn_namn;
		TextView tfn_tfn;
	}

	@Override
	public void setData(Object o) {
		// The cast is unchecked: at runtime only the list type is checked, and the element type is
		// checked only when getItem's result is used.
		setData((List<PhoneRowDTO>) o);
	}
	private void setData(List<PhoneRowDTO> data) {
		// A new wrapper is made rather than updating the old one.
		this.phoneInfo = new PhoneDTO();
		this.phoneInfo.setPhoneList(data);
		notifyDataSetChanged();
	}

}
