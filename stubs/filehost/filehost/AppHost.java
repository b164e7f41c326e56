/*
 * The device's part of a run, which Robolectric does not play by itself (README): a launch starts
 * a fresh process (the app's statics as a new process has them), the music service that the app
 * binds is created, each song gets a length, the app's screens that the app starts are opened and
 * those that finish are ended, started services run, due alarms fire, a stopped music service
 * ends once no screen of the app is left to hold its binding, and the media store keeps the rows
 * it is given (MediaStoreHost).
 */
package filehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

public class AppHost {
    /** The length the device reads from every song. */
    public static final int SONG_LENGTH = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final ServiceController<MusicService> music;
    private boolean musicStopped;
    private ServiceController<DownloadService> download;
    private int startId;

    public AppHost() {
        // Only the statics listed in freshProcess are reset; a real new process starts every
        // static of the app afresh.
        freshProcess();
        // Every song reads as 60000 ms long whatever its file holds, unlike on a device, which
        // reads each file's own length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));
        ShadowAlarmManager.setAutoSchedule(true);
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        music = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                music.get().onBind(null));
    }

    public MusicService musicService() {
        return music.get();
    }

    /** The live screen of this class, or null. */
    public <T extends Activity> T screen(Class<T> type) {
        for (ActivityController<? extends Activity> screen : screens)
            if (type.isInstance(screen.get()))
                return type.cast(screen.get());
        return null;
    }

    /**
     * Opens the screen an intent names as a device would: the screen below pauses, and a screen
     * that finishes in onCreate ends there and the one below comes back.
     */
    public Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null)
            below.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        screen.create();
        if (screen.get().isFinishing()) {
            screen.destroy();
            if (below != null)
                below.resume();
            return screen.get();
        }
        screen.start().postCreate(null).resume().visible();
        if (below != null)
            below.stop();
        screens.add(screen);
        return screen.get();
    }

    /** Lets the device run for this long, in short steps, while the network and the services' threads answer. */
    public void run(long millis) throws Exception {
        for (long ran = 0; ran < millis; ran += 50)
            step(50);
    }

    /**
     * Runs until the condition holds, for at most the given time; answers whether it holds. The
     * network and the services' threads go by the real clock, so they get that time by it too; the
     * device's clock goes no further than the given time.
     */
    public boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        for (long ran = 0; !condition.getAsBoolean() && (ran < millis || System.currentTimeMillis() < end); ran += 50)
            step(ran < millis ? 50 : 0);
        return condition.getAsBoolean();
    }

    private void step(long millis) throws Exception {
        Thread.sleep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        while ((intent = shadowOf(app).peekNextStartedActivity()) != null && intent.getComponent() != null
                && app.getPackageName().equals(intent.getComponent().getPackageName()))
            open(shadowOf(app).getNextStartedActivity());
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing())
                continue;
            boolean top = i == screens.size() - 1;
            ActivityController<? extends Activity> screen = screens.remove(i);
            (top ? screen.pause().stop() : screen).destroy();
            if (top && !screens.isEmpty())
                screens.get(screens.size() - 1).restart().start().resume();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                if (download == null)
                    download = Robolectric.buildService(DownloadService.class, intent).create();
                download.withIntent(intent).startCommand(0, ++startId);
            } else
                music.withIntent(intent).startCommand(0, 0);
        }
        if (download != null && shadowOf(download.get()).isStoppedBySelf()
                && shadowOf(download.get()).getStopSelfId() == startId) {
            download.destroy();
            download = null;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null)
            musicStopped |= MusicService.class.getName().equals(intent.getComponent().getClassName());
        if ((musicStopped || shadowOf(music.get()).isStoppedBySelf()) && screens.isEmpty()
                && MusicService.instanceMusicService == music.get())
            music.destroy();
    }

    /** The app's statics as a new process has them. */
    private static void freshProcess() {
        AquaPlayerController.musicService = null;
        AquaPlayerController.nowPlayingList = null;
        MusicService.instanceMusicService = null;
        DownloadService.instanceDownloadService = null;
        Mp3Activity.CURRENT_FILE = null;
        utils.ARTISTES_LIST = new ArrayList<>();
        utils.DOWNLOAD_LIST = new ArrayList<>();
        utils.APPS_LIST = new ArrayList<>();
        set(AquaPlayerController.class, "musicServiceIntent", null);
        set(utils.class, "mInterstitialAd", null);
        set(utils.class, "isFirstDone", false);
        set(utils.class, "Interstitial_Add_NBR_CLICK", 0);
        set(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
