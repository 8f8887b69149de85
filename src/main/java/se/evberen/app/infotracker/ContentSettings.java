/*
 * Settings screen built on the base inflation. The OK button saves user name and password, returns
 * to the start menu and hides the soft keyboard. Three checkboxes each mirror a setting stored as
 * the string "true" or "false". Turning night mode on or off also relaunches the activity. Three
 * buttons switch to other fragments.
 */
package se.evberen.app.infotracker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

class ContentSettings extends Content {
    ContentSettings(MainActivity ma) {
        mLayout = R.layout.settings;
        mActivity = ma;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The base call fills mView, which every lookup below reads; its return value is not used.
        super.createView(inflater, container);
        Button btn = mView.findViewById(R.id.settings_ok);
        final TextView tvUser = mView.findViewById(R.id.settings_user);
        final TextView tvPass = mView.findViewById(R.id.settings_pass);
        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              // User name and password are saved as typed, before leaving the screen.
              mActivity.storeSetting("user", tvUser.getText().toString());
              mActivity.storeSetting("pass", tvPass.getText().toString());
              mActivity.onNavigationDrawerItemSelected(MainActivity.MENU_START);
              // Focus is checked after navigating; when no view has focus, the keyboard is left as
              // is.
              View fv = mActivity.getCurrentFocus();
              if (fv!=null) {
                  InputMethodManager inm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                  inm.hideSoftInputFromWindow(fv.getWindowToken(), 0);
              }
          } 
        });
        
		// INFO TRACKER
		final CheckBox check = mView.findViewById(R.id.delaySetting);
		// Any stored value other than exactly "true", including an unset one, shows the box
		// unchecked.
		final boolean delaySetting = mActivity.getSetting("delaySetting").equals("true");
		Log.d("Debug", "Load delaySetting: "+delaySetting);
		check.setChecked(delaySetting);
		check.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // The click listener runs after the box toggled, so isChecked gives the new state
		        // that is stored.
		        mActivity.storeSetting("delaySetting", ((check.isChecked())?"true":"false"));
		        Log.d("Debug", "Save delaySetting: "+((check.isChecked())?"true":"false"));
		    }
		});
		
		// BACKUP
        final CheckBox backupCheck = mView.findViewById(R.id.backupSetting);
        // Same load and save pattern as the delay setting, under the key "backupSetting".
        final boolean backupSetting = mActivity.getSetting("backupSetting").equals("true");
        Log.d("Debug", "Backup setting: "+backupSetting);
        backupCheck.setChecked(backupSetting);
        backupCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mActivity.storeSetting("backupSetting", ((backupCheck.isChecked())?"true":"false"));
                Log.d("Debug", "Save backup setting: "+((backupCheck.isChecked())?"true":"false"));
            }
        });
        
        // NIGHT MODE
        final CheckBox nightCheck = mView.findViewById(R.id.nightSetting);
        // Same pattern under "nightSetting", but a click also relaunches the activity.
        final boolean nightSetting = mActivity.getSetting("nightSetting").equals("true");
        Log.d("Debug", "Night setting: "+nightSetting);
        nightCheck.setChecked(nightSetting);
        nightCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mActivity.storeSetting("nightSetting", ((nightCheck.isChecked())?"true":"false"));
                Log.d("Debug", "Save night setting: "+((nightCheck.isChecked())?"true":"false"));
                
                // restart the activity
                Intent restart = mActivity.getIntent();
                mActivity.finish();
                mActivity.startActivity(restart);
            }
        });
        
        // KORORDER SETTINGS
        final Button kororderSettings = mView.findViewById(R.id.kororder_settings_button);
        // These buttons only switch the activity to another fragment.
        kororderSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(MainActivity.FRAGMENT_KORD_SETTINGS);
            }
        });
        
        // GRADIENTS
        final Button gradients = mView.findViewById(R.id.gradients_button);
        gradients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(MainActivity.FRAGMENT_GRADIENTS);
            }
        });

        // DOCUMENT SETTINGS
        final Button documentSettings = mView.findViewById(R.id.document_settings_button);
        documentSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(MainActivity.FRAGMENT_DOC_SETTINGS);
            }
        });
        
        return mView;
    }
}
