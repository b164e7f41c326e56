/*
 * Shows a list of tracks in a RecyclerView and handles row actions for downloading a track or
 * setting it as a ringtone. The list comes either from one artist or, when no artist is given,
 * from the music service's current list. onActivityCreated picks the source, stores it in
 * AquaPlayerController.nowPlayingList, builds the adapter and registers one broadcast receiver for
 * download and player events, which onDestroyView unregisters. A download first passes a
 * permission check, then either starts DownloadService or is queued on utils.DOWNLOAD_LIST.
 * onResume redraws the rows and shows an embedded player panel whenever the service has a current
 * song.
 */
package torvevio.algerianRap.mp3.free.UI.Fragments;

import torvevio.algerianRap.mp3.free.Data.DataBase.FilesHandler;
import torvevio.algerianRap.mp3.free.Data.Interfaces.CommunicationInterface;
import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.SetAs;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Adapters.Mp3_Adapter;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

/**
 * Receives row actions through the adapter's click callback and refresh requests from other
 * screens through sendMessage.
 */
@SuppressWarnings("ALL")
public class Files_Fragment extends Fragment implements Mp3_Adapter.DownLoadClickListener,
        CommunicationInterface {
    /**
     * Both permission requests share this code, so onRequestPermissionsResult tells them apart by
     * permissions[0] rather than by request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayout player_fragment;
    private RecyclerView recyclerView;
    private Mp3_Adapter mp3_adapter;
    /**
     * Database id of the file last acted on, or -1 before any click; it is stored before a
     * permission prompt so startDownload and setAsDialog can read it after the grant callback.
     */
    int selectedFileID = -1;
    /**
     * Index into utils.ARTISTES_LIST taken from the arguments, reused when a finished download
     * triggers a reload of that artist's files.
     */
    int ARTIST_POS;
    /**
     * Static, so every instance shares it; true when the list came from the music service rather
     * than from an artist.
     */
    public static boolean noTArtiste = false;
    AdView mAdView;
    int LastProgress = -1;
    private  static Files_Fragment instance= null;
    /**
     * One receiver serves both MusicService state broadcasts, which carry BROADCAST_EXTRA_STATE,
     * and DownloadService actions; the state switch and the action checks both run for each
     * intent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String mssg = intent.getStringExtra(MusicService.BROADCAST_EXTRA_STATE);

            // Download broadcasts carry no state extra, so for them mssg is null and the switch is
            // skipped.
            if (mssg != null) {
                switch (mssg) {
                    //user set as fav a playing song
                    case MusicService.BROADCAST_ORDER_FAV:
                        // Each row whose id equals the playing song's id triggers a full redraw,
                        // so the favourite mark shown on that row is refreshed.
                        for (int i = 0; i < mp3_adapter.getFilesList().size(); i++) {
                            if (mp3_adapter.getFilesList().get(i).getId() == AquaPlayerController.musicService.currentSong.getId()) {
                                if (noTArtiste) {
                                    mp3_adapter.notifyDataSetChanged();
                                } else {
                                    mp3_adapter.notifyDataSetChanged();
                                }
                            }

                        }
                        break;
                    case MusicService.BROADCAST_EXTRA_SKIP_NEXT:
                        mp3_adapter.notifyDataSetChanged();
                        break;
                    case MusicService.BROADCAST_EXTRA_SKIP_PREVIOUS:
                        mp3_adapter.notifyDataSetChanged();
                        break;
                    // the foreground service stopped
                    case MusicService.BROADCAST_SERVICE_CLOSE:
                        // Calling onResume directly redraws the list and re-checks the service, so
                        // the embedded player panel is hidden when there is no current song.
                        onResume();
                        break;
                }
            }
            // MusicService broadcasts arrive with BROADCAST_ACTION, so this check and the next one
            // only match DownloadService intents.
            if (intent.getAction().equals(DownloadService.MESSAGE_PROGRESS)) {
                // Download is in progress
                Log.d("DownloadComplete", "Download Progress");

                // download progress
                intent.getIntExtra("download", -1);

            }
            // On a finished download the list is reloaded from the database for the artist at
            // ARTIST_POS, so rows show the new local state rather than the stale objects held by
            // the adapter. The playing-list mode has no artist, and keeps its list.
            if (intent.getAction().equals(DownloadService.MESSAGE_COMPLETE)) {

                Log.d("DownloadComplete", "Download Complete");
                if (!noTArtiste) {
                    Artiste artiste = utils.ARTISTES_LIST.get(ARTIST_POS);
                    AquaPlayerController.nowPlayingList = utils.filesHandler.sql_getAll(FilesHandler.KEY_ARTISTE, artiste.getId());
                    mp3_adapter.setList(AquaPlayerController.nowPlayingList);
                }
                mp3_adapter.notifyDataSetChanged();
            }
        }
    };
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        instance = this;
        recyclerView = view.findViewById(R.id.recycler_view);
        player_fragment = view.findViewById(R.id.player_fragment);

        // The banner is loaded only when a connection exists; otherwise mAdView stays null.
        if (utils.isInternetAvailable(getContext()))
            banner_AdsInit(view);
        return view;
    }

    private void banner_AdsInit(View view) {
        View adContainer = view.findViewById(R.id.adMobView);
        mAdView = utils.bannerAds(getContext(), adContainer);
    }


    /**
     * The same receiver is registered three times with separate filters; each filter is a separate
     * registration, so unregistering the receiver once, in onDestroyView, removes all of them.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter intentFilterComplete = new IntentFilter();
        intentFilterComplete.addAction(DownloadService.MESSAGE_COMPLETE);
        bManager.registerReceiver(broadcastReceiver, intentFilterComplete);

        //------register from MusicSeerves
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(broadcastReceiver, new IntentFilter(MusicService.BROADCAST_ACTION));


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = this;
        try {

            // If the arguments are null, or the index is outside ARTISTES_LIST, the exception
            // sends control to the fallback. A missing key makes getInt return 0, which selects
            // the first artist.
            ARTIST_POS = getArguments().getInt(utils.FILE_INTENT_KEY);
            Artiste artiste = utils.ARTISTES_LIST.get(ARTIST_POS);
            AquaPlayerController.nowPlayingList = utils.filesHandler.sql_getAll(FilesHandler.KEY_ARTISTE, artiste.getId());
            noTArtiste = false;
        } catch (Exception e) {
            // no artist given: fall back to the service's playing list
            try {
                // If musicService is null, this throws, and the hosting activity is finished.
                AquaPlayerController.nowPlayingList = AquaPlayerController.musicService.getList();
                noTArtiste = true;
            } catch (Exception ee) {
                getActivity().finish();
            }
        }
        // list'S Adapter
        mp3_adapter = new Mp3_Adapter(getActivity(), AquaPlayerController.nowPlayingList, this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mp3_adapter);

        // The receiver is registered only after the adapter exists, because every branch of
        // onReceive uses mp3_adapter.
        registerReceiver();
    }

    @Override
    public void onDestroyView() {
        // A single unregister call removes all three registrations made in registerReceiver. It
        // runs before super so the receiver stops before the views go away.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw first so the playing-row state matches the service, for instance after returning
        // from another screen.
        mp3_adapter.notifyDataSetChanged();
        //service is Working
        if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.currentSong != null) {

            // Only a position of 0 or more is scrolled to; a negative value leaves the list where
            // it is.
            int filePosition = mp3_adapter.getPlayedFilePosition();
            if (filePosition > -1)
                recyclerView.getLayoutManager().scrollToPosition(filePosition);

            player_fragment.setVisibility(View.VISIBLE);
            // replace swaps in a fresh Player_Fragment on each resume instead of stacking a new
            // one every time.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_fragment, new Player_Fragment(), "player_inside_player")
                    .commit();
        } else {
            player_fragment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(int eventCode, int id) {
        // The adapter passes a database id, not a list index, which is why DownloadClick and
        // Set_As_Click hand it to sql_get.
        if (eventCode == Mp3_Adapter.DOWNLOAD_TYPE)
            DownloadClick(id);
        else if (eventCode == Mp3_Adapter.SET_AS_TYPE)
            Set_As_Click(id);
    }


     void setAsDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.set_as_dialog);
        dialog.setTitle(R.string.app_let_you);
         Button mobile_ringtone = dialog.findViewById(R.id.mobile_ringtone);
         Button message_ringtone = dialog.findViewById(R.id.message_ringtone);
         Button notification_ringtone = dialog.findViewById(R.id.notification_ringtone);
         Button alarm_ringtone = dialog.findViewById(R.id.alarm_ringtone);
         Button cancel = dialog.findViewById(R.id.cancel);
        // The record is read once when the dialog opens, and every button acts on that same Files
        // object.
        final Files files = utils.filesHandler.sql_get(selectedFileID);
        mobile_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsRingtone(getContext(), files);
            }
        });
        message_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsNOTIFICATION(getContext(), files);
            }
        });
        notification_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsNOTIFICATION(getContext(), files);
            }
        });
        alarm_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAs.setAsALARM(getContext(), files);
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

     void Set_As_Click(int position) {
        selectedFileID = position;
        // From API 23 on, WRITE_SETTINGS is granted on the system settings screen rather than
        // through requestPermissions. canWrite checks that grant; otherwise the user is sent there
        // and must tap the row again after coming back.
        if (Build.VERSION.SDK_INT >= 23) {

            if (Settings.System.canWrite(getContext())) {
                setAsDialog();
            } else {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);
            }
            // below API 23 use runtime permissions to ask user for write setting permission
        } else if (checkPermission(Manifest.permission.WRITE_SETTINGS)) {
            setAsDialog();
        } else {
            requestPermission(Manifest.permission.WRITE_SETTINGS);
        }
    }

     void DownloadClick(int position) {
        // put download_in process
        // send file to service to download it

        Files files = utils.filesHandler.sql_get(position);
        Log.d("CLICKED_DOWNLOAD", "Clicked File id : " + files.getId() + " is Locale : " + files.isLocal);
        // A file that is already local does nothing.
        if (!files.isLocal) {
            // The in-progress flag and a progress of 0 are stored before the permission check. A
            // failed update is swallowed, so the toast and the permission flow still go ahead.
            try {
                files.download_in_progress = true;
                files.setProgress(0);
                utils.filesHandler.sql_update(files);
            } catch (Exception e) {
            }
            Toast.makeText(getContext(), R.string.file_selected_to_download, Toast.LENGTH_SHORT).show();
            selectedFileID = position;
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startDownload();
            } else {
                // Permission to write the storage is missing, request it
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private void startDownload() {
        // The file record is used only for the queued branch; its id equals selectedFileID because
        // it was loaded by that id.
        Files files = utils.filesHandler.sql_get(selectedFileID);
        //--- if there is no service is running
        if (!DownloadService.inProgress()) {
            // launch the service with the selected file
            Intent intent = new Intent(getContext(), DownloadService.class);
            // The service receives the database id under the "file_id" extra.
            intent.putExtra("file_id", selectedFileID);
            getContext().startService(intent);
        }
        //--- else add to a List of Download
        else {
            utils.DOWNLOAD_LIST.add(files.getId());
        }
    }

    /**
     * download Permission
     */
    private boolean checkPermission(String PERMISSION) {
        // For any permission other than these two, result stays 0, which equals
        // PERMISSION_GRANTED, so the method returns true.
        int result = 0;
        if (PERMISSION.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (PERMISSION.equals(Manifest.permission.WRITE_SETTINGS)) {
            result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS);
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String PERMISSION) {
        requestPermissions(new String[]{PERMISSION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // --- storage permission granted: download
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        startDownload();
                    else if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS)
                            || permissions[0].equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
                        // show set as Ringtone Dialog
                        setAsDialog();
                    }

                } else {
                    // After a denial, selectedFileID is kept, but nothing is retried until the
                    // user clicks again.
                    Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }


    }

    @Override
    public void sendMessage(String message) {
        // Only "FROM_HOME" triggers a redraw; any other message is ignored.
        switch (message) {
            case "FROM_HOME":
                mp3_adapter.notifyDataSetChanged();
                break;
        }
    }
}
