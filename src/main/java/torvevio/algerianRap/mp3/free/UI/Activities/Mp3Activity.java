/*
 * Shows the player screen for one audio file. It points the music service at the file id passed in
 * the intent, then draws the cover, title, favourite and download state from the static
 * CURRENT_FILE and wires the download, share, set-as and like buttons. initFav reads the views
 * that initView finds, so onCreate runs initView, initService, buttonClicks and initFav in that
 * order. initFav runs again when the player reports previous or next, and when a download
 * completes, so the screen follows whatever CURRENT_FILE holds at that moment. Downloads go to
 * DownloadService when it is idle and to a waiting list when it is busy.
 */
package torvevio.algerianRap.mp3.free.UI.Activities;

import torvevio.algerianRap.mp3.free.Data.Interfaces.CommunicationInterface;
import torvevio.algerianRap.mp3.free.Data.Interfaces.Fav_Interfaces;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.SetAs;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Fragments.Player_Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

/**
 * Implements Fav_Interfaces through sendFav and CommunicationInterface through sendMessage. Both
 * callbacks only redraw part of the screen or close it.
 */
public class Mp3Activity extends AppCompatActivity implements Fav_Interfaces, CommunicationInterface {

    /**
     * Shared static state: the file this screen shows. It is reloaded from the database when a
     * download completes and by the set-as and download error paths.
     */
    public static Files CURRENT_FILE = null;
    Toolbar toolbar;
    /**
     * Read from the CLOSE_ACTIVITY extra, which defaults to true when missing. When true, onCreate
     * finishes the activity right after setting it up.
     */
    private boolean closeActivity = true;
    TextView mp3Title;
    ImageView imageCover;
    ImageView imageLogo;
    FloatingActionButton LikeButton, downloadButton,shareButton,setAsdButton;
    /**
     * Id of the file to play, read in initService from the intent under utils.FILE_INTENT_KEY. It
     * is -1 when the extra is missing.
     */
    int FILE_ID;
    NativeExpressAdView native_adView;
    /**
     * Both the storage and the write-settings requests share this code. onRequestPermissionsResult
     * tells them apart by the permission name.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    ProgressBar progressBar2;
    /**
     * Listens only for DownloadService.MESSAGE_COMPLETE. It gives the download button its finished
     * look, reloads CURRENT_FILE from the database so its flags match the stored row, and then
     * lets initFav redraw the whole screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(DownloadService.MESSAGE_COMPLETE)){
                Log.d("DownloadComplete", "Download Complete in Activity");
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setColorFilter(-13972907);
                downloadButton.setColorNormalResId(R.color.down_normal);
                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                // Needs a non-null CURRENT_FILE, because its id selects the row to reload.
                CURRENT_FILE = utils.filesHandler.sql_get(CURRENT_FILE.getId());
                initFav();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        closeActivity = getIntent().getBooleanExtra("CLOSE_ACTIVITY",true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registered with the context rather than LocalBroadcastManager, and paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(FinishApp,new IntentFilter(utils.FinishAppIntent));
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getBaseContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.MESSAGE_COMPLETE);
        // The download-complete receiver goes through LocalBroadcastManager and is unregistered
        // in onDestroy.
        bManager.registerReceiver(broadcastReceiver, intentFilter);
        initView();
        initService();
        buttonClicks();
        initFav();
        // finish() does not stop the rest of onCreate, so start_Ads still runs even when the
        // activity is closing.
        if(closeActivity){
            finish();
        }
        start_Ads();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(FinishApp);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
    }
    /**
     * Redraws the screen from CURRENT_FILE. It sets the favourite icon and the cover, then the
     * download button look and listener, then the share and set-as listeners, and finally the
     * title. Each call replaces the listeners set by the previous call.
     */
    private void initFav(){
        // If CURRENT_FILE or the button is null, the exception is swallowed and the icon keeps its
        // old image.
        try {
            if (CURRENT_FILE.isFav) {
                LikeButton.setImageResource(R.drawable.ic_favorite_white_24dp);

            } else {
                LikeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            }
        }catch (Exception e){
        }
            try{
                if(CURRENT_FILE.artiste_Full != null) {
                    // A null or empty cover URL shows no_image. Picasso also shows no_image as the
                    // placeholder while loading and when the load fails.
                    if (CURRENT_FILE.artiste_Full.getCover() != null&& !CURRENT_FILE.artiste_Full.getCover().equals("")) {
                        Picasso.with(getBaseContext()
                        ).load(CURRENT_FILE.artiste_Full.getCover()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imageCover);
                    }else {
                        imageCover.setImageResource(R.drawable.no_image);
                    }
                }else{
                    imageCover.setImageResource(R.drawable.no_image);
                }


            }catch (Exception e){

            }

            //////////////protection
        if (!utils.protection(getBaseContext())) throw new RuntimeException();
            /////////////////////////
            if(CURRENT_FILE.download_in_progress || utils.ExistInDownloadList(CURRENT_FILE.getId()) ){
                // A file that is already downloading or queued gets the done icon, which the
                // branches below keep.
                downloadButton.setColorFilter(-1908139);
                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
            }
            // A local file gets the done icon and colour, and no new click listener is set in this
            // branch.
            if (CURRENT_FILE.isLocal) {//when downloded before
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setColorFilter(-13972907);
                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
            } else {
                // The remote case starts from the download look. The check below then switches
                // back to the done icon and the selected colour for a file that is downloading or
                // waiting in the list.
                downloadButton.setColorFilter(-4605768);
                downloadButton.setImageResource(R.drawable.ic_file_download_white_24dp);
                downloadButton.setColorNormalResId(R.color.down_normal);
                // A file that is still downloading or queued keeps the done icon and the selected
                // color, yet its click listener is still attached.
                if (CURRENT_FILE.download_in_progress || utils.ExistInDownloadList(CURRENT_FILE.getId())) {//if your downlod
                    downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                    downloadButton.setColorNormalResId(R.color.withe_selected);
                }
                // Checks the network first, then the storage permission. If the permission is
                // missing, it is requested instead, and onRequestPermissionsResult starts the
                // download once the user grants it.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (utils.isInternetAvailable(getBaseContext())) {
                            Toast.makeText(getBaseContext(), R.string.file_selected_to_download, Toast.LENGTH_SHORT).show();
                            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                                downloadButton.setColorNormalResId(R.color.withe_selected);
                                startDownload();
                            }else {
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        } else {//internet not available
                            Toast.makeText(getBaseContext(),"لا يوجد لديك إتصال بالأنترنت",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Shares a fixed app message, not the current file.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setShareIntent();
                }
            });//OnListener of share buttonClicks
            setAsdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(CURRENT_FILE.isLocal){
                            // From API 23 on, write-settings access is granted on the system
                            // settings screen, not in a runtime dialog. The user is sent there and
                            // has to tap set-as again after coming back.
                            if (Build.VERSION.SDK_INT >= 23) {//if the Version >= 23
                                if (Settings.System.canWrite(getBaseContext())) {
                                    setAsDialog();
                                } else {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {//if the Version < 23
                                // Below API 23 the normal permission check and request path is
                                // used. A grant then opens the dialog from
                                // onRequestPermissionsResult.
                                if (checkPermission(Manifest.permission.WRITE_SETTINGS)) {
                                    setAsDialog();
                                } else {
                                    requestPermission(Manifest.permission.WRITE_SETTINGS);
                                }
                            }
                        }else {
                            Toast.makeText(getBaseContext(),R.string.you_need_download_file,Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(getBaseContext(),"إنتطر قليلا ريثما يتم تحميل الملف",Toast.LENGTH_SHORT).show();
                        // Falls back to the song the music service is playing, reloaded from the
                        // database by its id.
                        CURRENT_FILE = utils.filesHandler.sql_get(AquaPlayerController.musicService.currentSong.getId());
                    }
                }
            });//setAsDialog

