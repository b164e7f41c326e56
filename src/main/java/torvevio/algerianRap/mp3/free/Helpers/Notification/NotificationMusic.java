/*
 * Shows and updates the foreground notification for music playback. It uses a custom RemoteViews
 * layout holding the song title, the artist name and cover, and play, skip, previous and close
 * buttons. The buttons fire broadcasts to the four nested receivers, which act on the shared
 * AquaPlayerController.musicService. notifySong must run first: it stores the context and service
 * and creates the view, builder and manager. notifyPaused and notifyChange do nothing until the
 * view and builder exist, and cancel needs the service and manager. Every update calls
 * startForeground again with the same NOTIFICATION_ID, which replaces the notification already
 * shown.
 */
package torvevio.algerianRap.mp3.free.Helpers.Notification;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

public class NotificationMusic extends NotificationSimple{

    private Context context = null;
    private Service service = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private RemoteViews notificationView   = null;
    private android.app.NotificationManager  notificationManager      = null;

    public NotificationMusic(){
        super();
    }

    public void notifySong(Context context, Service service, Files song) {
        // Only the first context and service are kept in the fields. Later calls still use their
        // own arguments inside this method, but notifyPaused, notifyChange and cancel keep using
        // the first ones.
        if(this.context == null) this.context = context;
        if(this.service == null) this.service = service;

        Intent notifyIntent = new Intent(context, Mp3Activity.class);
        // CLEAR_TOP brings back an existing Mp3Activity by removing the activities above it,
        // instead of stacking a new copy.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("CLOSE_ACTIVITY", false);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A fresh RemoteViews is made for each song, so the play button starts on the pause icon
        // whatever state the previous view showed.
        notificationView = new RemoteViews(context.getPackageName(), R.layout.notification);
        notificationView.setImageViewResource(R.id.artiste_avatar, R.mipmap.ic_launcher);

        notificationView.setImageViewResource(R.id.notification_button_play, R.drawable.ic_pause_circle_outline_white_36dp);
        notificationView.setImageViewResource(R.id.notification_button_skip, R.drawable.ic_skip_next_white_36dp);
        notificationView.setImageViewResource(R.id.notification_button_prev, R.drawable.ic_skip_previous_white_36dp);
        notificationView.setImageViewResource(R.id.notification_close      , R.drawable.ic_close_white_24dp);

        notificationView.setTextViewText(R.id.notification_text_title, song.getName());
        // song and its artiste_Full must be non-null. Their names are read here and again for the
        // ticker and content text.
        notificationView.setTextViewText(R.id.notification_text_artist, song.artiste_Full.getName());

        Intent buttonPlayIntent = new Intent(context, NotificationPlayButtonHandler.class);
        buttonPlayIntent.putExtra("action", "togglePause");
        // All four button intents use request code 0, but each targets a different receiver class,
        // so each gets a distinct PendingIntent. With flags 0 an existing one is reused as it is.
        // The receivers never read the action extra.
        PendingIntent buttonPlayPendingIntent = PendingIntent.getBroadcast(context, 0, buttonPlayIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_play, buttonPlayPendingIntent);

        Intent buttonSkipIntent = new Intent(context, NotificationSkipButtonHandler.class);
        buttonSkipIntent.putExtra("action", "skip");
        PendingIntent buttonSkipPendingIntent = PendingIntent.getBroadcast(context, 0, buttonSkipIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_skip, buttonSkipPendingIntent);

        Intent buttonPrevIntent = new Intent(context, NotificationPrevButtonHandler.class);
        buttonPrevIntent.putExtra("action", "prev");
        PendingIntent buttonPrevPendingIntent = PendingIntent.getBroadcast(context, 0, buttonPrevIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_button_prev, buttonPrevPendingIntent);

        Intent buttonCloseIntent = new Intent(context, NotificationCloseButtonHandler.class);
        buttonCloseIntent.putExtra("action", "close");
        PendingIntent buttonClosePendingIntent = PendingIntent.getBroadcast(context, 0, buttonCloseIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.notification_close, buttonClosePendingIntent);

        notificationBuilder = new NotificationCompat.Builder(context);
        // setOngoing keeps the user from swiping the notification away while the service is in the
        // foreground.
        notificationBuilder.setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher).setTicker("Start '" + song.getName() + "' from '" + song.artiste_Full.getName() + "'").setOngoing(true).setContentTitle(song.getName()).setContentText(song.artiste_Full.getName()).setCustomContentView(notificationView);

