/*
 * Base of the screen controllers: it holds the InfoTracker service client, the screen's layout and
 * list ids, its submit button and the input fields whose values persist in the activity's
 * settings. createView inflates the layout, makes the submit button hide the keyboard and call
 * Update, and makes a date-type EditText open a date picker. Subclasses override Update to send a
 * request and CreateAdapter to fill the list; the default SetNewObject stores the reply, rebuilds
 * the list through UpdateAdapter, marks the submit button done and saves the inputs. StartTimer
 * and KillTimer start and stop a repeating Update on a handler.
 */
package se.evberen.app.infotracker.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.adapter.InfoTrackerAdapter;
import se.evberen.app.infotracker.service.InfoTracker;
import se.evberen.app.infotracker.service.InfoTrackerHandler;

// ska vara abstrakt?
public class InfoTrackerController {
    final MainActivity mainActivity;
    final InfoTracker infoTracker;
    View view;
    InfoTrackerAdapter adapter;
    /**
     * Latest reply object; subclasses cast it to the type their screen expects.
     */
    Object dataObject = null;
    int listId = 0;
    int layout;
    /**
     * Parallel to inputFields: the value of view inputFields[i] is stored under the setting name
     * parameterNames[i].
     */
    String[] parameterNames;
    int[] inputFields;
    /**
     * View id of the submit button; 0 means the screen has none and the button code is skipped.
     */
    int submit;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    private EditText dateEdit;
	private ListView listView;
    /**
     * Holds the date last picked in the dialog; it seeds the dialog and is formatted into
     * dateEdit.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final DatePickerDialog.OnDateSetListener mDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);
            UpdateDate();
        }
    };
    final Handler handler = new Handler();
    /**
     * After StartTimer the first Update runs after 10000 ms, and each run re-posts itself for
     * 60000 ms later.
     */
    final Runnable update = new Runnable() {
        @Override
        public void run() {
            Update();
            handler.postDelayed(this, 60000);
        }
    };


    InfoTrackerController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        String backupSetting = mainActivity.getSetting("backupSetting");
        // Only the exact text "true" selects the first base address; any other value selects the
        // second.
        boolean backupJSON = backupSetting.equals("true");
        // A non-empty "server" setting replaces both base addresses.
        String server = mainActivity.getSetting("server");
        if (backupJSON) {
            infoTracker = new InfoTracker(new InfoTrackerHandler(this), server.isEmpty() ? "https://beta.tracker.example/" : server, this);
        } else {
            infoTracker = new InfoTracker(new InfoTrackerHandler(this), server.isEmpty() ? "https://tracker.example/" : server, this);
        }
    }

    /**
     * The object is cast to String and shown as a long toast after the progress indicator is
     * stopped.
     */
    public void onNetworkError(Object obj) {
        mainActivity.stopLoadingProgress();
        String s = (String)obj;
        Toast text = Toast.makeText(mainActivity.getApplicationContext(), s, Toast.LENGTH_LONG);
        text.show();
    }

    /**
     * The order matters: the reply is stored before UpdateAdapter so CreateAdapter sees it, and
     * SetButtonIconDone then also saves the current inputs.
     */
    public void SetNewObject(Object obj, Bundle piggyBackData) {
        mainActivity.stopLoadingProgress();
        dataObject = obj;
        UpdateAdapter();
        SetButtonIconDone();
    }

    public void FileDownloadCallback(Object obj, Bundle piggyBackData) {
        // Do nothing to be overloaded by classes that can use it.
    }

    public void Update() {

    }

    void CreateAdapter() {

    }
    /**
     * Returning false means this controller did not handle the back press; subclasses that handle
     * it return true.
     */
    public boolean back() {
        return false;
    }

    public void KillTimer() {
        handler.removeCallbacks(update);
    }
    public void StartTimer() {
        // Removing first means repeated StartTimer calls never leave two loops running.
        handler.removeCallbacks(update);
        handler.postDelayed(update, 10000);
    }

    void UpdateAdapter() {
        // The list is cached after the first successful lookup, and CreateAdapter runs only when
        // the current layout contains it.
        if(listView == null){
            listView = mainActivity.findViewById(listId);
        }
        if(listView != null)
            CreateAdapter();
    }

     private void UpdateDate() {
        // Formats the picked date with a four-digit year and two-digit month and day, separated by
        // hyphens.
        String myFormat = "yyyy-MM-dd";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        if(dateEdit != null) {
			dateEdit.setText(sdf.format(calendar.getTime()));
		}
    }
    void SetButtonIconDone() {
        Button btn;
        // Without a submit button there is nothing to restyle, but the inputs are still saved
        // below.
        if (submit>0) {
            btn = mainActivity.findViewById(submit);
            if (btn != null) {
                btn.setBackgroundResource(R.drawable.okbg);
            }
        }
        // Inputs are saved each time the button is marked done, not on every keystroke.
        StoreEdits();
    }

    void SetButtonIconLoading() {
        Button btn;
        if (submit>0) {
            btn = mainActivity.findViewById(submit);
            if (btn != null) {
                btn.setBackgroundResource(R.drawable.btn_ok_wifi);
            }
        }
    }

    // Load user input from storage
    public void PopulateEdits() {
        if (inputFields != null) {
            for (int i = 0; i < inputFields.length; i++) {
                String s = this.mainActivity.getSetting(parameterNames[i]);
                // An empty stored value leaves the field as it is.
                if (s.length() > 0) {
                    if (inputFields[i] == R.id.btnAnkAvg) {
                        ToggleButton et = mainActivity.findViewById(inputFields[i]);
                        // The toggle is only ever checked here, never unchecked, when the stored
                        // text is "avg".
                        if (s.equals("avg")) {
                            et.setChecked(true);
                        }
                    } else {
                        EditText et = mainActivity.findViewById(inputFields[i]);
                        et.setText(s);
                    }
                }
            }
        }
    }

    // Save user input to storage
    private void StoreEdits() {
        if (inputFields != null) {
            for (int i = 0; i < inputFields.length; i++) {
                // Both EditText and ToggleButton are TextViews; for the toggle the saved text is
                // its current label, which PopulateEdits compares with "avg".
                TextView tv = mainActivity.findViewById(inputFields[i]);
                if(tv != null) {
					String s = tv.getText().toString();
					mainActivity.storeSetting(parameterNames[i], s);
				}
            }
        }
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        // With no container nothing is inflated and view keeps its previous value.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(layout, container, false);
        if (submit>0) {
            Button b = view.findViewById(submit);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = mainActivity.getCurrentFocus();
                    // Detaching the adapter empties the list at once, before the new request is
                    // sent.
                    if(listView != null)
                        listView.setAdapter(null);

                    if (view != null) {
                        // Hides the soft keyboard of whichever view has focus before refreshing.
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
                    }
                    Update();
                }
            });
        }
        if (this.inputFields != null) {
            for (int inputField : this.inputFields) {
                if (inputField != R.id.btnAnkAvg) {
                    EditText tb = view.findViewById(inputField);
                    int it = tb.getInputType();
                    // Only a field whose input type is exactly date class with date variation
                    // becomes the date field; if several match, the last one is kept.
                    if (it == (InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE)) {
                        dateEdit = tb;
                        tb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DatePickerDialog(mainActivity, mDate, calendar
                                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                            }
                        });
                    }
                } else {
                    // The toggle calls Update directly, so switching it sends a new request
                    // without pressing submit.
                    ToggleButton tb = view.findViewById(R.id.btnAnkAvg);
                    tb.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Update();
                        }
                    });
                }
            }
        }
        return view;
    }

    public void onResume() {

    }

}
