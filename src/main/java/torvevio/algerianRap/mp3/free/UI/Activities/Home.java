/*
 * Main activity. On creation it registers a receiver that closes the screen, reinitialises the
 * music service, and schedules a reminder notification that opens SplashActivity. It then loads
 * the stored artistes into utils.ARTISTES_LIST and shows them through Category_Adapter. Adapters
 * and fragments talk back through sendMessage and sendFav. A tapped artiste's position opens a
 * Files_Fragment, tagged "files", over the list. refreshFiles later finds that fragment by the
 * same tag so it can redraw its songs.
 */
package torvevio.algerianRap.mp3.free.UI.Activities;

import torvevio.algerianRap.mp3.free.Data.Interfaces.CommunicationInterface;
import torvevio.algerianRap.mp3.free.Data.Interfaces.Fav_Interfaces;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationManager;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Adapters.Category_Adapter;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Main screen: the stored artistes; a tap shows that artiste's songs over the list.
 */
public class Home extends AppCompatActivity implements CommunicationInterface, Fav_Interfaces {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The receiver is registered here and unregistered in onDestroy, so both follow the
        // activity's lifetime. It is a global registration, so a sendBroadcast from the
        // application context reaches it.
        registerReceiver(FinishApp, new IntentFilter(utils.FinishAppIntent));
        utils.reInitMusicService(this);
        // The delay resource is in minutes and is multiplied by 60,000 to get milliseconds.
        // Example: a value of 30 gives 1,800,000 ms.
        NotificationManager.scheduleNotificationMessage(this, NotificationManager.getNotificationForActivity(this, SplashActivity.class, getString(R.string.simple_notification_title), getString(R.string.simple_notification_content)), 1000 * 60 * getResources().getInteger(R.integer.simple_notification_show_after));

        // The artiste list is read only here, so artistes added to the database later appear only
        // after the activity is created again.
        utils.ARTISTES_LIST = utils.artisteHandler.sql_getAll();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Category_Adapter(this, utils.ARTISTES_LIST));

        findViewById(R.id.our_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home.this, OurApps.class));
            }
        });
        findViewById(R.id.privacy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home.this, PrivacyActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(FinishApp);
    }

    /**
     * "CloseApp" closes the screen, the player's messages refresh the shown songs, and any other
     * message is the position of the tapped artiste.
     */
    @Override
    public void sendMessage(String msg) {
        if (msg.equals("CloseApp")) {
            finish();
        } else if (msg.equals(getString(R.string._prev)) || msg.equals(getString(R.string._next))
                || msg.equals(getString(R.string._end)) || msg.equals(getString(R.string._close))) {
            // These four cases compare the message against string resources, so they stay correct
            // only while the sender uses the same resources.
            refreshFiles();
        } else {
            Bundle bundle = new Bundle();
            // A message that matches nothing above must be a number. Any other text makes parseInt
            // throw a NumberFormatException.
            bundle.putInt(utils.FILE_INTENT_KEY, Integer.parseInt(msg));
            Fragment files_fragment = new Files_Fragment();
            files_fragment.setArguments(bundle);
            // Because the fragment is added to the back stack, Back removes it and shows the
            // artiste list again. Its tag "files" is how refreshFiles and the tests find it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, files_fragment, "files")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void sendFav(Files file) {
        // A favourite change, wherever it was made, redraws the open songs list so its hearts
        // match the stored state.
        refreshFiles();
    }

    private void refreshFiles() {
        // The lookup returns null when no artiste's songs are open. The isAdded check also skips a
        // fragment that is no longer attached.
        Files_Fragment files_fragment = (Files_Fragment) getSupportFragmentManager().findFragmentByTag("files");
        if (files_fragment != null && files_fragment.isAdded())
            files_fragment.sendMessage("FROM_HOME");
    }

    /**
     * Kept as a field so that onDestroy unregisters the very object onCreate registered.
     */
    private final BroadcastReceiver FinishApp = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    };
}