        Notification notification = notificationBuilder.build();
        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Picasso loads the cover in the background and re-posts the notification under
        // NOTIFICATION_ID when the image arrives. Until then, or when the cover is null or empty,
        // the launcher icon set earlier stays.
        if( (song.artiste_Full.getCover() != null) && (!song.artiste_Full.getCover().equals("")) )
            Picasso.with(context).load(song.artiste_Full.getCover()).into(notificationView, R.id.artiste_avatar, NOTIFICATION_ID, notification);

        // Promotes the service to the foreground and shows the notification in the same step.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public void notifyPaused(boolean isPaused) {
        Log.d("NotificationMusic", "notifyPaused");
        if ((notificationView != null) && (notificationBuilder != null)) {
            // For a paused player the button shows the play icon, and for a playing one it shows
            // the pause icon. The notifySong default matches notifyPaused(false).
            int id = isPaused ? R.drawable.ic_play_circle_outline_white_36dp : R.drawable.ic_pause_circle_outline_white_36dp;
            notificationView.setImageViewResource(R.id.notification_button_play, id);
            notificationBuilder.setCustomContentView(notificationView);
            service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    public void notifyChange(){

        // Reads the song from the static Mp3Activity.CURRENT_FILE, whose artiste_Full must be
        // non-null. Only the title and artist texts change, and the avatar keeps its last image.
        if((notificationView != null) && (notificationBuilder != null) && (Mp3Activity.CURRENT_FILE != null) ){
            notificationView.setTextViewText(R.id.notification_text_title, Mp3Activity.CURRENT_FILE.getName());
            notificationView.setTextViewText(R.id.notification_text_artist, Mp3Activity.CURRENT_FILE.artiste_Full.getName());

            notificationBuilder.setCustomContentView(notificationView);
            service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    public void cancel(){
        // stopForeground(true) already removes the foreground notification. The explicit cancel
        // also clears it by id through the manager kept from notifySong.
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void cancelAll(Context c){
        // Cancels every notification this app has posted, including the reminder posted by
        // NotificationManager's receiver.
        android.app.NotificationManager n = (android.app.NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        n.cancelAll();
    }

    public static class NotificationPlayButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Toggle play pause");
            // Toggles play and pause on the shared service.
            AquaPlayerController.musicService.togglePlayback();
        }
    }

    public static class NotificationSkipButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Play Next");
            if (AquaPlayerController.musicService != null) {
                // Advances the service's position, then starts playback of the song now selected.
                AquaPlayerController.musicService.next(true);
                AquaPlayerController.musicService.playSong();
            }
        }
    }

    public static class NotificationCloseButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Button Close");
            // Pauses before destroying and clearing the notification. Any exception, including
            // from a null service, ends the sequence silently at that step.
            try {
                AquaPlayerController.musicService.pausePlayer();
                AquaPlayerController.musicService.currentSong = null;
                AquaPlayerController.musicService.destroySelf();
                Log.i("PlayerFragment", "Start BROADCAST_SERVICE_CLOSE");
                AquaPlayerController.musicService.cancelNotification();
            } catch (Exception e) {}
        }
    }

    public static class NotificationPrevButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notification", "Play Prev");
            if (AquaPlayerController.musicService != null) {
                // Steps the service back one song, then plays it. The null check makes a tap after
                // the service has gone a no-op.
                AquaPlayerController.musicService.previous(true);
                AquaPlayerController.musicService.playSong();
            }
        }
    }
}
