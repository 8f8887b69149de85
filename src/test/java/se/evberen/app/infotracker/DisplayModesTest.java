/*
 * Robolectric tests for night mode and the tablet layout of MainActivity, each run against a new
 * StubServer. Before each test, StartApp.settings stores the server address, login values and
 * train 4711. The night test turns the setting on and captures the restart intent. It builds a
 * second activity from that intent and checks its uiMode and the colours of a körorder row, then
 * turns the setting off again the same way. The tablet test sets large-screen qualifiers before
 * building the activity and inspects the drawer, the line-status panel and the options menu.
 */
package se.evberen.app.infotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evberen.app.infotracker.StartApp.click;
import static se.evberen.app.infotracker.StartApp.openMenu;
import static se.evberen.app.infotracker.StartApp.visibleTexts;
import static se.evberen.app.infotracker.StartApp.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import se.evberen.app.infotracker.stub.StubServer;

/**
 * Night mode and the tablet layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayModesTest {
    /**
     * Replaced by a new instance before each test and stopped after it, so no recorded requests or
     * state carry over between tests.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // The address returned by server.start() goes into the stored settings before any test
        // builds its activity.
        StartApp.settings(server.start(), "anna", "tag123", "4711");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Only the night bits of uiMode are compared, so both UI_MODE_NIGHT_NO and
     * UI_MODE_NIGHT_UNDEFINED read as false.
     */
    private static boolean night(MainActivity activity) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void nightSettingRestartsInNightMode() throws Exception {
        // A fresh activity with default settings must start in day mode.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(night(activity));
        openMenu(activity, MainActivity.MENU_INST);
        click(activity, R.id.nightSetting);
        assertEquals("true", activity.getSetting("nightSetting"));
        // Clicking the setting stores "true" and finishes the activity; the intent it starts next
        // stands in for the relaunched app.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();

        // Building an activity from the captured intent is what brings the night configuration
        // into effect for the test.
        MainActivity nightly = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(night(nightly));
        openMenu(nightly, MainActivity.MENU_KORD);
        shadowOf(nightly).clickMenuItem(R.id.action_kororder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.train_r1)).setText("4711");
        // OK sends an order for train 4711 to the stub server, filling the list used for the
        // colour checks below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls the condition for up to 5000 ms and returns false on timeout, which makes
        // the assert fail.
        assertTrue(waitFor(() -> ((ListView) nightly.findViewById(R.id.list_kororder)).getChildCount() > 0, 5000));
        // In night mode the körorder background is plain black and the first row's menu strip uses
        // evberenDarkOrange.
        assertEquals(Color.BLACK, ((ColorDrawable) nightly.findViewById(R.id.kororder_view).getBackground()).getColor());
        assertEquals(nightly.getResources().getColor(R.color.evberenDarkOrange),
                ((ColorDrawable) ((ListView) nightly.findViewById(R.id.list_kororder)).getChildAt(0)
                        .findViewById(R.id.kororder_menu).getBackground()).getColor());
        StartApp.screenshot(nightly, new File("target/night.png"));

        // Turning the setting off restarts again; the activity built from nightly's next intent
        // must be back in day mode.
        openMenu(nightly, MainActivity.MENU_INST);
        click(nightly, R.id.nightSetting);
        MainActivity daily = Robolectric.buildActivity(MainActivity.class, shadowOf(nightly).getNextStartedActivity()).setup().get();
        assertFalse(night(daily));
    }

    @Test
    public void tabletShowsLineStatusBesideTheContent() throws Exception {
        // The qualifiers must be set before buildActivity so that resources are chosen for a
        // 1024x768 screen with smallest width 600dp.
        RuntimeEnvironment.setQualifiers("sw600dp-w1024dp-h768dp");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isTablet());
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The tablet drawer has 8 entries, and index 2 is the line-status item.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals("Tågstatus", drawer.getAdapter().getItem(2));
        // Both checks must hold in the same poll, so the test waits until both line-status rows
        // from the stub server are rendered.
        assertTrue(waitFor(() -> visibleTexts(activity).contains("4714 | Cst | 2 | 4711 | Kat | 5")
                && visibleTexts(activity).contains("Uppehåll | Södertälje syd"), 5000));
        // The line-status list's grandparent is container_taglage, which shows the panel is inside
        // the tablet container next to the content.
        assertEquals(activity.findViewById(R.id.list_tl).getParent().getParent(), activity.findViewById(R.id.container_taglage));

        // The follow item comes from the line-status panel only, not from the start screen too.
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Counts every menu item with the follow id; exactly one is allowed.
        int follow = 0;
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getItemId() == R.id.action_follow) follow++;
        assertEquals(1, follow);
        StartApp.screenshot(activity, new File("target/tablet.png"));
    }
}
