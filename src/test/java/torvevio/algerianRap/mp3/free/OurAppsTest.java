/*
 * Starts the app and waits up to 2000 ms for utils.APPS_LIST to hold two apps. It then opens
 * OurApps from the home button and checks that the list shows both names in order. Tapping the
 * second row must start an ACTION_VIEW market intent for that app, and back must close the screen.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.OurApps;

/** Our apps lists the apps fetched at start, a tap opens an app's page, back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class OurAppsTest extends BehindTheCheck {

    @Test
    public void listsTheAppsOpensAnAppsPageAndGoesBack() throws Exception {
        launch();
        // The list is filled after start, not at once, so the button is tapped only after runUntil
        // sees both entries; an earlier tap could find an empty adapter.
        assertTrue(host.runUntil(() -> utils.APPS_LIST.size() == 2, 2000));
        tap(home.findViewById(R.id.our_apps_button));
        OurApps ourApps = host.screen(OurApps.class);
        RecyclerView apps = (RecyclerView) ourApps.findViewById(R.id.recycler_view);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("تطبيق الأناشيد", text(row(apps, 0), R.id.app_name));
        assertEquals("تطبيق القرآن", text(row(apps, 1), R.id.app_name));

        tap(row(apps, 1));
        // Returns the intent the row tap started, which Robolectric records instead of launching.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=com.example.quran", page.getDataString());

        ourApps.onBackPressed();
        // The screen is gone only after the host runs; host.screen then returns null.
        host.run(200);
        assertNull(host.screen(OurApps.class));
    }
}
