/*
 * Keeps the app-wide playback state in static fields and links the app to MusicService. initialize
 * loads the song list through utils.filesHandler and records this package's version and install
 * times. startMusicService binds and starts the service, and musicConnection hands the loaded
 * songs to it once the binding arrives, so initialize should run first. stopMusicService clears
 * the intent and the service reference so that a later start can bind again.
 */
package torvevio.algerianRap.mp3.free.Helpers.utils;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.List;

/**
 * Aqua controller
 *
 */
public class AquaPlayerController
{
    public static Settings settings = new Settings();
    public static MusicService musicService = null;
    public static List<Files> nowPlayingList = null;

    public static List<Files> songs;

    public static String packageName = "com.example.player";
    public static String versionName = "<unknown>";
    public static int versionCode = -1 ;
    public static long firstInstalledTime = -1;
    public static long lastUpdatedTime = -1;

    /**
     * Reads all songs; if that throws, as when utils' handlers have not been created yet, it
     * creates them and reads once more, and a second failure propagates to the caller.
     */
    public static void initialize(Context c)
    {
        try {
            songs = utils.filesHandler.sql_getAll();
        }catch (Exception e){
            utils.initHandlers(c);
            songs = utils.filesHandler.sql_getAll();
        }

        // packageName is replaced first, so if the package lookup fails only the version and time
        // fields keep their defaults ("<unknown>" and -1).
        packageName=c.getPackageName();
        PackageManager manager = c.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            firstInstalledTime = info.firstInstallTime;
            lastUpdatedTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    /**
     * Called by the system after binding completes, which is after startMusicService has returned;
     * it passes whatever songs holds at that moment. On disconnect the reference is kept and only
     * musicBound turns false.
     */
    public static ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //get service
            musicService = ((MusicService.MusicBinder)service).getService();
            musicService.setList(songs);
            musicService.musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService.musicBound = false;
        }
    };

    private static Intent musicServiceIntent = null;

    public static void startMusicService(Context c)
    {
        // A non-null intent means a start already ran and no stop has followed, so repeated calls
        // do nothing.
        if (musicServiceIntent == null)
        {
            if (musicService == null)
            {
                musicServiceIntent = new Intent(c, MusicService.class);
                // The service is both bound, which delivers the binder to musicConnection, and
                // started, so it is not tied to this binding alone.
                c.bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
                c.startService(musicServiceIntent);
            }
        }

    }

    public static void stopMusicService(Context c)
    {
        if(musicServiceIntent != null)
        {
            // Clearing both fields lets the guards in startMusicService pass again on the next
            // call.
            c.stopService(musicServiceIntent);
            musicServiceIntent = null;
            musicService = null;
        }
    }

}
