/*
 * Base for the list adapters that take new content through setData as an untyped object.
 */
package se.evberen.app.infotracker.adapter;

import android.widget.BaseAdapter;

public abstract class InfoTrackerAdapter extends BaseAdapter {
    public abstract void setData(Object data);
}
