/*
 * Robolectric tests of the documents screen against a StubServer. They cover browsing the folder
 * tree, syncing pending versions into external storage, opening a PDF through the FileProvider
 * with confirmRead calls, choosing between versions, a document that has no version, and filtering
 * by document settings. The helpers find rows in documents_list by the exact text of
 * document_name. The tap and back helpers also call StartApp.idle, so queued main-thread work has
 * run before the next assertion. Setup clears the FileProvider cache, grants storage and GPS
 * permissions, and stores settings with an empty train number.
 */
package se.evberen.app.infotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evberen.app.infotracker.StartApp.click;
import static se.evberen.app.infotracker.StartApp.openMenu;
import static se.evberen.app.infotracker.StartApp.visibleTexts;
import static se.evberen.app.infotracker.StartApp.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.evberen.app.infotracker.data.DocAckStruct;
import se.evberen.app.infotracker.service.GPSListener;
import se.evberen.app.infotracker.service.GsonHelper;
import se.evberen.app.infotracker.stub.StubServer;

/**
 * Documents: the tree, sync, opening a PDF with its confirmations, document settings, back key.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * A new stub server for each test, so request counts and the request queue start empty.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // FileProvider keeps its roots in a static cache, and each test has its own storage folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible and is read with a null
        // instance; once cleared, FileProvider builds its roots again for this test's storage
        // folder.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Granting both permissions in advance lets the app write downloads and make location
        // checks without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", GPSListener.PERMISSION);
        // The fourth setting is empty here, while DisplayModesTest and GradientsTest store 4711.
        StartApp.settings(server.start(), "anna", "tag123", "");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.documents_list);
    }

    /**
     * Only rows attached as children of the list are searched, so a row scrolled out of view
     * counts as missing; the first exact name match is clicked, and the error lists the visible
     * texts to help diagnose a failure.
     */
    private static void tap(MainActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.document_name)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                StartApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + visibleTexts(activity));
    }

    /**
     * Sends a back key-down straight to onKeyDown and returns whether the activity handled it; the
     * tests here ignore that value and check the screen instead.
     */
    private static boolean back(MainActivity activity) {
        boolean passedOn = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.idle();
        return passedOn;
    }

    /**
     * Same search as tap, but it returns the row view without clicking it, for checks on its
     * icons.
     */
    private static View row(MainActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.document_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static String syncText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.documents_sync_text)).getText().toString();
    }

    @Test
    public void treeIsBrowsedAndBackGoesUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_LB);
        // The stub tree has four versions that are not yet downloaded, and the sync text reports
        // that count once the tree has loaded.
        assertTrue(waitFor(() -> syncText(activity).equals("4 versioner att hämta"), 5000));
        assertTrue(visibleTexts(activity).contains("Trafikbestämmelser | NY"));
        // The read-ack icon on the top-level folder is visible because a document below it still
        // awaits confirmation.
        assertEquals(View.VISIBLE, row(activity, "Trafikbestämmelser").findViewById(R.id.documents_icon_readack).getVisibility());

        tap(activity, "Trafikbestämmelser");
        // The folder's children appear in server order: Tillägg first, then Säkerhetsordning.
        assertEquals("Tillägg", ((TextView) list(activity).getChildAt(0).findViewById(R.id.document_name)).getText().toString());
        assertEquals("Säkerhetsordning", ((TextView) list(activity).getChildAt(1).findViewById(R.id.document_name)).getText().toString());
        tap(activity, "Tillägg");
        assertTrue(visibleTexts(activity).contains("Tillägg vinter | NY"));

        // Each back goes up one level: from Tillägg to Trafikbestämmelser, then to the root, and
        // finally out of the documents screen to the start screen.
        back(activity);
        assertTrue(visibleTexts(activity).contains("Säkerhetsordning"));
        back(activity);
        assertTrue(visibleTexts(activity).contains("Linjebok"));
        back(activity);
        assertEquals("Start", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void syncDownloadsEveryPendingVersion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_LB);
        assertTrue(waitFor(() -> syncText(activity).equals("4 versioner att hämta"), 5000));
        tap(activity, "Trafikbestämmelser");
        // An alpha of 0.3 marks a document whose file is not downloaded yet; after sync the same
        // row is drawn at 1.
        assertEquals(0.3f, ((android.widget.ImageView) row(activity, "Säkerhetsordning").findViewById(R.id.document_icon)).getAlpha(), 0.01);

        // Sync fetches all four pending versions, so the wait is longer than in the other tests.
        click(activity, R.id.documents_sync_button);
        assertTrue(waitFor(() -> syncText(activity).equals("0 versioner att hämta"), 10000));
        // Each version is stored as infotracker/itdoc/<uuid>.pdf on external storage.
        for (String uuid : new String[]{"a1b2c3d4-0001", "a1b2c3d4-0002", "a1b2c3d4-0003", "a1b2c3d4-0004"}) {
            File pdf = new File(Environment.getExternalStorageDirectory(), "infotracker/itdoc/" + uuid + ".pdf");
            assertTrue(uuid, pdf.exists());
            // ISO-8859-1 maps each byte to one char, so the binary content decodes without loss
            // and the PDF header can be compared as text.
            assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
        }
        // No file is written for a1b2c3d4-0005, although the other four versions are downloaded.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "infotracker/itdoc/" + "a1b2c3d4-0005.pdf").exists());
        // Going into Tillägg and back redraws this folder's rows, so the alpha below reflects the
        // finished downloads.
        tap(activity, "Tillägg");
        back(activity);
        assertEquals(1f, ((android.widget.ImageView) row(activity, "Säkerhetsordning").findViewById(R.id.document_icon)).getAlpha(), 0.01);
    }

    @Test
    public void openedDocumentIsConfirmedRead() throws Exception {
        // The controller is kept so that the test can pause, resume and destroy this activity
        // later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        openMenu(activity, MainActivity.MENU_LB);
        assertTrue(waitFor(() -> syncText(activity).startsWith("4"), 5000));
        tap(activity, "Trafikbestämmelser");
        assertEquals(View.VISIBLE, row(activity, "Säkerhetsordning").findViewById(R.id.documents_icon_readack).getVisibility());

        // The missing file is downloaded first, then shown by a viewer through the FileProvider.
        tap(activity, "Säkerhetsordning");
        // The viewer intent is started only after the download, so the test waits for it rather
        // than checking at once.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The data URI combines the provider authority, the itdoc root and the file name of
        // version a1b2c3d4-0001.
        assertEquals("content://se.evberen.app.infotracker.provider/itdoc/a1b2c3d4-0001.pdf", viewer.getData().toString());
        // The loop reads recorded requests until takeRequest returns null and keeps the last
        // confirmRead; it must be for document 100, version 1001, with level OPENED.
        assertTrue(waitFor(() -> server.requestCount() >= 4, 5000));
        RecordedRequest opened = null;
        for (RecordedRequest r = server.takeRequest(); r != null; r = server.takeRequest()) {
            if (r.getPath().endsWith("confirmRead")) opened = r;
        }
        assertEquals("/api/infoTracker/v1/documents/100/versions/1001/confirmRead", opened.getPath());
        assertEquals("{\"level\":\"OPENED\"}", opened.getBody().readUtf8());

        // Back from the viewer the app asks to confirm; yes sends READ and stores the ack.
        app.pause().resume();
        // The pause and resume stand in for returning from the viewer, and the newest dialog is
        // the read question.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Har du läst dokumentet?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // readAcks holds JSON that GsonHelper turns into a DocAckStruct; the wait ends once it
        // contains READ, and getAck(100, 1001) must then return exactly that value.
        assertTrue(waitFor(() -> activity.getSetting("readAcks").contains("READ"), 5000));
        assertEquals("READ", GsonHelper.toObject(activity.getSetting("readAcks"), DocAckStruct.class).getAck(100, 1001));

        // The tree fetched after that, also by a restarted activity, has no read-ack mark.
        app.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(again, MainActivity.MENU_LB);
        // The stored tree shows first; the server's answer marks the sync button done.
        assertTrue(waitFor(() -> shadowOf(again.findViewById(R.id.documents_sync_button).getBackground())
                .getCreatedFromResId() == R.drawable.okbg, 5000));
        // Three versions remain pending, because this test downloaded a1b2c3d4-0001 before opening
        // it.
        assertEquals("3 versioner att hämta", syncText(again));
        tap(again, "Trafikbestämmelser");
        // After the READ ack, the tree fetched again has no read-ack icon on that row.
        assertEquals(View.GONE, row(again, "Säkerhetsordning").findViewById(R.id.documents_icon_readack).getVisibility());
    }

    @Test
    public void severalVersionsAskWhichToOpen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_LB);
        assertTrue(waitFor(() -> syncText(activity).startsWith("4"), 5000));
        tap(activity, "Trafikbestämmelser");
        tap(activity, "Tillägg");
        tap(activity, "Tillägg vinter");
        // A document with two versions opens a list dialog: "Gällande" first and "Kommande"
        // second; choosing index 1 opens the file of version a1b2c3d4-0004.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gällande", choice.getListView().getAdapter().getItem(0).toString());
        assertEquals("Kommande", choice.getListView().getAdapter().getItem(1).toString());
        shadowOf(choice).clickOnItem(1);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("a1b2c3d4-0004.pdf"));
    }

    @Test
    public void documentWithoutVersionsIsMarkedAndOpensNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_LB);
        assertTrue(waitFor(() -> syncText(activity).startsWith("4"), 5000));
        tap(activity, "Linjebok");
        View row = row(activity, "Linjebok Södra stambanan");
        ImageView icon = row.findViewById(R.id.document_icon);
        // A document without versions gets alpha 0.3 and a color filter as its mark.
        assertEquals(0.3f, icon.getAlpha(), 0.01);
        assertNotNull(icon.getColorFilter());
        // Tapping it must start no activity and send no request, so the request count is the same
        // before and after.
        int before = server.requestCount();
        tap(activity, "Linjebok Södra stambanan");
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(before, server.requestCount());

        // Its row view, reused for the other document, keeps no red mark.
        list(activity).getAdapter().getView(0, row, list(activity));
        // Passing the old row as convertView for position 0 binds it to the other document, and
        // its color filter must then be null.
        assertEquals("Linjebok Västra stambanan", ((TextView) row.findViewById(R.id.document_name)).getText().toString());
        assertNull(icon.getColorFilter());
    }

    @Test
    public void documentSettingsFilterTheList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_INST);
        click(activity, R.id.document_settings_button);
        // The settings come from the server, so the test waits until the category text has been
        // rendered.
        assertTrue(waitFor(() -> visibleTexts(activity).contains("[Ombordpersonal]"), 5000));
        LinearLayout educations = activity.findViewById(R.id.doc_settings_education_linearlayout);
        LinearLayout categories = activity.findViewById(R.id.doc_settings_workercategory_linearlayout);
        assertEquals(2, educations.getChildCount());
        // Index 1 of the education rows is Tågvärd, which starts unchecked; clicking it stores its
        // state under educations_1 with enabled true.
        CheckBox tagvard = (CheckBox) educations.getChildAt(1).findViewById(R.id.doc_settings_checkbox);
        assertEquals("Tågvärd", tagvard.getText().toString());
        assertFalse(tagvard.isChecked());
        tagvard.performClick();
        ((CheckBox) categories.getChildAt(1).findViewById(R.id.doc_settings_checkbox)).performClick();
        assertTrue(activity.getSetting("educations_1").contains("\"enabled\":true"));

        // Förare stays unchecked: its document is hidden and the rows below it move up.
        openMenu(activity, MainActivity.MENU_LB);
        assertTrue(waitFor(() -> syncText(activity).startsWith("4"), 5000));
        tap(activity, "Trafikbestämmelser");
        assertFalse(visibleTexts(activity).contains("Säkerhetsordning"));
        // With Säkerhetsordning hidden, Ombordinstruktion moves up to index 1 of the folder's
        // rows.
        assertEquals("Ombordinstruktion", ((TextView) list(activity).getChildAt(1).findViewById(R.id.document_name)).getText().toString());
        tap(activity, "Ombordinstruktion");
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        // The document visible after filtering opens version a1b2c3d4-0002.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("a1b2c3d4-0002.pdf"));
    }
}
