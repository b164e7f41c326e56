/*
 * Splash screen that starts the ad SDKs, fetches the remote artiste list and syncs it into the
 * local tables through utils.artisteHandler and utils.filesHandler, then shows an interstitial and
 * opens Home. onCreate sets up shared state in utils and the ad object before getArtistes starts
 * the asynchronous request. The request callback either merges the list and repairs per-file state
 * or, on failure, only clears download flags. Both paths end in the private startActivity(int),
 * which waits the given delay, shows the ad and moves to Home once the ad is closed or fails to
 * show.
 */
package torvevio.algerianRap.mp3.free.UI.Activities;

import torvevio.algerianRap.mp3.free.Data.Interfaces.MyApi;
import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the request starts, and read later by the delayed runnable in
     * startActivity(int).
     */
    StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLovinSdk.initializeSdk(this);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // Turns off the SDK's own splash ad; this activity shows its ad itself once loading is
        // done.
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_splash);
        // Called before getArtistes, whose callbacks read utils.artisteHandler and
        // utils.filesHandler.
        utils.initHandlers(this);

        startAppAd = new StartAppAd(this);
        if (!utils.protection(getBaseContext()))
            throw new RuntimeException();


        getArtistes();

        utils.GetOurApps(getBaseContext());
        utils.GetAdsCodes(getBaseContext());


    }


    /**
     * Loads the artiste list, merges it into the local database, repairs per-file state, then
     * moves on to Home. On a failure (no network, no list or a list that can't be read) it still
     * repairs state and moves on.
     */
    public void getArtistes() {

        // Retrofit requires the base URL to end in a slash, hence the appended "/". No converter
        // is added, so the reply comes back as a raw ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(utils.FILE_HOST + getString(R.string.list_code) + "/")
                .build();

        MyApi retrofit_instance = retrofit.create(MyApi.class);

        Call<ResponseBody> connection = retrofit_instance.getArtistes();

        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, which is where the Handler in startActivity(int) is
        // created.
        connection.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A reply that isn't a success has no body, and is a failure too.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {

                    int i;
                    String JsonData = response.body().string();

                    // The body is parsed as a JSON array, and each element, files included, is
                    // turned into an Artiste by Gson.
                    JSONArray jsonArray = new JSONArray(JsonData);
                    Gson gson = new Gson();
                    for (i = 0; i < jsonArray.length(); i++) {

                        Artiste one_artiste = gson.fromJson(jsonArray.getJSONObject(i).toString(), Artiste.class);
                        // Insert-only merge: an artiste or file whose id is already stored is kept
                        // as is, so changes to existing entries are not written.
                        if (!utils.artisteHandler.sql_is_exist(one_artiste.getId()))
                            utils.artisteHandler.sql_add(one_artiste);

                        for (int j = 0; j < one_artiste.getFiles().size(); j++) {
                            if (!utils.filesHandler.sql_is_exist(one_artiste.getFiles().get(j).getId()))
                                utils.filesHandler.sql_add(one_artiste.getFiles().get(j));
                        }
                    }

                    // Repairs every stored file, not just the files in this reply.
                    List<Files> allMp3Files = utils.filesHandler.sql_getAll();
                    for (i = 0; i < allMp3Files.size(); i++) {

                        Files mFile = allMp3Files.get(i);
                        if (mFile.artiste_Full == null) {
                            // Links the file to its stored artiste by artiste id and saves the
                            // link, so later binds need not look it up.
                            mFile.artiste_Full = utils.artisteHandler.sql_get(mFile.getArtiste());
                            utils.filesHandler.sql_update(mFile);
                        }

                        if (mFile.isLocal) {

                            File download_file = new File(mFile.LocalPath);
                            // A file marked local whose file is gone from disk becomes a remote
                            // one again; mFile and allMp3Files.get(i) are the same object.
                            if (!download_file.exists()) {
                                allMp3Files.get(i).isLocal = false;
                                allMp3Files.get(i).download_in_progress = false;
                                allMp3Files.get(i).LocalPath = "";
                                utils.filesHandler.sql_update(mFile);
                            }

                        }

                        // With no download service running, no download can still be in progress,
                        // so the flag and progress are cleared.
                        if (DownloadService.instanceDownloadService == null) {
                            mFile.download_in_progress = false;
                            mFile.setProgress(0);
                            utils.filesHandler.sql_update(mFile);
                        }
                    }

                    // A 50 ms delay, so Home follows almost at once after a successful sync.
                    startActivity(50);

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // A read or parse error takes the same offline path as a network failure.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Offline path, also taken when the list can't be had or read: only the download
                // flags are reset, because artiste links and local files cannot be refreshed here.
                List<Files> allMp3Files = utils.filesHandler.sql_getAll();
                for (int i = 0; i < allMp3Files.size(); i++) {
                    allMp3Files.get(i).download_in_progress = false;
                    allMp3Files.get(i).setProgress(0);
                    utils.filesHandler.sql_update(allMp3Files.get(i));
                }
                // A 12000 ms delay, so the splash screen stays about 12 seconds on this path.
                startActivity(12000);
            }
        });
    }

    /**
     * Overloads the activity's startActivity by parameter type. The calls inside the listener pass
     * an Intent and so reach the framework's method.
     */
    private void startActivity(int time) {

        // Bound to the looper of the calling thread, which is the main thread here.
        Handler handler = new Handler();

        // After the given delay (at once after a sync, later when offline), Home is opened exactly
        // once, whether the ad is closed or never shown. Either way the splash screen finishes.
        final AdDisplayListener openHome = new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                startActivity(new Intent(SplashActivity.this, Home.class));
                finish();
            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {
                startActivity(new Intent(SplashActivity.this, Home.class));
                finish();
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after time milliseconds; the ad SDK then calls back into openHome.
                startAppAd.showAd(openHome);
            }
        }, time);

    }
}
