/*
 * Robolectric tests that start MainActivity against the stub server and check the drawer and that
 * every menu screen opens. Each test gets a fresh server, and StartApp.settings stores its base
 * URL together with a user, a password and a followed train.
 */
package se.evberen.app.infotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.evberen.app.infotracker.StartApp.click;
import static se.evberen.app.infotracker.StartApp.openMenu;
import static se.evberen.app.infotracker.StartApp.visibleTexts;
import static se.evberen.app.infotracker.StartApp.waitFor;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.evberen.app.infotracker.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // server.start returns the base URL that the app is pointed at.
        StartApp.settings(server.start(), "anna", "tag123", "4711");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void startShowsDrawerAndStartScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Nine rows means the phone list, with line status included; the settings title is last,
        // at row 8.
        assertEquals(9, drawer.getAdapter().getCount());
        assertEquals("Inställningar", drawer.getAdapter().getItem(8));
        assertEquals("Start", activity.getSupportActionBar().getTitle());
        // The start screen's rows arrive from the server asynchronously, so the test polls up to
        // five seconds for one of them.
        assertTrue(waitFor(() -> visibleTexts(activity).contains("Uppehåll | Södertälje syd"), 5000));
    }

    @Test
    public void everyScreenOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Indexed by MENU_ number, so this order must follow the MENU_ constants.
        int[] lists = {R.id.list_start, R.id.list_kororder, R.id.list_tl, R.id.list_train_status, R.id.list_stor,
                R.id.list_tfn, R.id.list_station, R.id.documents_list, R.id.settings_ok};
        for (int item = MainActivity.MENU_START; item <= MainActivity.MENU_INST; item++) {
            openMenu(activity, item);
            assertNotNull("screen " + item, activity.findViewById(lists[item]));
            // Each screen asks the server; its answer is let in before the next screen opens.
            waitFor(() -> false, 300);
            // The documents screen also fills in its sync text once its request returns.
            if (item == MainActivity.MENU_LB) {
                assertTrue(waitFor(() -> ((android.widget.TextView) activity.findViewById(R.id.documents_sync_text)).length() > 0, 5000));
            }
        }
        // The loop ends on the settings screen, where both sub-settings buttons are. Settings is
        // opened again before the second click because the first click replaced it.
        click(activity, R.id.kororder_settings_button);
        assertNotNull(activity.findViewById(R.id.kororder_settings_scrolllayout));
        openMenu(activity, MainActivity.MENU_INST);
        click(activity, R.id.document_settings_button);
        assertNotNull(activity.findViewById(R.id.doc_settings_education_linearlayout));
    }
}
