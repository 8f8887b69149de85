package se.evberen.app.infotracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.evberen.app.infotracker.stub.StubServer;

/**
 * The start command: runs the app in its host, Robolectric, against the stub server on
 * 127.0.0.1, with the user, password and followed train given as -Duser, -Dpass and -Dfollow.
 * It opens -Dposition (a drawer item 0..8, 9, 10 or 11 through the settings buttons, or "drawer"),
 * writes target/start-POSITION.png and prints the texts the screen shows. -Dqualifiers (e.g.
 * "sw600dp-w1024dp-h768dp") picks another screen. Its helpers are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        StubServer server = new StubServer();
        settings(server.start(), System.getProperty("user", ""), System.getProperty("pass", ""), System.getProperty("follow", ""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        String position = System.getProperty("position", "0");
        if (position.equals("drawer")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else if (Integer.parseInt(position) > MainActivity.MENU_INST) {
            openMenu(activity, MainActivity.MENU_INST);
            click(activity, new int[]{R.id.gradients_button, R.id.kororder_settings_button,
                    R.id.document_settings_button}[Integer.parseInt(position) - MainActivity.FRAGMENT_GRADIENTS]);
        } else {
            openMenu(activity, Integer.parseInt(position));
        }
        settle();
        File png = new File("target/start-" + position + ".png");
        screenshot(activity, png);
        System.out.println("Screen " + activity.getSupportActionBar().getTitle() + " (" + png + "):");
        for (String line : visibleTexts(activity)) System.out.println("  " + line);
        server.stop();
    }

    /** Stores what the settings screen and the follow dialog would store, and the stub's address. */
    public static void settings(String server, String user, String pass, String follow) {
        RuntimeEnvironment.getApplication().getSharedPreferences("IT", Context.MODE_PRIVATE).edit()
                .putString("server", server).putString("user", user).putString("pass", pass)
                .putString("follow", follow).commit();
    }

    /** Taps the drawer row of a MainActivity.MENU_ item, as a person does. */
    public static void openMenu(MainActivity activity, int menuItem) {
        String title = activity.getString(new int[]{R.string.title_section1, R.string.title_section2,
                R.string.title_section3, R.string.title_section4, R.string.title_section5, R.string.title_section6,
                R.string.title_section7, R.string.title_section8, R.string.settings}[menuItem]);
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets answers from the server arrive for a while. */
    public static void settle() throws InterruptedException {
        waitFor(() -> false, 1500);
    }

    /** Runs the main looper until the condition holds, at most timeoutMs; gives the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Draws the activity and a dialog shown over it into a PNG. */
    public static void screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts shown on the screen and in a dialog over it; a row of texts joined by " | ". */
    public static List<String> visibleTexts(MainActivity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) lines.add(view instanceof Button ? "[" + text + "]" : text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> row = new ArrayList<>();
            boolean leaves = group.getChildCount() > 1;
            for (int i = 0; i < group.getChildCount(); i++) leaves &= !(group.getChildAt(i) instanceof ViewGroup);
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), leaves ? row : lines);
            if (leaves && !row.isEmpty()) lines.add(String.join(" | ", row));
        }
    }
}
