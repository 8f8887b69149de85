/*
 * Builds the navigation drawer's list in code and translates between list rows and MainActivity's
 * MENU_ numbers. setMenuOptions fills mMenuItems and the row titles together, so row n always
 * stands for mMenuItems.get(n). A tap, or the call to setUp, goes through selectItem, which checks
 * the row, closes the drawer once setUp has supplied one, and passes the MENU_ number to the
 * activity through NavigationDrawerCallbacks. The activity must implement that interface and must
 * call setUp after this fragment's view exists.
 */
package se.evberen.app.infotracker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's menu: one row per MainActivity.MENU_ item. Choosing a row hands its MENU_ number to
 * the activity and closes the drawer. The home button of the action bar opens and closes it.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Indexed by MENU_ number, not by row, so its order must follow the MENU_ constants from
     * MENU_START to MENU_INST, and that range must stay inside these nine entries.
     */
    private static final int[] TITLES = {R.string.title_section1, R.string.title_section2,
            R.string.title_section3, R.string.title_section4, R.string.title_section5,
            R.string.title_section6, R.string.title_section7, R.string.title_section8, R.string.settings};

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    /**
     * The MENU_ number of each row, in row order.
     */
    private final List<Integer> mMenuItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the hosting activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onOptionsItemSelected, and the home button
        // would not toggle the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        // The drawer covers the content, so it takes the theme's background.
        TypedValue background = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        mDrawerListView.setBackgroundColor(background.data);
        // Single choice lets setItemChecked mark exactly one row, which the activated row layout
        // then highlights.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is mapped through mMenuItems because on a tablet every row
                // after the skipped line-status item sits one place earlier than its MENU_ number.
                selectItem(mMenuItems.get(position));
            }
        });
        // Builds the phone list by default; the activity may rebuild it later with
        // setMenuOptions(true). setMenuOptions uses mDrawerListView, so it cannot run before this
        // method.
        setMenuOptions(false);
        return mDrawerListView;
    }

    /**
     * A tablet shows line status in its own panel, so its drawer leaves that item out.
     */
    public void setMenuOptions(boolean isTablet) {
        // Cleared first so that a second call replaces the list instead of appending to it.
        mMenuItems.clear();
        List<String> titles = new ArrayList<>();
        for (int item = MainActivity.MENU_START; item <= MainActivity.MENU_INST; item++) {
            if (isTablet && item == MainActivity.MENU_TL) continue;
            mMenuItems.add(item);
            titles.add(getString(TITLES[item]));
        }
        mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
    }

    /**
     * Called by the activity once its layout is set; shows the start screen.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        selectItem(MainActivity.MENU_START);
    }

    private void selectItem(int menuItem) {
        // indexOf maps the MENU_ number back to the row it currently occupies.
        mDrawerListView.setItemChecked(mMenuItems.indexOf(menuItem), true);
        // Stays null until setUp runs.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Passes the MENU_ number, not the row position, even though the parameter is named
        // position.
        mCallbacks.onNavigationDrawerItemSelected(menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
