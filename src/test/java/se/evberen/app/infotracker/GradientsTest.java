package se.evberen.app.infotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evberen.app.infotracker.StartApp.click;
import static se.evberen.app.infotracker.StartApp.openMenu;
import static se.evberen.app.infotracker.StartApp.waitFor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.HorizontalScrollView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import se.evberen.app.infotracker.service.GPSListener;
import se.evberen.app.infotracker.stub.StubServer;

/**
 * Gradients: opened from the settings screen, fed by GPS fixes from the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        StartApp.settings(server.start(), "anna", "tag123", "4711");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void profileOfTheFollowedTrainFollowsTheGpsFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GPSListener.PERMISSION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, MainActivity.MENU_INST);
        click(activity, R.id.gradients_button);
        GradientsView view = activity.findViewById(R.id.gradientview);
        HorizontalScrollView scroll = activity.findViewById(R.id.gradientscroll);
        // 119.8 km of line: the profile is 5.99 screen heights wide (16:9 per 20 km).
        assertTrue(waitFor(() -> view.getWidth() > 0, 5000));
        assertEquals((int) (view.getHeight() * 16 / 9 * 5.99f), view.getWidth());
        assertEquals(scroll.getHeight(), view.getHeight());
        assertEquals("/api/infoTracker/v1/gradients/4711", server.lastRequest().getPath());
        assertEquals(0, scroll.getScrollX());

        // A fix at Södertälje syd moves the marker there (the start of its segment), and the view
        // scrolls to it.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(59.1625, 17.6455));
        StartApp.screenshot(activity, new File("target/gradients-before.png"));
        int fixAt = (int) (19300 * view.getWidth() / 119800f);
        assertTrue(waitFor(() -> scroll.getScrollX() > 0, 3000));
        StartApp.screenshot(activity, new File("target/gradients.png"));
        assertEquals(fixAt - activity.getWindow().getDecorView().getWidth() / 2, scroll.getScrollX(), 2);

        // A fix at Stockholm C, the first point of the line, brings the view back to its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(lm).simulateLocation(fix(59.3300, 18.0580));
        assertTrue(waitFor(() -> scroll.getScrollX() == 0, 3000));
    }

    /** A GPS fix taken now; the elapsed-realtime stamp lets a later fix through the 1000 ms minimum time. */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
