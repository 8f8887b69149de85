/*
 * Hosts the navigation drawer and one InfoFragment per screen position, created on first use, kept
 * in mFragments and swapped into the main container by showFragment. onCreate picks night mode
 * from a stored setting, detects the tablet layout by its extra line-status container, requests
 * storage and location permissions and registers the GPS listener. Settings live in the private
 * SharedPreferences file "IT", while fetched rows are kept in the application-wide LruCache
 * wrapped in InfoData so that each entry expires. The back key returns to the start screen from
 * any other screen, and the documents screen gets first chance to consume it.
 */
package se.evberen.app.infotracker;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.firebase.crash.FirebaseCrash;

import java.util.List;
import java.util.Map;

import se.evberen.app.infotracker.service.DocumentReadAcks;
import se.evberen.app.infotracker.service.GPSListener;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * The gradients screen and the settings fragments use positions 9, 10 and 11, above the menu
     * items 0 to 8. NUMBER_OF_FRAGMENTS must stay larger than the highest position, because it
     * sizes mFragments.
     */
    public static final int FRAGMENT_GRADIENTS = 9;
    public static final int FRAGMENT_KORD_SETTINGS = 10;
    public static final int FRAGMENT_DOC_SETTINGS = 11;

    public static final int MENU_START = 0;
    public static final int MENU_KORD  = 1;
    public static final int MENU_TL    = 2;
    public static final int MENU_TS    = 3;
    public static final int MENU_STOR  = 4;
    public static final int MENU_TFN   = 5;
    public static final int MENU_SP    = 6;
    public static final int MENU_LB    = 7;


    /**
     * The total number of fragments = menu-items + number of fragment-types starting after innstalngar
     */
    private static final int NUMBER_OF_FRAGMENTS = 12;

    /**
     * The number of the menu item that opens "Inställningar".
     */
    public static final int MENU_INST  = 8;


    /**
     * Taken from InfoApp in onCreate, so the cache belongs to the application object rather than
     * to this activity.
     */
    private LruCache<String, InfoData> mCache;

    /**
     * Easy constants for http-handler
     */
    public static final int HTTP_SUCCEED = 42;
    public static final int HTTP_PDF = 43;
    public static final int HTTP_ERROR = 44;

    /**
     * Keeps followed train number from settings.
     */
    public String mFollow = "";

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Fragments
     */
    private final InfoFragment[] mFragments = new InfoFragment[NUMBER_OF_FRAGMENTS];
    /**
     * Position last shown; stopLoadingProgress uses it as the index into mFragments.
     */
    private int mCurrentPosition;

    /**
     * Set once in onCreate from the layout that was inflated.
     */
    private boolean mIsTablet = false;

    /*
    * Used for checking permissions for READ/WRITE SDCARD.
     */
    private int permsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable firebase crash reporting.
        FirebaseCrash.setCrashCollectionEnabled(true);

        // Night mode is chosen before setContentView so the layout inflates with it; only the
        // exact text "true" turns it on, and a missing setting reads as "" and leaves it off.
        AppCompatDelegate.setDefaultNightMode(getSetting("nightSetting").equals("true") ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);

        FrameLayout fl = this.findViewById(R.id.container_taglage);
        // Only the tablet layout contains this container, so its presence decides mIsTablet and
        // the line-status panel is placed there.
        if (fl != null){
            mIsTablet = true;
            setTaglage();
        }


        if (!mIsTablet){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // On the phone layout a line-status fragment tagged "tl" held by the fragment manager
            // is detached, since there is no container for it; nothing is committed when none is
            // found.
            Fragment f = fm.findFragmentByTag("tl");
            if (f != null) {
                ft.detach(f);
                ft.commit();
            }
        }

        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        navigationDrawerFragment.setMenuOptions(mIsTablet);

        mTitle = getTitle();

        InfoApp app = (InfoApp)getApplication();
        mCache = app.mCache;

        // mFollow starts as the stored followed train, or "" if none was saved.
        mFollow = getSetting("follow");

        DocumentReadAcks.Initialize(this);

        // Set up the drawer.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));

        // Both permissions are requested together when either is missing; GPSListener.register
        // runs whatever the answer and runs again in onRequestPermissionsResult once the user has
        // replied.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, GPSListener.PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", GPSListener.PERMISSION};
            ActivityCompat.requestPermissions(this, perms, permsRequestCode);
        }
        GPSListener.register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GPSListener.register(this);
    }

    public boolean isTablet(){
        return mIsTablet;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        showFragment(position);
    }

    public void showFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mCurrentPosition = position;
        InfoFragment fragment;
        // Fragments are created once per position and reused afterwards; position must lie in 0 to
        // 11, or the array access throws.
        if (mFragments[position] == null){
            fragment = InfoFragment.newInstance(position);
            mFragments[position] = fragment;
        }else{
            fragment = mFragments[position];
        }
        // replace swaps out whatever fragment is in the main container; the title update follows.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        onSectionAttached(position);
    }

    private void setTaglage(){
        int position = MENU_TL;
        FragmentManager fragmentManager = getSupportFragmentManager();
        mCurrentPosition = position;
        // This fragment is not stored in mFragments, and the tag "tl" lets a later phone-layout
        // start find and detach it.
        InfoFragment fragment = InfoFragment.newInstance(position);
        fragmentManager.beginTransaction().replace(R.id.container_taglage, fragment, "tl").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The documents screen may consume the back key first, then any screen other than
            // start goes back to start; only on the start screen does the superclass see the key.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment.getClass() == InfoFragment.class) {
                InfoFragment ifrag = (InfoFragment)fragment;
                // Returns false early without passing the key to super when the documents
                // controller has used it.
                if (ifrag.getContentType() == MENU_LB && ifrag.sendBackKey()) return handled;
            }
            if (mCurrentPosition != MENU_START) {
                showFragment(MENU_START);
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * FRAGMENT_GRADIENTS matches no case, so the previous title stays.
     */
    private void onSectionAttached(int number) {
        switch (number) {
            case MENU_START:
                mTitle = getString(R.string.title_section1);
                break;
            case MENU_KORD:
                mTitle = getString(R.string.title_section2);
                break;
            case MENU_TL:
                mTitle = getString(R.string.title_section3);
                break;
            case MENU_TS:
                mTitle = getResources().getString(R.string.title_section4);
                break;
            case MENU_STOR:
                mTitle = getResources().getString(R.string.title_section5);
                break;
            case MENU_TFN:
                mTitle = getResources().getString(R.string.title_section6);
                break;
            case MENU_SP:
                mTitle = getResources().getString(R.string.title_section7);
                break;
            case MENU_LB:
                mTitle = getResources().getString(R.string.title_section8);
                break;
            case MENU_INST:
                mTitle = getResources().getString(R.string.settings);
                break;
            case FRAGMENT_KORD_SETTINGS:
                mTitle = "Körorder Settings";
                break;
            case FRAGMENT_DOC_SETTINGS:
                mTitle = "Document Settings";
                break;
        }
        // Applies mTitle to the action bar on every call, whether or not the switch changed it.
        restoreActionBar();
    }

    private void restoreActionBar() {
        // getSupportActionBar is null when the theme has no action bar, in which case nothing is
        // set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
            actionBar.setElevation(0);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher);
        }
    }

    public void storeSetting(String key, String value){
        // The file name must match the one used in getSetting.
        SharedPreferences settings = getSharedPreferences("IT", MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();

        // Every setting is stored as a string; callers compare the text, as onCreate does with
        // "true".
        settingsEditor.putString(key, value);
        settingsEditor.apply();
        settingsEditor.commit();
    }

    public String getSetting(String key){
        SharedPreferences pref = getSharedPreferences("IT", MODE_PRIVATE);
        // A missing key yields "", so callers such as onCreate can call equals on the result.
        return pref.getString(key, "");
    }

    public void setCache(String key, String type, List<Map<String,String>> data){
        // The expiry is fixed here from type: one day for gradients, 55 seconds otherwise.
        InfoData infoData = new InfoData();
        infoData.setData(type, data);

        // getCache also evicts the key when its entry has expired; a live entry is removed and
        // replaced by the new one.
        if (getCache(key) != null){
            mCache.remove(key);
        }

        mCache.put(key, infoData);
    }

    private List<Map<String,String>> getCache(String key){
        InfoData infoData = mCache.get(key);
        // Returns null both for a missing key and for an expired entry, and an expired entry is
        // dropped so later reads miss at once.
        if (infoData == null) return null;

        List<Map<String,String>> data = infoData.getData();
        if (data == null)
            mCache.remove(key);

        return data;
    }

    public void stopLoadingProgress() {
        // Does nothing when no fragment has been created at the current position.
        if (mFragments[mCurrentPosition] != null){
            InfoFragment fragment = mFragments[mCurrentPosition];
            fragment.stopLoadingProgress();
        }
    }
}
