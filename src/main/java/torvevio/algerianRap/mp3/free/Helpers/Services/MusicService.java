/*
 * Plays a list of Files through one MediaPlayer inside an Android service, controlled both by
 * callers holding the MusicBinder and by orders sent as local broadcasts. Media buttons and
 * audio-becoming-noisy events reach ExternalBroadcastReceiver, which only reposts them as local
 * orders, so hardware, headset and app controls all end in the same pause, play and skip methods.
 * playSong resets the player, loads songs[currentSongPosition] and prepares it asynchronously;
 * onPrepared starts playback and shows the notification, onCompletion moves on, and onError
 * retries once. Every state change is reported as a local broadcast through broadcastState.
 * setList must be called before any method that reads songs.
 */
package torvevio.algerianRap.mp3.free.Helpers.Services;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationMusic;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    public static final String BROADCAST_ACTION = "com.aqua_society.mp3player.MUSIC_SERVICE";
    public static final String BROADCAST_SERVICE_CLOSE = "com.aqua_society.mp3player.action.SERVICE_END";
    public static final String BROADCAST_ORDER = "com.aqua_society.mp3player.MUSIC_SERVICE";
    public static final String BROADCAST_ORDER_PLAY = "com.aqua_society.mp3player.action.PLAY";
    public static final String BROADCAST_ORDER_STOP = "com.aqua_society.mp3player.action.STOP";
    public static final String BROADCAST_ORDER_PAUSE = "com.aqua_society.mp3player.action.PAUSE";
    public static final String BROADCAST_ORDER_FAV = "com.aqua_society.mp3player.action.FAV";
    public static final String BROADCAST_ORDER_SKIP = "com.aqua_society.mp3player.action.SKIP";
    public static final String BROADCAST_ORDER_REWIND = "com.aqua_society.mp3player.action.REWIND";
    public static final String BROADCAST_ORDER_TOGGLE_PLAYBACK = "mrcharif_playBack";
    public static final String BROADCAST_EXTRA_GET_ORDER = "com.aqua_society.mp3player.mrcharif.MUSIC_SERVICE";
    public static final String BROADCAST_EXTRA_SONG_ID = "mrcharif_brod002";
    public static final String BROADCAST_EXTRA_PAUSED = "mrcharif_brod004";
    public static final String BROADCAST_EXTRA_UNPAUSED = "mrcharif_brod005";
    public static final String BROADCAST_EXTRA_PLAYING = "mrcharif_brod003";
    public static final String BROADCAST_EXTRA_PREPARED = "mrcharif_brod003_Prepared";
    public static final String BROADCAST_EXTRA_COMPLETED = "mrcharif_brod006";
    public static final String BROADCAST_EXTRA_STATE = "mrcharif_brod001";
    public static final String BROADCAST_EXTRA_SKIP_NEXT = "mrcharif_brod007";
    public static final String BROADCAST_EXTRA_SKIP_PREVIOUS = "mrcharif_brod008";
    public static final String BROADCAST_NEED_CONNECTION = "com.aqua_society.mp3player.action.NEED_CONNECTION";
    static final String Class_Tag = "MusicService";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    public static MusicService instanceMusicService = null;
    /**
     * Index into songs; next and previous wrap it around the list, and setSong falls back to 0 for
     * an out-of-range index.
     */
    public int currentSongPosition;
    /**
     * Cleared when playSong starts and in onError, and set by onPrepared, onCompletion and
     * onDestroy.
     */
    public boolean isPreparing = false;
    public Files currentSong = null;
    AudioManager audioManager;
    List<Files> songs;
    ServiceState serviceState = ServiceState.Preparing;
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Orders travel in this extra. The service's own state broadcasts use the same action
            // but carry only the state and song-id extras, so for those this is null and they are
            // ignored.
            String extra = intent.getStringExtra(BROADCAST_EXTRA_GET_ORDER);
            if (extra != null) {
                switch (extra) {
                    case BROADCAST_ORDER_PLAY:
                        unpausePlayer();
                        break;
                    case BROADCAST_ORDER_PAUSE:
                        pausePlayer();
                        break;
                    case BROADCAST_ORDER_TOGGLE_PLAYBACK:
                        togglePlayback();
                        break;
                    // next and previous only move the index, so skip and rewind must call playSong
                    // to load the new song.
                    case BROADCAST_ORDER_SKIP:
                        next(true);
                        playSong();
                        break;
                    case BROADCAST_ORDER_REWIND:
                        previous(true);
                        playSong();
                        break;
                    default:
                        break;
                }
                Log.w(Class_Tag, "local broadcast received");
            }
        }
    };
    BroadcastReceiver headsetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.w(Class_Tag, "headset plug");
                // The plug broadcast reports 1 in "state" when a headset is in; a microphone only
                // counts when the headset itself is connected.
                boolean headphoneConnected = (intent.getIntExtra("state", 0) == 1);
                boolean microphoneConnected = (intent.getIntExtra("microphone", 0) == 1 && headphoneConnected);
                // Resumes only a paused player when a headset with a microphone is plugged in, by
                // posting a PLAY order so it goes through the same receiver as every other order.
                if (microphoneConnected && serviceState == ServiceState.Paused) {
                    if (AquaPlayerController.settings.get("play_headphone_on", true)) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        Intent musicServiceIntent = new Intent(BROADCAST_ACTION);
                        musicServiceIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, BROADCAST_ORDER_PLAY);
                        localBroadcastManager.sendBroadcast(musicServiceIntent);
                    }
                }
                if (headphoneConnected)
                    Toast.makeText(context, "Head Phone On", Toast.LENGTH_SHORT).show();
            }

        }
    };
    public boolean isError = false;
    //MediaPlayer
    private MediaPlayer player;
    private Random randomNumberGenerator;
    private boolean shuffleMode = false;
    private boolean repeatMode = false;
    private NotificationMusic notification = null;
    /**
     * Retries made after a playback error; onPrepared resets it to 0, so each song gets one retry.
     */
    int rePlayTimes = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed; the intent is not
        // read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instanceMusicService = this;
        //initialize music song position
        currentSongPosition = 0;
        randomNumberGenerator = new Random();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initMusicPlayer();
        // Orders are handled only while the service exists: the receiver is registered here and
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localBroadcastReceiver, new IntentFilter(BROADCAST_ACTION));
        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered on the service context rather than through LocalBroadcastManager because
        // headset events come from the system.
        registerReceiver(headsetBroadcastReceiver, headsetIntentFilter);
        Log.w(Class_Tag, "onCreate");
    }

    /**
     * Reuses an existing player and reapplies its settings and listeners; the partial wake lock
     * keeps the CPU running while audio plays with the screen off.
     */
    public void initMusicPlayer() {
        if (player == null)
            //new player
            player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //set listeners
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        Log.w(Class_Tag, "initMusicPlayer");
    }

    public void stopMusicPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            // After release the player is unusable, so it is dropped; playSong creates a new one
            // through initMusicPlayer.
            player = null;
            Log.w(Class_Tag, "stopMusicPlayer");
        }
    }

    public void setList(List<Files> theSongs) {
        // Keeps the caller's list by reference, so add() and changes made by the caller affect
        // what this service plays.
        songs = theSongs;
    }

    public List<Files> getList() {
        return songs;
    }

    public void add(Files song) {
        songs.add(song);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("MusicService", "Prepare Complete Starting");
        //start playback
        serviceState = ServiceState.Playing;
        player.start();
        try {
            // The real duration is known only once prepared; it is stored on the song and saved,
            // and a failure here is swallowed so playback continues.
            currentSong.setDuration(getDuration());
            utils.filesHandler.sql_update(currentSong);
        } catch (Exception e) {
        }
        broadcastState(BROADCAST_EXTRA_PREPARED);
        notifyCurrentSong();
        isPreparing = true;
        isError = false;
        rePlayTimes=0;
    }


    public void setSong(int songIndex) {
        try {
            // Example with 5 songs: setSong(3) selects index 3, while setSong(7) or setSong(-1)
            // selects 0. If songs was never set, size() throws and the service stops itself.
            if (songIndex >= 0 && songIndex < songs.size()) {
                currentSongPosition = songIndex;
            } else currentSongPosition = 0;
        } catch (Exception x) {
            destroySelf();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        //check if playback has reached the end of a track
        serviceState = ServiceState.Playing;
        // Listeners hear COMPLETED before the next song starts loading.
        broadcastState(BROADCAST_EXTRA_COMPLETED);
        // Repeat replays the same index. Otherwise the next song loads only if no error is
        // pending; because onError returns false, MediaPlayer calls onCompletion after an error,
        // and isError then stops it from skipping ahead.
        if (repeatMode)
            playSong();
        else if (!isError) {
            next(false);
            playSong();
            isPreparing = true;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Puts the player back into the idle state so playSong can set a new data source.
        mediaPlayer.reset();
        Log.w(Class_Tag, "onError " + what);
        isPreparing = false;
        isError = true;
        // retry the current song once
        if (rePlayTimes < 1) {
            rePlayTimes++;
            playSong();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Runs first so the service-close broadcast goes out while the notification still exists.
        cancelNotification();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        currentSong = null;
        instanceMusicService = null;
        isPreparing = true;
        stopMusicPlayer();
        // unregisterReceiver throws if the receiver is not registered, which is why the call is
        // wrapped.
        try {
            if (headsetBroadcastReceiver!= null)
                unregisterReceiver(headsetBroadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void destroySelf() {
        // stopSelf only asks the system to stop, so onDestroy runs later; clearing currentSong now
        // stops broadcastState from sending song broadcasts meanwhile.
        stopSelf();
        currentSong = null;
    }

    public void previous(boolean userSkippedSong) {
        broadcastState(BROADCAST_EXTRA_SKIP_PREVIOUS);
        // Shuffle needs at least two songs, since with one the loop could never draw an index
        // different from the current one. Example: 3 songs at index 1 draws nextInt(3) until it
        // gets 0 or 2.
        if (shuffleMode && songs.size() > 1) {
            int newSong = currentSongPosition;
            while (newSong == currentSongPosition) {
                newSong = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = newSong;
        } else {
            currentSongPosition--;
            // Example with 4 songs: going back from index 0 wraps to index 3.
            if (currentSongPosition < 0) currentSongPosition = songs.size() - 1;
        }
    }

    public void next(boolean userSkippedSong) {
        broadcastState(BROADCAST_EXTRA_SKIP_NEXT);
        if (shuffleMode && songs.size() > 1) {
            int newSong = currentSongPosition;
            while (newSong == currentSongPosition) {
                newSong = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = newSong;
        } else {
            currentSongPosition++;
            // Example with 4 songs: advancing from index 3 wraps to index 0.
            if (currentSongPosition >= songs.size()) currentSongPosition = 0;
        }
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        boolean returnValue = false;
        try {
            // When the player is in an invalid state, this returns false and the current song is
            // set up again.
            returnValue = player.isPlaying();
        } catch (IllegalStateException ex) {
            player.reset();
            playSong();
        }
        return returnValue;
    }

    public boolean isPaused() {
        return serviceState == ServiceState.Paused;
    }

    public void playSong() {
        isPreparing = false;
        if (player == null)
            initMusicPlayer();
        // setDataSource is only allowed on an idle player, so any previous song is reset first.
        player.reset();
        if (currentSongPosition < songs.size()) {
            Files playSong = songs.get(currentSongPosition);
            currentSong = playSong;
            // Publishes the song to the activity and to favCurrentSong through this shared static.
            Mp3Activity.CURRENT_FILE = currentSong;
            if (notification != null)
                notification.notifyChange();
            try {
                if (!playSong.isLocal) {
                    // A remote song with no connection is not loaded: NEED_CONNECTION and PLAYING
                    // are sent and the player stays reset, with serviceState unchanged.
                    if (!utils.isInternetAvailable(getApplicationContext())) {
                        broadcastState(BROADCAST_NEED_CONNECTION);
                        broadcastState(BROADCAST_EXTRA_PLAYING);
                        return;
                    }
                    player.setDataSource(currentSong.getPath());
                } else {
                    player.setDataSource(this, Uri.parse(currentSong.LocalPath));
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
            } catch (Exception e) {
                // Any failure to set the data source stops the whole service.
                destroySelf();
                return;
            }
            //Load asynchronously
            player.prepareAsync();
            // prepareAsync returns at once; playback begins in onPrepared, so PLAYING here means
            // loading has started, not that audio is heard.
            serviceState = ServiceState.Preparing;
            broadcastState(BROADCAST_EXTRA_PLAYING);
        } else if (!songs.isEmpty()) {
            // A position past the end of the list restarts from the first song; an empty list
            // has none to play.
            currentSongPosition = 0;
            playSong();
        }
    }

    public void pausePlayer() {
        // MediaPlayer cannot pause while preparing, so only Playing or Paused states are acted on;
        // pausing an already paused player repeats the broadcast.
        if (serviceState == ServiceState.Paused || serviceState == ServiceState.Playing) {
            player.pause();
            serviceState = ServiceState.Paused;
            if (notification != null)
                notification.notifyPaused(true);
            broadcastState(BROADCAST_EXTRA_PAUSED);
        }
    }

    public void unpausePlayer() {
        // Limited to Playing or Paused because start before preparation completes is not allowed
        // by MediaPlayer.
        if (serviceState == ServiceState.Paused || serviceState == ServiceState.Playing) {
            player.start();
            serviceState = ServiceState.Playing;
            if (notification != null)
                notification.notifyPaused(false);
            broadcastState(BROADCAST_EXTRA_UNPAUSED);
        }
    }

    public void togglePlayback() {
        // Any state other than Paused goes to pausePlayer, which does nothing while the song is
        // still preparing.
        if (serviceState == ServiceState.Paused)
            unpausePlayer();
        else pausePlayer();
    }

    public void seekTo(int posn) {
        player.seekTo(posn);
    }

    public void toggleShuffle() {
        shuffleMode = !shuffleMode;
    }

    public boolean isShuffle() {
        return shuffleMode;
    }

    public void toggleRepeat() {
        repeatMode = !repeatMode;
    }

    public boolean isRepeat() {
        return repeatMode;
    }

    public boolean musicBound = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    private final IBinder musicBind = new MusicBinder();

    public Files getSong(int position) {
        return songs.get(position);
    }

    public void favCurrentSong() {
        if (Mp3Activity.CURRENT_FILE != null) {
            // Reads the stored row by id and writes the flipped flag to it, to currentSong and to
            // CURRENT_FILE. Example: stored isFav false makes all three true. The two copies are
            // set from !file.isFav before file itself is flipped.
            Files file = utils.filesHandler.sql_get(Mp3Activity.CURRENT_FILE.getId());
            currentSong.isFav = !file.isFav;
            Mp3Activity.CURRENT_FILE.isFav = !file.isFav;
            file.isFav = !file.isFav;
            utils.filesHandler.sql_update(file);
            broadcastState(BROADCAST_ORDER_FAV);
        } else Log.d("MUSICSERVICEEE", "FILE is null");
    }

    public void MusicFavGlob() {
        // Sends the favourite broadcast without changing any flag, so listeners refresh their
        // state.
        broadcastState(BROADCAST_ORDER_FAV);
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public void notifyCurrentSong() {
        // The setting defaults to on; one notification object is created and reused for later
        // songs.
        if (AquaPlayerController.settings.get("show_notification", true))
            if (currentSong != null) {
                if (notification == null)
                    notification = new NotificationMusic();
                notification.notifySong(this, this, currentSong);
            }
    }

    public void cancelNotification() {
        if (notification != null) {
            // Lets broadcastState send SERVICE_CLOSE even when no song is loaded, without a song
            // id.
            isForNotif = true;
            broadcastState(BROADCAST_SERVICE_CLOSE);
            notification.cancel();
            notification = null;
            // Asks the controller to stop this service once the notification is gone.
            AquaPlayerController.stopMusicService(getBaseContext());
        }
    }

    public void cancelAllNotification(Context context) {
        if (notification != null)
            notification.cancelAll(context);
        // The field is cleared whether or not a notification existed.
        notification = null;

    }

    enum ServiceState {
        Stopped, Preparing, Playing, Paused
    }

    private boolean isForNotif = false;

    private void broadcastState(String state) {
        // Without a current song, states are dropped unless isForNotif is set; that flag is
        // cleared after each send, so it covers only one broadcast.
        if (currentSong != null || isForNotif) {
            Intent musicServiceIntent = new Intent(BROADCAST_ACTION);
            musicServiceIntent.putExtra(BROADCAST_EXTRA_STATE, state);
            if (!isForNotif)
                musicServiceIntent.putExtra(BROADCAST_EXTRA_SONG_ID, currentSong.getId());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(musicServiceIntent);
            isForNotif = false;
        }
    }

    /**
     * Static so the system can create it without a service instance; it posts local orders only,
     * and if the service is not running, no receiver acts on them.
     */
    public static class ExternalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = null;
            Log.w(Class_Tag, "external broadcast");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            //this Receiver will only be notifying local service via a LocalBroadcast
            //to handle all connections from multiple receivers at a single location.
            String action = intent.getAction();

            // Sent when audio output is about to move to the speaker, such as when headphones are
            // unplugged; the pause is skipped when the setting is turned off.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (AquaPlayerController.settings.get("pause_headphone_off", true)) {
                    Toast.makeText(context, "HidePhone Off", Toast.LENGTH_SHORT).show();
                    Intent musicServiceIntent = new Intent(BROADCAST_ACTION);
                    musicServiceIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, BROADCAST_ORDER_PAUSE);
                    localBroadcastManager.sendBroadcast(musicServiceIntent);
                    Log.w(Class_Tag, "becoming noisy");
                }

            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down events are handled, so one button press sends one order instead of
                // two.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.w(Class_Tag, "media pause");
                            intentAction = BROADCAST_ORDER_PAUSE;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.w(Class_Tag, "media play");
                            intentAction = BROADCAST_ORDER_PLAY;
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.w(Class_Tag, "media play pause");
                            intentAction = BROADCAST_ORDER_TOGGLE_PLAYBACK;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Log.w(Class_Tag, "media next");
                            intentAction = BROADCAST_ORDER_SKIP;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.w(Class_Tag, "media previous");
                            intentAction = BROADCAST_ORDER_REWIND;
                            break;
                    }
                    // Keys not listed in the switch leave intentAction null and send nothing.
                    if (intentAction != null) {
                        Intent musicServiceIntent = new Intent(BROADCAST_ACTION);
                        musicServiceIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, intentAction);
                        localBroadcastManager.sendBroadcast(musicServiceIntent);
                    }
                }
            }
        }
    }

}
