package torvevio.algerianRap.mp3.free.Helpers.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import filehost.FileHost;
import filehost.RunApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

/**
 * Jobs 1 and 17: the app's start, and utils.protection wherever the code calls it. Under this
 * package the check refuses, and it stays in force: the start stops before anything is fetched,
 * stored or opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost fileHost;

    @Before
    public void startFileHost() throws Exception {
        fileHost = new FileHost();
        utils.FILE_HOST = fileHost.start();
    }

    @After
    public void stopFileHost() throws Exception {
        fileHost.shutdown();
    }

    @Test
    public void startFromTheLauncherStopsAtTheCheck() {
        assertFalse(utils.protection(app));

        RuntimeException refusal = assertThrows(RuntimeException.class, RunApp::launch);
        assertRefusedBy("onCreate", refusal);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, fileHost.requestCount());
        assertEquals(0, utils.artisteHandler.sql_getAll().size());
        assertEquals(0, utils.filesHandler.sql_getAll().size());
    }

    @Test
    public void playerScreenFromTheNotificationStopsAtTheCheck() {
        Intent notificationTap = new Intent(app, Mp3Activity.class).putExtra("CLOSE_ACTIVITY", false);

        RuntimeException refusal = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(Mp3Activity.class, notificationTap).setup());
        assertRefusedBy("initFav", refusal);
    }

    /** The check's own refusal: a bare RuntimeException thrown where the code calls it. */
    private static void assertRefusedBy(String method, RuntimeException refusal) {
        assertEquals(RuntimeException.class, refusal.getClass());
        assertNull(refusal.getMessage());
        assertEquals(method, refusal.getStackTrace()[0].getMethodName());
    }
}
