/*
 * Drives the player screen: it shows play controls, a seek bar and time labels, sends taps to the
 * service held in AquaPlayerController.musicService, and redraws itself from that service's local
 * broadcasts. A receiver registered for the fragment's whole life turns each broadcast state into
 * a view update. For skip, completion, close and connection-loss states it also sends a text
 * message to the host activity through CommunicationInterface, and favorite changes go through
 * Fav_Interfaces. While the view exists, a Handler loop asks the service for position and duration
 * once a second. The service reference is shared and static and can be null, so several entry
 * points check it first.
 */
package torvevio.algerianRap.mp3.free.UI.Fragments;

import torvevio.algerianRap.mp3.free.Data.Interfaces.CommunicationInterface;
import torvevio.algerianRap.mp3.free.Data.Interfaces.Fav_Interfaces;
import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationManager;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Player_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Start and pause share one spot: exactly one of the two is visible at a time, switched by
     * pauseMusicPlaying and unPauseMusicPlaying.
     */
    ImageView button_next, button_pause, button_prev, button_start, button_repeat, button_shuffle, favorite_button, timer_button;
    SeekBar seekBar;
    TextView mp3_name, bufred_time, duration_time;
    /**
     * Set in onAttach from the host activity; the receiver's favorite case uses it to pass the
     * current song on.
     */
    Fav_Interfaces fav_interfaces;
    /**
     * Also set from the host activity in onAttach; it carries string-resource messages (previous,
     * next, end, close) so the activity can react to service events.
     */
    CommunicationInterface communicationInterface;
    /**
     * Receives the service's local broadcasts. The state is read from the BROADCAST_EXTRA_STATE
     * extra, and an intent without it is ignored. Any exception in either switch is swallowed, so
     * a broadcast that arrives before the views exist, or after the fragment is detached, does
     * nothing.
     */
    BroadcastReceiver ReciveBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The first switch maps the state string to a small code, and the second switch
                // acts on it; a string that matches nothing becomes -1, which no case in the
                // second switch handles, so it is ignored.
                int what = 0;
                String brod_state = intent.getStringExtra(MusicService.BROADCAST_EXTRA_STATE);
                if (brod_state != null) {
                    // Map the service state to a UI action
                    switch (brod_state) {
                        case MusicService.BROADCAST_ORDER_FAV:
                            what = 0;
                            break;
                        case MusicService.BROADCAST_EXTRA_PLAYING:
                            what = 1;
                            break;
                        case MusicService.BROADCAST_EXTRA_PREPARED:
                            what = 2;
                            break;
                        case MusicService.BROADCAST_EXTRA_UNPAUSED:
                            what = 3;
                            break;
                        case MusicService.BROADCAST_EXTRA_PAUSED:
                            what = 4;
                            break;
                        case MusicService.BROADCAST_EXTRA_SKIP_PREVIOUS:
                            what = 5;
                            break;
                        case MusicService.BROADCAST_EXTRA_SKIP_NEXT:
                            what = 6;
                            break;
                        case MusicService.BROADCAST_EXTRA_COMPLETED:
                            what = 7;
                            break;
                        case MusicService.BROADCAST_SERVICE_CLOSE:
                            what = 8;
                            break;
                        case MusicService.BROADCAST_NEED_CONNECTION:
                            what = 9;
                            break;
                        default:
                            what = -1;
                            break;
                    }
                    switch (what) {
                        // The song's favorite flag is read after sendFav, so the icon shows
                        // whatever state the song holds at that moment.
                        case 0:
                            fav_interfaces.sendFav(AquaPlayerController.musicService.currentSong);
                            if (AquaPlayerController.musicService.currentSong.isFav)
                                favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
                            else
                                favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                            break;
                        case 1:
                            startMusicPlaying();
                            break;
                        case 2:
                            musicPlayerPrepared();
                            break;
                        case 3:
                            unPauseMusicPlaying();
                            break;
                        case 4:
                            pauseMusicPlaying();
                            break;
                        // Skips reset and lock the seek bar until the new song is ready;
                        // musicPlayerPrepared or the refresh loop turns it back on.
                        case 5:
                            seekBar.setProgress(0);
                            seekBar.setEnabled(false);
                            communicationInterface.sendMessage(getString(R.string._prev));
                            break;
                        case 6:
                            seekBar.setProgress(0);
                            seekBar.setEnabled(false);
                            communicationInterface.sendMessage(getString(R.string._next));
                            break;
                        // On completion both time labels go back to the timer resource text as
                        // well, since no song is loaded to show a position for.
                        case 7:
                            seekBar.setProgress(0);
                            seekBar.setEnabled(false);
                            duration_time.setText(R.string.timer);
                            bufred_time.setText(R.string.timer);
                            communicationInterface.sendMessage(getString(R.string._end));
                            break;
                        case 8:
                            communicationInterface.sendMessage(getString(R.string._close));
                            break;
                        // The toast has its own try, so a toast that fails, for example with no
                        // context, still lets the next-song message be sent.
                        case 9:
                            try {
                                Toast.makeText(getContext(), R.string.you_need_connection, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            communicationInterface.sendMessage(getString(R.string._next));
                            break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so broadcasts can arrive while no view
        // exists. The catch in onReceive covers that window. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReciveBroadCast, new IntentFilter(MusicService.BROADCAST_ACTION));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep the
        // destroyed fragment reachable and keep handling broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReciveBroadCast);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up and wired to this fragment's onClick before any state is shown,
        // because the state helpers below read these fields.
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        seekBar = view.findViewById(R.id.seekBar);
        timer_button = view.findViewById(R.id.timer_button);
        favorite_button = view.findViewById(R.id.favorite_button);
        button_start = view.findViewById(R.id.button_start);
        button_pause = view.findViewById(R.id.button_pause);
        button_prev = view.findViewById(R.id.button_prev);
        button_next = view.findViewById(R.id.button_next);
        button_shuffle = view.findViewById(R.id.button_shuffle);
        button_repeat = view.findViewById(R.id.button_repeat);
        mp3_name = view.findViewById(R.id.mp3_name);
        bufred_time = view.findViewById(R.id.bufred_time);
        duration_time = view.findViewById(R.id.duration_time);
        timer_button.setOnClickListener(this);
        favorite_button.setOnClickListener(this);
        button_start.setOnClickListener(this);
        button_pause.setOnClickListener(this);
        button_prev.setOnClickListener(this);
        button_next.setOnClickListener(this);
        button_repeat.setOnClickListener(this);
        button_shuffle.setOnClickListener(this);
        // The view starts in the paused look with the start button showing; onResume,
        // onViewCreated and the receiver switch to the pause button once the service reports
        // playback.
        pauseMusicPlaying();
        // The seek bar stays locked while there is no service or nothing is playing, so a drag
        // cannot call seekTo on a missing service.
        if (AquaPlayerController.musicService == null || !AquaPlayerController.musicService.isPlaying())
            seekBar.setEnabled(false);
        // Name and favorite icon come from the activity's current file, so the screen has
        // something to show before any broadcast arrives; repeat and shuffle tints are set only if
        // the service exists.
        if (Mp3Activity.CURRENT_FILE != null) {
            mp3_name.setText(Mp3Activity.CURRENT_FILE.getName());
            if (Mp3Activity.CURRENT_FILE.isFav)
                favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
            else
                favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            if (AquaPlayerController.musicService != null) {
                if (AquaPlayerController.musicService.isRepeat())
                    button_repeat.setColorFilter(-13972907);
                if (AquaPlayerController.musicService.isShuffle())
                    button_shuffle.setColorFilter(-13972907);
            }
        }
        // Only drags by the user seek; progress set by code (fromUser false) is ignored, so the
        // refresh loop does not seek over and over.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    utils.ShowInterstitial(getContext());
                    seekBar.setProgress(progress);
                    // Progress is a percentage of the duration: with a duration of 200000 ms and
                    // progress 25, the call is seekTo(200000 * 25 / 100) = seekTo(50000).
                    AquaPlayerController.musicService.seekTo((AquaPlayerController.musicService.getDuration() * progress) / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the once-a-second refresh loop; onDestroyView stops it with the view.
        handler.postDelayed(runnableCode, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback ends the self-reposting loop; otherwise it would keep running and
        // writing to views that are no longer shown.
        handler.removeCallbacks(runnableCode);
        super.onDestroyView();
    }

    /**
     * Shows the pause button, the look used while audio plays.
     */
    private void unPauseMusicPlaying() {
        button_pause.setVisibility(View.VISIBLE);
        button_start.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the start button, the look used while audio is paused or not yet ready.
     */
    private void pauseMusicPlaying() {
        button_pause.setVisibility(View.INVISIBLE);
        button_start.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the screen for a song that has started: name, zeroed position, duration and mode
     * tints, then replaces the zeroed values with live ones if the service is playing or paused.
     */
    private void startMusicPlaying() {
        mp3_name.setText(AquaPlayerController.musicService.currentSong.getName());
        bufred_time.setText(utils.getDuration(0L));
        // The duration comes from the activity's current file; any failure there, such as no
        // current file, shows zero instead.
        try {
            duration_time.setText(utils.getDuration(Mp3Activity.CURRENT_FILE.getDuration()));
        } catch (Exception ignored) {
            duration_time.setText(utils.getDuration(0L));
        }
        seekBar.setProgress(0);
        if (AquaPlayerController.musicService.currentSong.isFav)
            favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        if (AquaPlayerController.musicService.isRepeat())
            button_repeat.setColorFilter(-13972907);
        if (AquaPlayerController.musicService.isShuffle())
            button_shuffle.setColorFilter(-13972907);
        if (AquaPlayerController.musicService.isPlaying() || AquaPlayerController.musicService.isPaused()) {
            // Position as a percentage: 30000 ms into a 120000 ms song gives 30000 * 100 / 120000
            // = 25.
            seekBar.setProgress((AquaPlayerController.musicService.getPosition() * 100) / AquaPlayerController.musicService.getDuration());
            duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        }
    }

    /**
     * Runs when the service reports it is prepared: unlocks the seek bar, shows the pause button
     * and fills name, times, favorite icon and mode tints from the service.
     */
    private void musicPlayerPrepared() {
        seekBar.setEnabled(true);
        duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        if (AquaPlayerController.musicService.isPlaying())
            bufred_time.setText(utils.getDuration(AquaPlayerController.musicService.getPosition()));
        mp3_name.setText(AquaPlayerController.musicService.currentSong.getName());
        unPauseMusicPlaying();
        if (AquaPlayerController.musicService.currentSong.isFav)
            favorite_button.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            favorite_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        if (AquaPlayerController.musicService.isRepeat())
            button_repeat.setColorFilter(-13972907);
        if (AquaPlayerController.musicService.isShuffle())
            button_shuffle.setColorFilter(-13972907);
        // With one song or none in the list, shuffle is turned off in the service and its button
        // is hidden.
        if (AquaPlayerController.musicService.getList().size() <= 1) {
            if (AquaPlayerController.musicService.isShuffle())
                AquaPlayerController.musicService.toggleShuffle();
            button_shuffle.setVisibility(View.INVISIBLE);
        }
        if (AquaPlayerController.musicService.isPlaying() || AquaPlayerController.musicService.isPaused()) {
            seekBar.setProgress((AquaPlayerController.musicService.getPosition() * 100) / AquaPlayerController.musicService.getDuration());
            duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only switches to the pause look; when nothing is playing it keeps the look set in
        // onCreateView.
        if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.isPlaying())
            unPauseMusicPlaying();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the timer calls the service directly, so a tap with a null service
        // throws here.
        if (v.getId() == R.id.timer_button)
            Timer_CloseApp();
        else if (v.getId() == R.id.favorite_button) {
            // The favorite icon is not changed here; it is redrawn when the receiver's favorite
            // case runs.
            AquaPlayerController.musicService.favCurrentSong();
            utils.ShowInterstitial(getContext());
        } else if (v.getId() == R.id.button_pause) {
            AquaPlayerController.musicService.pausePlayer();
            utils.ShowInterstitial(getContext());
        } else if (v.getId() == R.id.button_start) {
            AquaPlayerController.musicService.unpausePlayer();
            utils.ShowInterstitial(getContext());
        } else if (v.getId() == R.id.button_prev) {
            // Previous and next show the start button first; the pause button comes back when the
            // service reports the new song as prepared.
            pauseMusicPlaying();
            playPrevious();
            utils.ShowInterstitial(getContext());
        } else if (v.getId() == R.id.button_next) {
            pauseMusicPlaying();
            playNext();
            utils.ShowInterstitial(getContext());
        } else if (v.getId() == R.id.button_repeat) {
            AquaPlayerController.musicService.toggleRepeat();
            utils.ShowInterstitial(getContext());
            // Repeat and shuffle exclude each other: turning one on turns the other off in the
            // service and resets its tint to the off color.
            if (AquaPlayerController.musicService.isRepeat()) {
                if (AquaPlayerController.musicService.isShuffle()) {
                    AquaPlayerController.musicService.toggleShuffle();
                    button_shuffle.setColorFilter(-4605768);
                }
                button_repeat.setColorFilter(-13972907);
            } else {
                button_repeat.setColorFilter(-4605768);
            }
        } else if (v.getId() == R.id.button_shuffle) {
            AquaPlayerController.musicService.toggleShuffle();
            utils.ShowInterstitial(getContext());
            // Same rule from the shuffle side: turning shuffle on clears repeat first.
            if (AquaPlayerController.musicService.isShuffle()) {
                if (AquaPlayerController.musicService.isRepeat()) {
                    AquaPlayerController.musicService.toggleRepeat();
                    button_repeat.setColorFilter(-4605768);
                }
                button_shuffle.setColorFilter(-13972907);
            } else {
                button_shuffle.setColorFilter(-4605768);
            }
        }
    }

    /**
     * Public so the host can skip forward too; it does nothing when the service is null, and locks
     * the seek bar until the next song is ready.
     */
    public void playNext() {
        if (AquaPlayerController.musicService != null) {
            seekBar.setEnabled(false);
            // The service moves to the next entry before playSong, so playSong starts the song
            // that was just chosen.
            AquaPlayerController.musicService.next(true);
            AquaPlayerController.musicService.playSong();
        }
    }

    /**
     * Same as playNext but moves back one entry before playing.
     */
    public void playPrevious() {
        if (AquaPlayerController.musicService != null) {
            seekBar.setEnabled(false);
            AquaPlayerController.musicService.previous(true);
            AquaPlayerController.musicService.playSong();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both interfaces; if it does not, these casts throw
        // ClassCastException when the fragment attaches.
        fav_interfaces = (Fav_Interfaces) getActivity();
        communicationInterface = (CommunicationInterface) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A service that isn't bound yet is started again; its song is shown once it plays.
        if (AquaPlayerController.musicService == null)
            utils.reInitMusicService(getContext());
        if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.isPlaying())
            startMusicPlaying();
    }

    private void Timer_CloseApp() {
        utils.ShowInterstitial(getContext());
        // Builds a dialog with one number field; confirming schedules the app to close after the
        // given minutes through NotificationManager.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.retardateur);
        alertDialog.setMessage(R.string.close_player_after);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field starts with the default minute count from the integer resource, so confirming
        // without edits uses that value.
        input.setText("" + getResources().getInteger(R.integer.default_close_after_value));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.confirme, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 1 to 9 digit pattern keeps parseInt inside int range (at most 999999999),
                // and the bound Integer.MAX_VALUE / 60000 = 35791 keeps minutes * 60000 from
                // overflowing: "35791" is accepted and "35792" is not.
                String minutes = input.getText().toString();
                // A number-only field still allows an empty value, or more minutes than an int of
                // milliseconds holds: neither sets a timer.
                if (!minutes.matches("\\d{1,9}") || Integer.parseInt(minutes) > Integer.MAX_VALUE / (1000 * 60)) {
                    dialog.cancel();
                    return;
                }
                try {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.close_after) + minutes + getActivity().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                    // Fallback toast with fixed text, used if building the message from resources
                    // throws.
                    Toast.makeText(getActivity(), "سوف يتم إغلاق التطبيق بعد " + minutes + " دقيقة", Toast.LENGTH_SHORT).show();
                }
                utils.ShowInterstitial(getContext());
                // Minutes become milliseconds: 5 minutes gives 5 * 1000 * 60 = 300000.
                NotificationManager.scheduleNotificationClose(getContext(), Integer.parseInt(minutes) * 1000 * 60);
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Created when the fragment is built, so it posts to the looper of the thread that built the
     * fragment.
     */
    Handler handler = new Handler();

    // Refreshes the position and progress display once a second
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The live position and percentage are shown only while a song is playing; otherwise
            // the position label reads zero and the seek bar is left as it is.
            if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.currentSong != null && AquaPlayerController.musicService.isPlaying()) {
                bufred_time.setText(utils.getDuration(AquaPlayerController.musicService.getPosition()));
                seekBar.setEnabled(true);
                seekBar.setProgress((AquaPlayerController.musicService.getPosition() * 100) / AquaPlayerController.musicService.getDuration());
                duration_time.setText(utils.getDuration(AquaPlayerController.musicService.getDuration()));
            } else {
                bufred_time.setText(utils.getDuration(0L));
            }
            // Reposts itself on every run, whether or not anything is playing, so the loop lasts
            // until onDestroyView removes it.
            handler.postDelayed(this, 1000);
        }
    };
}