        // This line is outside any try, so CURRENT_FILE must be non-null whenever initFav runs.
        mp3Title.setText(CURRENT_FILE.getName());
    }
    /**
     * Starts or queues a download of CURRENT_FILE. Any exception, such as no row for that id,
     * shows a wait message and resets CURRENT_FILE to the service's current song.
     */
    private void startDownload(){
        try {
            Files current_download = utils.filesHandler.sql_get(CURRENT_FILE.getId());
            // Only one download runs through the service at a time. When the service is idle it is
            // started with file_id; otherwise the id is added to the download list.
            if (!DownloadService.inProgress()) {
                Intent startDownload = new Intent(getBaseContext(), DownloadService.class);
                startDownload.putExtra("file_id", current_download.getId());
                getBaseContext().startService(startDownload);
            } else {
                utils.AddDownloadList(current_download.getId());
            }
          }catch (Exception e){
                    //if current_download null pointer exeption problem
                    Toast.makeText(getBaseContext(),"إنتطر قليلا ريثما يتم تحميل الملف",Toast.LENGTH_SHORT).show();
            CURRENT_FILE = utils.filesHandler.sql_get(AquaPlayerController.musicService.currentSong.getId());

        }
        }
        /**
         * Offers four targets for CURRENT_FILE. Only the cancel button dismisses the dialog, so it
         * stays open after a target is chosen.
         */
        void setAsDialog(){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.set_as_dialog);
            dialog.setTitle(R.string.app_let_you);
            Button mobile_ringtone = dialog.findViewById(R.id.mobile_ringtone);
            Button message_ringtone = dialog.findViewById(R.id.message_ringtone);
            Button notification_ringtone = dialog.findViewById(R.id.notification_ringtone);
            Button alarm_ringtone = dialog.findViewById(R.id.alarm_ringtone);
            Button cancel = dialog.findViewById(R.id.cancel);
            mobile_ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetAs.setAsRingtone(getBaseContext(), CURRENT_FILE);
                    }
            });
            message_ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The message button calls the same notification setter as the notification
                // button.
                SetAs.setAsNOTIFICATION(getBaseContext(),CURRENT_FILE);
                }
            });
            notification_ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                SetAs.setAsNOTIFICATION(getBaseContext(),CURRENT_FILE);
                }
            });
            alarm_ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                SetAs.setAsALARM(getBaseContext(),CURRENT_FILE);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                dialog.dismiss();
                }
            });
            dialog.show();
        }


    /**
     * Recognises only the storage and write-settings permissions. Any other type leaves result at
     * 0, which equals PERMISSION_GRANTED, so the method reports it as granted.
     */
    private boolean checkPermission(String Type) {
        int result = 0;
        if (Type.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (Type.equals(Manifest.permission.WRITE_SETTINGS)) {
            result = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_SETTINGS);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String Type) {
        ActivityCompat.requestPermissions(this, new String[]{Type}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which Android gives when the request is
                // interrupted, is treated as a denial. Only the first permission in the result is
                // examined.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // perform action when allow permission success
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startDownload();

                    } else if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS) || permissions[0].equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
                        setAsDialog();

                    }
                } else {
                    Toast.makeText(getBaseContext(),R.string.permission_denied,Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    /**
     * Loads nowPlayingList into the music service and plays the file named by the intent. If the
     * service is still null after reInitMusicService, nothing happens.
     */
    private void initService() {
            utils.reInitMusicService(getBaseContext());
        if (AquaPlayerController.musicService != null) {
            AquaPlayerController.musicService.setList(AquaPlayerController.nowPlayingList);
            // Gives the service a current song, position 0, before the intent's file is searched
            // for.
            if (AquaPlayerController.musicService.currentSong == null) {
                AquaPlayerController.musicService.setSong(0);
            }
            //////////////protection
            if (!utils.protection(getBaseContext())) throw new RuntimeException();
            /////////////////////////
            FILE_ID = getIntent().getIntExtra(utils.FILE_INTENT_KEY, -1);
            // Linear search for FILE_ID. For example, with ids [5, 9, 12] and FILE_ID 9, the
            // search gives position 1. If the current song is 5, song 1 is set and played; if it
            // is already 9 and paused, playback resumes.
            if (AquaPlayerController.musicService.getList().size() > 0) {
                int position = -1;
                Files file = null;
                for (int i = 0; i < AquaPlayerController.musicService.getList().size(); i++) {
                    if (AquaPlayerController.musicService.getList().get(i).getId() == FILE_ID) {
                        position = i;
                        file = AquaPlayerController.musicService.getList().get(i);
                        Log.d("TestList", "Position : " + i + "   File_Name : " + file.getName());
                        break;
                    }
                }
                // An id missing from the list leaves playback as it was.
                if (position == -1) return;
                if (AquaPlayerController.musicService.currentSong == null || (file != null && file.getId() != AquaPlayerController.musicService.currentSong.getId())) {
                    AquaPlayerController.musicService.setSong(position);
                    AquaPlayerController.musicService.playSong();
                } else {
                    // The same song that is already playing keeps playing without a restart. It is
                    // only resumed if it was paused.
                    if (AquaPlayerController.musicService.isPaused()) {
                        AquaPlayerController.musicService.togglePlayback();
                    }

                }
            }

        }
    }
    /**
     * Finds the views used by initFav and the listeners, and attaches Player_Fragment under its
     * tag.
     */
    private void initView() {
        mp3Title=(TextView)findViewById(R.id.mp3Title);
        imageLogo= (ImageView)findViewById(R.id.imageLogo);
        imageCover= (ImageView)findViewById(R.id.imageCover);
        shareButton=(FloatingActionButton) findViewById(R.id.shareButton);
        LikeButton = (FloatingActionButton) findViewById(R.id.LikeButton);
        downloadButton = (FloatingActionButton) findViewById(R.id.downloadButton);
        setAsdButton = (FloatingActionButton) findViewById(R.id.setAsdButton);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        // Added on the first onCreate; a recreation after a configuration change restores it.
        if (getSupportFragmentManager().findFragmentByTag("player_inside_player") == null)
            getSupportFragmentManager().beginTransaction().add(R.id.player_fragment, new Player_Fragment(),
                    "player_inside_player").commit();
    }

    private void buttonClicks() {
        LikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the service to toggle the favourite. The icon changes later, through
                // sendFav or initFav.
                AquaPlayerController.musicService.favCurrentSong();
            }
        });
    }

    @Override
    public void sendFav(Files file) {
        if (file.isFav) {
            LikeButton.setImageResource(R.drawable.ic_favorite_white_24dp);

        } else {
            LikeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);

        }
    }

    @Override
    public void sendMessage(String action) {
        // Unknown actions are ignored. CLOSED closes the screen, and PREV and NEXT redraw it.
        switch (action) {
            case "PREV":
                notifPrev();
                Log.d("TestList", "Notif PREV");
                break;
            case "NEXT":
                notifNext();
                Log.d("TestList", "Notif Next");
                break;
            case "END":
                notifEnd();
                Log.d("TestList", "Notif END");
                break;
            case "CLOSED":
                finish();
                Log.d("TestList", "Notif FIN");
                break;
            default:
                break;
        }
    }
    public void notifNext() {
        initFav();
    }
    private void notifPrev() {
       initFav();

    }

    private void notifEnd() {
       // By the time END arrives the service has already moved on and set CURRENT_FILE to the
       // song it plays next, so it is kept.
    }

    /**
     * Closes this screen whenever utils.FinishAppIntent is broadcast.
     */
    private final BroadcastReceiver FinishApp = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    };

    private void start_Ads(){
        native_AdsInit();
    }

    private void native_AdsInit(){
        LinearLayout container = (LinearLayout)findViewById(R.id.adView_native);
        // With a connection, the container wraps the native ad from utils.nativAds. Without one,
        // it gets a size of 0 by 0, which hides it.
        if(utils.isInternetAvailable(getBaseContext())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            native_adView = utils.nativAds(getBaseContext(),container);
        }else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            container.setLayoutParams(params);
        }
    }
    public void setShareIntent(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,getString(R.string.share_app)));
    }
}
