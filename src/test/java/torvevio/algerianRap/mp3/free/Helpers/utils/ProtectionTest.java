package torvevio.algerianRap.mp3.free.Helpers.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import filehost.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvevio.algerianRap.mp3.free.BehindTheCheck;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

/**
 * The app's start, and utils.protection wherever the code calls it. Under this
 * package the check refuses, and it stays in force: the start stops before anything is fetched,
 * stored or opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest extends BehindTheCheck {

    @Test
    public void startFromTheLauncherStopsAtTheCheck() {
        assertFalse(utils.protection(app));

        // Without ShadowProtection in @Config the real check runs, and the start throws instead of
        // going on.
        RuntimeException refusal = assertThrows(RuntimeException.class, RunApp::launch);
        assertRefusedBy("onCreate", refusal);

        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing reached the file host and nothing was stored, so the check comes before any
        // fetch.
        assertEquals(0, fileHost.requestCount());
        assertEquals(0, utils.artisteHandler.sql_getAll().size());
        assertEquals(0, utils.filesHandler.sql_getAll().size());
    }

    @Test
    public void playerScreenFromTheNotificationStopsAtTheCheck() {
        Intent notificationTap = new Intent(app, Mp3Activity.class).putExtra("CLOSE_ACTIVITY", false);

        RuntimeException refusal = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(Mp3Activity.class, notificationTap).setup());
        // The player screen meets the check in initFav.
        assertRefusedBy("initFav", refusal);
    }

    /** The check's own refusal: a bare RuntimeException thrown where the code calls it. */
    private static void assertRefusedBy(String method, RuntimeException refusal) {
        assertEquals(RuntimeException.class, refusal.getClass());
        assertNull(refusal.getMessage());
        // The top frame must be the calling method, so the exception was created there and not
        // deeper.
        assertEquals(method, refusal.getStackTrace()[0].getMethodName());
    }
}
