/*
 * Robolectric tests that drive each data screen the way a user would. They write settings, start
 * MainActivity, open screens through the drawer, type into fields and press buttons, then wait for
 * the expected lines of text. Each test starts a fresh stub server whose answers depend on the
 * user, password and train number sent. Several tests also check the path or header of the last
 * request the server received. Some tests feed a used row view back into an adapter to check that
 * recycled rows are reset.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import se.evberen.app.infotracker.stub.StubServer;

/**
 * The data screens, each run from the app's start against the stub server, as a person taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
    private StubServer server;
    /**
     * The base URL from server.start, reused by start for every activity built in a test.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        base = server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Settings are written before the activity is built so that it reads them when it starts; each
     * call builds a new activity.
     */
    private MainActivity start(String user, String pass, String follow) {
        StartApp.settings(base, user, pass, follow);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to five seconds, because screens fill in only after the server answers.
     */
    private static boolean shows(MainActivity activity, String line) throws InterruptedException {
        return waitFor(() -> visibleTexts(activity).contains(line), 5000);
    }

    @Test
    public void settingsCredentialsAuthenticateTheNextRequest() throws Exception {
        // Starts with empty credentials, so the credentials asserted later can only have come from
        // the settings screen.
        MainActivity activity = start("", "", "");
        openMenu(activity, MainActivity.MENU_INST);
        type(activity, R.id.settings_user, "anna");
        type(activity, R.id.settings_pass, "tag123");
        click(activity, R.id.settings_ok);
        // Pressing OK returns to the start screen.
        assertEquals("Start", activity.getSupportActionBar().getTitle());

        openMenu(activity, MainActivity.MENU_TFN);
        type(activity, R.id.tfn_q, "depå");
        click(activity, R.id.tfn_ok);
        assertTrue(shows(activity, "Söc | Depå Södertälje | 08-550 120 00"));
        // HTTP Basic credentials: "Basic " followed by the Base64 of user:password, without line
        // breaks.
        assertEquals("Basic " + Base64.encodeToString("anna:tag123".getBytes(), Base64.NO_WRAP),
                server.lastRequest().getHeader("Authorization"));
    }

    @Test
    public void followTrainStoresNumberAndRefreshes() throws Exception {
        MainActivity activity = start("anna", "tag123", "");
        // Opens the follow dialog from the options menu; the dialog's view is the EditText for the
        // train number.
        shadowOf(activity).clickMenuItem(R.id.action_follow);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) shadowOf(dialog).getView();
        number.setText("4712");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(shows(activity, "Uppehåll | Flemingsberg"));
        // The number is stored, shown as the menu item's title, and used at once for a new
        // start-info request.
        assertEquals("4712", activity.getSetting("follow"));
        assertEquals("4712", shadowOf(activity).getOptionsMenu().findItem(R.id.action_follow).getTitle().toString());
        assertEquals("/api/infoTracker/v1/trains/4712/startInfo", server.lastRequest().getPath());
    }

    @Test
    public void startInfoShowsTenRowsAndOpensTheStop() throws Exception {
        MainActivity activity = start("anna", "tag123", "4711");
        assertTrue(shows(activity, "Position | Avgick Flemingsberg 5"));
        ListView rows = activity.findViewById(R.id.list_start);
        // The stub's answer for train 4711 fills ten rows.
        assertEquals(10, rows.getAdapter().getCount());
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.contains("Planerad tid | 08:32-08:34"));
        assertTrue(texts.contains("Beräknad tid | 08:39"));
        assertTrue(texts.contains("Förseningsorsak | Signalfel"));

        // Uppehåll is row 2; its value opens the station screen with departures from that stop.
        rows.getChildAt(2).findViewById(R.id.start_value).performClick();
        StartApp.idle();
        assertEquals("Station", activity.getSupportActionBar().getTitle());
        assertTrue(shows(activity, "4711 | Kat | 08:34 | 08:39 | 1 | Flb 5"));
        // Departures are shown under the "Till" heading.
        assertTrue(visibleTexts(activity).contains("Till"));
        assertEquals("Söc", ((TextView) activity.findViewById(R.id.station_q_tpl)).getText().toString());
        // The stop's abbreviation goes into the path percent-encoded as UTF-8, and dir=dpt asks
        // for departures.
        assertEquals("/api/infoTracker/v1/stations/S%C3%B6c/trains?dir=dpt", server.lastRequest().getPath());
    }

    @Test
    public void startInfoShowsTheAnnouncedTimeAtTheLastStop() throws Exception {
        MainActivity activity = start("anna", "tag123", "4715");
        // At the last stop the planned time has an arrival but no departure after the dash, and an
        // announced-time row is shown.
        assertTrue(shows(activity, "Planerad tid | 09:10-"));
        assertTrue(visibleTexts(activity).contains("Annonserad tid | 09:14"));
    }

    @Test
    public void delaySignSettingFlipsDelays() throws Exception {
        MainActivity activity = start("anna", "tag123", "4711");
        assertTrue(shows(activity, "Position | Avgick Flemingsberg 5"));
        openMenu(activity, MainActivity.MENU_INST);
        // A click on the delay-sign setting flips the sign of every shown delay; the unflipped
        // values, 2 and 5, appear in lineStatusShowsTrainsAtEachPlace.
        click(activity, R.id.delaySetting);
        openMenu(activity, MainActivity.MENU_TL);
        assertTrue(shows(activity, "4714 | Cst | -2 | 4711 | Kat | -5"));
        // A shown delay below zero is late, in the delay colour; Cst's -1 (early) shows as 1.
        android.view.View flb = ((ListView) activity.findViewById(R.id.list_tl)).getChildAt(3);
        assertEquals(activity.getResources().getColor(R.color.delay), ((TextView) flb.findViewById(R.id.tlhDiff1)).getCurrentTextColor());
        assertTrue(visibleTexts(activity).contains("4713 | Kat | 1"));
        // The start screen is reopened to check that its position text flips too, from 5 to -5.
        openMenu(activity, MainActivity.MENU_START);
        assertTrue(shows(activity, "Position | Avgick Flemingsberg -5"));
    }

    @Test
    public void lineStatusShowsTrainsAtEachPlace() throws Exception {
        MainActivity activity = start("anna", "tag123", "4711");
        openMenu(activity, MainActivity.MENU_TL);
        // A row can list two trains, each shown as three values.
        assertTrue(shows(activity, "4714 | Cst | 2 | 4711 | Kat | 5"));
        assertTrue(visibleTexts(activity).contains("4712 | Cst | 3"));
        assertTrue(visibleTexts(activity).contains("4715 | Cst | 3"));

        // Sst's row, with no trains, shows Flb's two when it is reused for Flb.
        ListView list = activity.findViewById(R.id.list_tl);
        View sst = list.getChildAt(1);
        // A height of 0 is how an empty second train line is hidden.
        assertEquals(0, sst.findViewById(R.id.tlRow2).getLayoutParams().height);
        // Feeds Sst's view back as the convertView for position 3, Flb, as a scrolling ListView
        // would.
        list.getAdapter().getView(3, sst, list);
        // The adapter must undo the collapse and fill in the second train, 4715.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, sst.findViewById(R.id.tlRow2).getLayoutParams().height);
        assertEquals("4715", ((TextView) sst.findViewById(R.id.tlvTagNr2)).getText().toString());
    }

    @Test
    public void trainStatusTakesNumberAndPickedDate() throws Exception {
        MainActivity activity = start("anna", "tag123", "");
        openMenu(activity, MainActivity.MENU_TS);
        type(activity, R.id.ts_tagnr, "4712");
        click(activity, R.id.ts_datum);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        org.joda.time.LocalDate today = org.joda.time.LocalDate.now();
        // DatePicker months run from 0 to 11 and Joda's from 1 to 12, hence the minus one.
        picker.updateDate(today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        // The field shows the picked date as yyyy-MM-dd, which is LocalDate's toString form.
        assertEquals(today.toString(), ((TextView) activity.findViewById(R.id.ts_datum)).getText().toString());

        click(activity, R.id.ts_ok);
        // Today's row carries two numbers and a cause besides the two times; another day's row
        // carries only the times.
        assertTrue(shows(activity, "Gn | 07:58 | 6 | 07:59 | 6 | Växelfel"));
        // The date goes to the server as a query parameter in the same form.
        assertEquals("/api/infoTracker/v1/trains/4712/trainInfo?date=" + today, server.lastRequest().getPath());

        // Another day has the timetable only.
        type(activity, R.id.ts_datum, "2020-01-01");
        click(activity, R.id.ts_ok);
        assertTrue(shows(activity, "Gn | 07:58 | 07:59"));

        // A row with no place shows none, also in a row view that showed one.
        type(activity, R.id.ts_tagnr, "4715");
        click(activity, R.id.ts_ok);
        assertTrue(shows(activity, "Vänder i Stockholm C"));
        ListView list = activity.findViewById(R.id.list_train_status);
        View first = list.getChildAt(0);
        // Position 3 is a row without a place; reusing the first row's view checks that its old
        // place text is cleared.
        list.getAdapter().getView(3, first, list);
        assertEquals("", ((TextView) first.findViewById(R.id.ts_tpl)).getText().toString());
    }

    @Test
    public void trafficMessagesAreSearched() throws Exception {
        MainActivity activity = start("anna", "tag123", "");
        openMenu(activity, MainActivity.MENU_STOR);
        // The screen opens with every message; the search leaves the one that matches.
        assertTrue(shows(activity, "Signalfel, nedsatt hastighet"));
        // Upper case still matches Växelfel, so the match ignores case.
        type(activity, R.id.stor_q, "VÄXEL");
        click(activity, R.id.stor_ok);
        assertTrue(waitFor(() -> visibleTexts(activity).contains("Växelfel spår 2")
                && !visibleTexts(activity).contains("Signalfel, nedsatt hastighet"), 5000));
        // The matching message also lists a place and a time.
        assertTrue(visibleTexts(activity).contains("Gn | 07:40"));
    }

    @Test
    public void phoneListSendsNothingForAnEmptyQuery() throws Exception {
        MainActivity activity = start("anna", "tag123", "");
        openMenu(activity, MainActivity.MENU_TFN);
        // The count is taken after the screen opened, so only a request from the empty search
        // could change it.
        int before = server.requestCount();
        click(activity, R.id.tfn_ok);
        // The condition is always false, so this is a 300 ms pause that gives any request time to
        // reach the server.
        waitFor(() -> false, 300);
        assertEquals(before, server.requestCount());

        type(activity, R.id.tfn_q, "trafikledning");
        click(activity, R.id.tfn_ok);
        assertTrue(shows(activity, "Cst | Trafikledning Stockholm | 010-123 45 00"));
        assertTrue(visibleTexts(activity).contains("Kat | Trafikledning Katrineholm | 010-123 47 20"));
        ListView list = activity.findViewById(R.id.list_tfn);
        // Only the two trafikledning entries match.
        assertEquals(2, list.getAdapter().getCount());

        // Gnesta has no description: a row view that showed one is left without it.
        View cst = list.getChildAt(0);
        type(activity, R.id.tfn_q, "gnesta");
        click(activity, R.id.tfn_ok);
        // Gnesta's row has no description in its text.
        assertTrue(shows(activity, "Gn | 0158-120 00"));
        list.getAdapter().getView(0, cst, list);
        assertEquals("", ((TextView) cst.findViewById(R.id.tfn_namn)).getText().toString());
    }

    @Test
    public void stationShowsArrivalsOrDepartures() throws Exception {
        MainActivity activity = start("anna", "tag123", "");
        openMenu(activity, MainActivity.MENU_SP);
        type(activity, R.id.station_q_tpl, "cst");
        click(activity, R.id.station_ok);
        assertTrue(shows(activity, "4712 | Kat | 08:55 | 08:58 | 15 | Söc *3"));
        // Arrivals come first, labelled Från, and 4711 is not among them.
        assertEquals("Från", ((TextView) activity.findViewById(R.id.direction)).getText().toString());
        assertFalse(visibleTexts(activity).toString().contains("4711"));

        // The toggle switches to departures, labelled Till, and replaces the list rather than
        // adding to it.
        click(activity, R.id.btnAnkAvg);
        assertTrue(shows(activity, "4711 | Kat | 08:00 | 08:05 | 12 | Flb 5"));
        assertEquals("Till", ((TextView) activity.findViewById(R.id.direction)).getText().toString());
        assertFalse(visibleTexts(activity).toString().contains("4712"));
    }

    @Test
    public void serverErrorsBecomeToastTexts() throws Exception {
        // Each user and password pair makes the stub answer with an error that becomes this toast:
        // wrong login, expired licence, or licence not yet valid.
        String[][] cases = {{"anna", "fel", "Fel användare eller lösenord"}, {"bo", "gammal", "Licensen har gått ut"},
                {"cia", "ny", "Licensen gäller från 2098-01-01"}};
        for (String[] c : cases) {
            // Reset before each case so that an older toast cannot satisfy the wait.
            ShadowToast.reset();
            start(c[0], c[1], "4711");
            assertTrue(c[2], waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        ShadowToast.reset();
        MainActivity activity = start("anna", "tag123", "");
        openMenu(activity, MainActivity.MENU_TS);
        type(activity, R.id.ts_tagnr, "4711");
        // A malformed date gets a 400 answer, which is shown with its code.
        type(activity, R.id.ts_datum, "17/12");
        click(activity, R.id.ts_ok);
        assertTrue(waitFor(() -> "Felaktig fråga (400)".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // With the server stopped, the request fails to connect, and this shows as a network error
        // toast.
        server.stop();
        ShadowToast.reset();
        start("anna", "tag123", "4711");
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network error"), 5000));

        // A 2xx answer other than 200 has no body to show.
        MockWebServer noContent = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher();
        // Fail-fast answers every request with 204 instead of waiting for queued responses.
        answers.setFailFast(new MockResponse().setResponseCode(204));
        noContent.setDispatcher(answers);
        noContent.start();
        ShadowToast.reset();
        StartApp.settings(noContent.url("/").toString(), "anna", "tag123", "4711");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The text carries the status code and the reason; MockResponse sets the reason to OK for
        // any 2xx code.
        assertTrue(waitFor(() -> "Serverfel 204: OK".equals(ShadowToast.getTextOfLatestToast()), 5000));
        noContent.shutdown();
    }
}
