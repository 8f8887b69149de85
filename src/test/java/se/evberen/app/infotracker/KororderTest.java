/*
 * Robolectric tests of the körorder screen against a StubServer. The order helper opens the order
 * dialog from its menu item, fills up to two rows of train, date, from and to, presses OK and
 * idles. The tests then check the rendered list, the rotating header, expanding orders, paging
 * between orders, and persistence after the activity is destroyed. They also cover the error
 * toast, an empty answer that clears stored orders, the backup request path, and the settings
 * rows. In the settings rows, GREEN and RED background colours mark valid and invalid input.
 * Settings start with an empty train number, so no order exists before the first dialog.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import se.evberen.app.infotracker.stub.StubServer;

/**
 * Körorder: the order dialog, browsing the orders, the backup path and the körorder settings.
 */
@RunWith(RobolectricTestRunner.class)
public class KororderTest {
    /**
     * These backgrounds are compared as exact ColorDrawable colours, so any change in the app's
     * validation colours must be made here too.
     */
    private static final int GREEN = Color.rgb(192, 255, 192);
    private static final int RED = Color.rgb(255, 192, 192);

    /**
     * A new stub server for each test, so lastRequest always refers to the current test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        StartApp.settings(server.start(), "anna", "tag123", "");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Each row must have four strings in the order train, date, from, to, and the dialog has two
     * rows of ids; with no rows OK is pressed on an empty dialog.
     */
    private static void order(MainActivity activity, String[]... rows) {
        shadowOf(activity).clickMenuItem(R.id.action_kororder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[][] ids = {{R.id.train_r1, R.id.date_r1, R.id.from_r1, R.id.to_r1},
                {R.id.train_r2, R.id.date_r2, R.id.from_r2, R.id.to_r2}};
        for (int r = 0; r < rows.length; r++) {
            for (int f = 0; f < 4; f++) ((EditText) dialog.findViewById(ids[r][f])).setText(rows[r][f]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orderedTrainsAreListedAndBrowsed() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        openMenu(activity, MainActivity.MENU_KORD);
        // The dialog takes the date as yyMMdd, while the request must carry today's ISO date.
        String yymmdd = LocalDate.now().toString("yyMMdd");
        order(activity, new String[]{"4711", yymmdd, "Sst", "Söc"}, new String[]{"4712", "", "", ""});

        // Row text is joined with " | ": station, distance with a decimal comma, two times and the
        // on/off mark.
        assertTrue(waitFor(() -> visibleTexts(activity).contains("Sst | 2,1 km | 08:04 | 08:05 | På/Av"), 5000));
        RecordedRequest request = server.lastRequest();
        assertEquals("/api/infoTracker/v1/kororder", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"departureDate\":\"" + LocalDate.now() + "\""));
        assertEquals("Stockholm södra - Södertälje syd", text(activity, R.id.kororder_title));
        assertEquals("RC 4711: " + LocalDate.now(), text(activity, R.id.kororder_ident));
        ListView list = activity.findViewById(R.id.list_kororder);
        // The first order has four station rows, and the second ordered train shows up as a
        // crossing note.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(visibleTexts(activity).contains("Flb | 19,3 km | 08:18 | 08:19 | Av"));
        assertTrue(visibleTexts(activity).contains("Möte med 4712"));

        // The header cycles ident, created, valid to, order number and info.
        View header = activity.findViewById(R.id.kororder_header);
        // Each click moves the header to the next field; after four fields the fifth click returns
        // to the ident starting with "RC 4711".
        for (String prefix : new String[]{"Uttagstid: ", "Gäller till: " + LocalDate.now().plusDays(1) + " 04:00",
                "Tågordernr: 90211", "Tåget framförs med RC6", "RC 4711"}) {
            header.performClick();
            assertTrue(text(activity, R.id.kororder_ident), text(activity, R.id.kororder_ident).startsWith(prefix));
        }

        // Äs (row 1) has two orders: tapping the station opens both, tapping an order opens it alone.
        View station = list.getChildAt(1);
        // Row 1 holds two orders, and their detail lines start hidden.
        LinearLayout orders = station.findViewById(R.id.kororder_row_linearlayout);
        assertEquals(2, orders.getChildCount());
        assertEquals(View.GONE, orders.getChildAt(0).findViewById(R.id.order_row1).getVisibility());
        station.performClick();
        // A condition that is never true makes waitFor simply wait 100 ms so posted work can run;
        // its false result is ignored.
        waitFor(() -> false, 100);
        // The station row is looked up again from the list after each click, so assertions read
        // the views currently bound.
        orders = (LinearLayout) list.getChildAt(1).findViewById(R.id.kororder_row_linearlayout);
        assertEquals(View.VISIBLE, orders.getChildAt(0).findViewById(R.id.order_row1).getVisibility());
        assertEquals(View.VISIBLE, orders.getChildAt(1).findViewById(R.id.order_row2).getVisibility());
        // A second tap on the station collapses it; tapping the first order then shows its details
        // while the second order's stay GONE.
        list.getChildAt(1).performClick();
        waitFor(() -> false, 100);
        ((LinearLayout) list.getChildAt(1).findViewById(R.id.kororder_row_linearlayout)).getChildAt(0).performClick();
        waitFor(() -> false, 100);
        orders = (LinearLayout) list.getChildAt(1).findViewById(R.id.kororder_row_linearlayout);
        assertEquals(View.VISIBLE, orders.getChildAt(0).findViewById(R.id.order_row1).getVisibility());
        assertEquals(View.GONE, orders.getChildAt(1).findViewById(R.id.order_row1).getVisibility());
        assertTrue(visibleTexts(activity).contains("km 4+400 - km 19+300 | Äs-Flb"));

        // Next shows the second order, a test-environment one; prev goes back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.koorder_test).getVisibility());
        click(activity, R.id.kororder_next);
        assertEquals("Katrineholm C - Stockholm C", text(activity, R.id.kororder_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.koorder_test).getVisibility());
        assertTrue(visibleTexts(activity).contains("Vänta på klartecken från tågklarerare"));
        click(activity, R.id.kororder_prev);
        assertEquals("Stockholm södra - Södertälje syd", text(activity, R.id.kororder_title));

        // The answer is stored and shown again after a restart of the activity.
        app.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(again, MainActivity.MENU_KORD);
        assertEquals("Stockholm södra - Södertälje syd", text(again, R.id.kororder_title));
        assertTrue(visibleTexts(again).contains("Sst | 2,1 km | 08:04 | 08:05 | På/Av"));
    }

    @Test
    public void orderErrorIsShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_KORD);
        order(activity, new String[]{"4711", "", "Kat", "Cst"});
        // A refused order is reported as a toast, and the title keeps its default "Körorder".
        assertTrue(waitFor(() -> "Tåg 4711 går inte Kat-Cst".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Körorder", text(activity, R.id.kororder_title));
    }

    @Test
    public void emptyAnswerClearsTheStoredOrders() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        openMenu(activity, MainActivity.MENU_KORD);
        // Month 13 is no calendar date: the order is for today.
        order(activity, new String[]{"4711", "261345", "", ""});
        assertTrue(waitFor(() -> "Stockholm C - Katrineholm C".equals(text(activity, R.id.kororder_title)), 5000));
        // The unparseable date falls back to today in the request body.
        assertTrue(server.lastRequest().getBody().readUtf8().contains("\"departureDate\":\"" + LocalDate.now() + "\""));

        // OK with no rows asks for nothing and gets no orders; none come back after a restart.
        order(activity);
        // The progress bar going GONE marks the end of the request; the body sent for no rows is
        // an empty JSON array.
        assertTrue(waitFor(() -> activity.findViewById(R.id.kororder_progressBar).getVisibility() == View.GONE, 5000));
        assertEquals("[]", server.lastRequest().getBody().readUtf8());
        assertEquals("Körorder", text(activity, R.id.kororder_title));
        // The empty answer clears the list, and the restarted activity also reads no stored
        // orders.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_kororder)).getAdapter().getCount());
        app.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(again, MainActivity.MENU_KORD);
        assertEquals(0, ((ListView) again.findViewById(R.id.list_kororder)).getCount());
    }

    @Test
    public void backupSettingUsesTheBackupPath() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_INST);
        // With the backup setting on, orders go to the tydal.php kord path instead of the v1 API.
        click(activity, R.id.backupSetting);
        openMenu(activity, MainActivity.MENU_KORD);
        order(activity, new String[]{"4712", "0", "Gn", "Flb"});
        assertTrue(waitFor(() -> "Gnesta - Flemingsberg".equals(text(activity, R.id.kororder_title)), 5000));
        assertEquals("/api/tydal.php?function=kord", server.lastRequest().getPath());
    }

    @Test
    public void settingsRowsAreCheckedStoredAndRequested() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_INST);
        click(activity, R.id.kororder_settings_button);
        LinearLayout rows = activity.findViewById(R.id.kororder_settings_scrolllayout);
        // The settings screen has 15 rows; only row 0 is filled here.
        assertEquals(15, rows.getChildCount());
        View row = rows.getChildAt(0);
        EditText train = row.findViewById(R.id.kororder_setting_tagnr);
        EditText date = row.findViewById(R.id.kororder_setting_date);
        EditText from = row.findViewById(R.id.kororder_setting_from);
        // An empty train field is red, eleven digits stay red and 4711 turns green, so validation
        // runs on each text change.
        assertEquals(RED, ((ColorDrawable) train.getBackground()).getColor());
        train.setText("12345678901");
        assertEquals(RED, ((ColorDrawable) train.getBackground()).getColor());
        train.setText("4711");
        assertEquals(GREEN, ((ColorDrawable) train.getBackground()).getColor());
        // Month 13 and a trailing space both make the date red; from must be exactly Flb without a
        // digit to turn green.
        date.setText("2026-13-01");
        assertEquals(RED, ((ColorDrawable) date.getBackground()).getColor());
        date.setText(LocalDate.now() + " ");
        assertEquals(RED, ((ColorDrawable) date.getBackground()).getColor());
        date.setText(LocalDate.now().toString());
        from.setText("Flb1");
        assertEquals(RED, ((ColorDrawable) from.getBackground()).getColor());
        from.setText("Flb");
        assertEquals(GREEN, ((ColorDrawable) from.getBackground()).getColor());
        // Row 0 is stored as JSON under kororder_setting_0, with trainNr as a number, fromStation
        // and departureDate as strings.
        String stored = activity.getSetting("kororder_setting_0");
        assertTrue(stored, stored.contains("\"trainNr\":4711") && stored.contains("\"fromStation\":\"Flb\"")
                && stored.contains("\"departureDate\":\"" + LocalDate.now() + "\""));

        // The valid stored row is requested when the körorder screen opens.
        openMenu(activity, MainActivity.MENU_KORD);
        // Opening the körorder screen requests the valid stored row, which gives the Flemingsberg
        // order with four rows.
        assertTrue(waitFor(() -> "Flemingsberg - Katrineholm C".equals(text(activity, R.id.kororder_title)), 5000));
        assertEquals(4, ((ListView) activity.findViewById(R.id.list_kororder)).getAdapter().getCount());

        // A new activity reads the stored rows back into the settings screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(again, MainActivity.MENU_INST);
        click(again, R.id.kororder_settings_button);
        View first = ((LinearLayout) again.findViewById(R.id.kororder_settings_scrolllayout)).getChildAt(0);
        assertEquals("4711", ((TextView) first.findViewById(R.id.kororder_setting_tagnr)).getText().toString());
        assertEquals("Flb", ((TextView) first.findViewById(R.id.kororder_setting_from)).getText().toString());
        assertFalse(((TextView) first.findViewById(R.id.kororder_setting_date)).getText().toString().isEmpty());
    }
}
