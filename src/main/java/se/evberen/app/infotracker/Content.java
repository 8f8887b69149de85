/*
 * Base for one screen of content. It inflates a layout, makes date fields open a date picker, and
 * turns input field values into a query string in mUri while saving each value as a setting. It
 * also holds list rows and feeds them to a ListView through a SimpleAdapter. A Handler re-runs
 * update every 60000 ms between startTimer and killTimer. Subclasses set mLayout, mActivity and
 * mAPI before any of these calls, since every method reads mActivity.
 */
package se.evberen.app.infotracker;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.evberen.app.infotracker.service.InfoTracker;

class Content {
    int mLayout = 0;                           // Resource of layout
    String mUri;                               // Parameters for URL command
    String mAPI;
    /**
     * Parallel to mInputs: entry i is the setting key and query parameter name for the control
     * with id mInputs[i].
     */
    private final String[] mParams;
    private final int[] mInputs = null;        // Id's of views for input fields (setup dialog)
    private final int mSubmit = 0;             // Id's for submit button
    MainActivity mActivity;                    // Handle to main activity
    View mView = null;
    private final Calendar mCalendar = Calendar.getInstance();
    private EditText mDateEdit;
    /**
     * Writes the picked date into mCalendar and then shows it in mDateEdit. Because mCalendar
     * keeps the last pick, the picker reopens on that date.
     */
    private final DatePickerDialog.OnDateSetListener mDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int inYear, int monthOfYear,
                int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, inYear);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();

        }
    };
    private final String[] mListFrom = null;
    private final int[] mListTo = null;
    private final int mListLayout = 0;
    private ListView mListView;
	private List<Map<String, String>> mData;
    private SimpleAdapter mAdapter;
    private final Handler mHandler = new Handler();
    InfoTracker infoTracker;
    /**
     * Holds the last object given to setNewObject.
     */
    private Object mObject = null;
    /**
     * Parameter name to raw, unencoded value, filled by prepareURI.
     */
    private final Map<String, String> urlParameters = new HashMap<>();
    
    Content() {
        mParams = null;
        mUri = null;
    }
    
    /**
     * Month, day and year come from mCalendar, so the month here is already the zero-based
     * Calendar value the picker delivered.
     */
    private void updateDate() {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
                Locale.getDefault());
        if (mDateEdit!=null) mDateEdit.setText(sdf.format(mCalendar.getTime()));
    }
    
    private void createAdapter() {
        mAdapter = new SimpleAdapter(mActivity, mData, 0, mListFrom, mListTo);        
    }
    
    // Update/create list
    private void updateAdapter() {
        // The ListView is looked up lazily and retried on each call until found, so data that
        // arrives before the layout exists only updates mData.
        if (mListView==null) mListView = mActivity.findViewById(mListLayout);
        if (mListView!=null) {
            if (mAdapter==null) {
                createAdapter();
                mListView.setAdapter(mAdapter);
            } else if (mListView.getCount()!=mData.size()) {
                createAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();                
            }
        }
    }

    // Inflates the layout; date input fields open a date picker when clicked
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Without a container no layout is inflated and mView keeps its old value.
        if (container==null)
            return null;
        mView = inflater.inflate(mLayout, container, false);
        if (mInputs!=null) {
            for (int inp : mInputs) {
                // The toggle button id is skipped because it is not an EditText.
                if (inp != R.id.btnAnkAvg) {
                    final EditText et = mView.findViewById(inp);
                    // Only fields whose input type is exactly date class with date variation get
                    // the picker. The last such field becomes mDateEdit, so one field receives
                    // picked dates.
                    if (et.getInputType()==(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE)) {
                        mDateEdit = et;
                        et.setOnClickListener(new View.OnClickListener() {
                           @Override
                            public void onClick(View arg0) {
                                DatePickerDialog dial = new DatePickerDialog(mActivity, mDate, mCalendar
                                        .get(Calendar.YEAR), mCalendar
                                        .get(Calendar.MONTH), mCalendar
                                        .get(Calendar.DAY_OF_MONTH));
                                dial.show();                            
                           } 
                        });
                    }                        
                }
            }
        }
        return mView;
    }

    void rcvPdf(int id) {}
	
	// update view
    public void update() {
       prepareURI();
       if (mAPI != null && mAPI.length()>4 && mAPI.substring(0, 4).equals("grad")) {
       } else {
       }
    }

    /**
     * Each run reschedules itself, so updates repeat every 60000 ms until killTimer removes the
     * callback.
     */
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            update();
            mHandler.postDelayed(this, 60000);
        }
    };

    public boolean back() {
        return false;
    }
    
    public void killTimer() {
        mHandler.removeCallbacks(mUpdate);
    }
    
    void startTimer() {
        // Removing first keeps repeated startTimer calls from stacking duplicate runnables.
        mHandler.removeCallbacks(mUpdate);
        mHandler.postDelayed(mUpdate, 60000);
    }
    
    void populateEdits() {
        // Take the stored values and update input controls
        if (mInputs==null) return;
        for (int i=0; i<mInputs.length; i++) {
            // Index i pairs mInputs[i] with mParams[i]. An empty stored value leaves the control
            // unchanged.
            String value = mActivity.getSetting(mParams[i]);
            if (value.length()>0) {
                if (mInputs[i]==R.id.btnAnkAvg) {
                    ToggleButton tb = mActivity.findViewById(mInputs[i]);
                    // The toggle is only set checked on "avg"; other values leave its current
                    // state.
                    if (value.equals("avg")) {
                        tb.setChecked(true);
                    }
                } else {
                    EditText et = mActivity.findViewById(mInputs[i]);
                    et.setText(value);
                }
            }
        }                
    }
    
    /**
     * Builds name=value pairs joined by "&" with values URI-encoded, e.g. names from, to with
     * values "a b", "c" give "from=a%20b&to=c". A view not found contributes an empty value. With
     * no inputs mUri becomes an empty string.
     */
    void prepareURI() {
        StringBuilder sb = new StringBuilder();
        if (mInputs!=null && mParams!=null && mInputs.length>0) {
            for (int i=0; i<mInputs.length; i++) {
                if (i>0) sb.append("&");
                String value = "";
                TextView tv = mActivity.findViewById(mInputs[i]);
                if (tv!=null) {
                    value = tv.getText().toString();
                }
                sb.append(mParams[i]);
                sb.append("=");                
                sb.append(Uri.encode(value));
                
                // Save the settings
                urlParameters.put(mParams[i], value);
                mActivity.storeSetting(mParams[i], value);              
            }
        }
        mUri = sb.toString();        
    }

    // Stores the received object and refreshes the list
    public void setNewObject(Object objData,  boolean cacheValid) {
        // objData is dereferenced for the log, so it must not be null.
        Log.d("Debug", "setNewObject()" + objData.toString());
        mObject=objData;
        updateAdapter();
    }

    // Replaces the list data with the received rows and refreshes the list
    void setNewData(List<Map<String, String>> data, boolean cacheValid) {
        Log.d("Debug", "setNewData()" + data.toString());
        // The same list object is reused, cleared and refilled, so an adapter already bound to
        // mData sees the new rows when notified.
        if (mData==null)
            mData=new ArrayList<Map<String, String>>();
        else
            mData.clear();
        
        for (Map<String, String> hm : data) {
            mData.add(hm);
        }        
        updateAdapter();        
    }    
}
