/*
 * Starts the app as its host would (README): Robolectric stands in for the device, the file
 * host's stand-in serves the lists and songs, and SplashActivity is launched as a launcher tap
 * would launch it, with the device's part (AppHost). When SplashActivity opens Home, the artistes
 * Home lists are printed; when the start stops short of Home, what stopped it is printed and
 * thrown on.
 */
package filehost;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
            Home home = launch().screen(Home.class);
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
     * Launches SplashActivity on a new process with the device's part (AppHost), and lets the
     * device run, while the network answers, until SplashActivity has opened Home.
     */
    public static AppHost launch() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        host.open(new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class));
        // A device gives a start no time limit; here a start that has not reached Home within
        // 15000 ms fails.
        if (!host.runUntil(() -> host.screen(Home.class) != null && host.screen(SplashActivity.class) == null, 15000))
            throw new AssertionError("SplashActivity did not open Home");
        return host;
    }
}
