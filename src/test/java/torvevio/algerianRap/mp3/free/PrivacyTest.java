/*
 * Opens PrivacyActivity from the home screen's privacy button and checks that its WebView was
 * asked to load R.string.privacy_server while a progress dialog shows. Calling the WebView
 * client's onPageFinished by hand, as a finished load would, must dismiss that dialog.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import torvevio.algerianRap.mp3.free.UI.Activities.PrivacyActivity;

/** Privacy loads privacy_server in its WebView, with a progress dialog until the page finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class PrivacyTest extends BehindTheCheck {

    @Test
    public void loadsThePrivacyPageAndHidesTheProgressWhenItFinishes() throws Exception {
        launch();
        tap(home.findViewById(R.id.privacy_button));
        PrivacyActivity privacy = host.screen(PrivacyActivity.class);
        WebView page = (WebView) privacy.findViewById(R.id.privacy_view);
        String url = app.getString(R.string.privacy_server);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The latest dialog is taken to be the progress dialog, so no other dialog may open
        // between the tap and this line.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Robolectric's WebView loads nothing, so the finish callback is invoked directly on the
        // client the activity set.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(progress.isShowing());
    }
}
