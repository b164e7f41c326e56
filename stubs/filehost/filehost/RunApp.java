/*
 * Starts the app as its host would (README): Robolectric stands in for the device, the file
 * host's stand-in serves the lists and songs, and SplashActivity is launched as a launcher tap
 * would launch it. When SplashActivity opens Home, the artistes Home lists are printed; when the
 * start stops short of Home, what stopped it is printed and thrown on.
 */
package filehost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        FileHost fileHost = new FileHost();
        utils.FILE_HOST = fileHost.start();
        try {
            Home home = launch();
            RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
            System.out.println("Home lists " + list.getAdapter().getItemCount() + " artistes:");
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.textView);
                System.out.println("  " + name.getText());
            }
        } catch (RuntimeException e) {
            System.out.println("The app stopped before Home: " + e + " at " + e.getStackTrace()[0]
                    + "; utils.protection for the package " + RuntimeEnvironment.getApplication().getPackageName()
                    + " answers " + utils.protection(RuntimeEnvironment.getApplication()));
            throw e;
        } finally {
            fileHost.shutdown();
        }
    }

    /**
     * Launches SplashActivity and lets the main thread run, while the network answers, until it
     * opens Home; returns Home, created from the intent SplashActivity sent.
     */
    public static Home launch() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int waited = 0; waited <= 15000; waited += 50) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Home.class.getName().equals(started.getComponent().getClassName()))
                return Robolectric.buildActivity(Home.class, started).setup().get();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("SplashActivity did not open Home");
    }
}
