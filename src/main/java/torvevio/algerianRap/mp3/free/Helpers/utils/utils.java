/*
 * Gathers the app's shared static helpers: database handlers, the in-memory download list, time
 * formatting, network checks and all ad handling. initHandlers must run first, since the download
 * and ad methods call the handlers it creates. GetAdsCodes fetches ad unit codes, upserts them
 * through the three ad handlers and then calls interstitial_AddInit. bannerAds, nativAds and
 * interstitialAds each rotate through the stored codes, marking one used per call and resetting
 * all of them once none remain. ShowInterstitial counts calls and shows the prepared interstitial
 * when its time rule or click rule passes.
 */
package torvevio.algerianRap.mp3.free.Helpers.utils;

import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.BannerAdHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.InterstitialAdHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.NativeAdHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.ArtisteHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.FilesHandler;
import torvevio.algerianRap.mp3.free.Data.Interfaces.MyApi;
import torvevio.algerianRap.mp3.free.Data.Modules.Apps;
import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Data.Modules.ads.AdsObject;
import torvevio.algerianRap.mp3.free.Data.Modules.ads.BannerAd;
import torvevio.algerianRap.mp3.free.Data.Modules.ads.NativeAd;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class utils {

    public static final String DATABASE_NAME = "testaquadatabase";
    public static final int DATABASE_VERSION = 3;

    public static String FinishAppIntent="com.chelate.me.finishApp";
    public static String FILE_INTENT_KEY="file_intent_key";
    /**
     * The file host's address, under which MyApi's lists and the downloads are asked for.
     */
    public static String FILE_HOST="https://www.dropbox.com/s/";

    //Handler
    public static ArtisteHandler artisteHandler;
    /**
     * Null until initHandlers runs; AquaPlayerController.initialize relies on the resulting
     * exception to know it must create the handlers.
     */
    public static FilesHandler filesHandler;

    //Lists
    public static List<Artiste> ARTISTES_LIST=new ArrayList<>();
    /**
     * Holds file ids; AddDownloadList keeps each id at most once.
     */
    public static List<Integer> DOWNLOAD_LIST=new ArrayList<>();
    /**
     * Replaced as a whole by GetOurApps when a reply with a body arrives.
     */
    public static List<Apps> APPS_LIST = new ArrayList<>();

    private static BannerAdHandler bannerAdHandler;
    private static InterstitialAdHandler interstitialAdHandler;
    private static NativeAdHandler nativeAdHandler;


    /**
     * Second fallback for the ad views, used only when no stored code is unused; an empty or null
     * value sends them to the ad unit id in the string resources.
     */
    private static String  bannerAd_CODE="", interstitialAd_CODE="", nativeAd_CODE="";

    //Interstitial Ad
    private static int Interstitial_Add_NBR_CLICK = 0;
    private static long Interstitial_Add_LAST_SEEN = System.currentTimeMillis();
    private static boolean isFirstDone = false;
    private static InterstitialAd mInterstitialAd = null;

    /**
     * Each handler is built from the given context; the download, ad and song-loading methods all
     * need these to exist.
     */
    public static void initHandlers(Context c){
        bannerAdHandler = new BannerAdHandler(c);
        interstitialAdHandler = new InterstitialAdHandler(c);
        nativeAdHandler = new NativeAdHandler(c);

        artisteHandler = new ArtisteHandler(c);
        filesHandler = new FilesHandler(c);
    }

    //================  DOWNLOAD  ===================
    public static boolean ExistInDownloadList(int id){
        boolean retour=false;
        Files files=filesHandler.sql_get(id);
        for(int i=0;i<DOWNLOAD_LIST.size(); i++){
            if (DOWNLOAD_LIST.get(i)==files.getId())
                retour=true;
        }
        return retour;
    }

    /**
     * Returns true only when the id was added; a duplicate leaves the list unchanged and returns
     * false.
     */
    public static boolean AddDownloadList(int id){
        boolean retour=false;
        Files files=filesHandler.sql_get(id);
        boolean canAdd=true;

        for(int i=0;i<DOWNLOAD_LIST.size(); i++){
            if (DOWNLOAD_LIST.get(i)==files.getId())
                canAdd=false;
        }

        if(canAdd) {
            DOWNLOAD_LIST.add(files.getId());
            retour=true;
        }
        return retour;
    }

    public static boolean RemoveDownloadList(int id){
        boolean retour=false;
        Files files=filesHandler.sql_get(id);

        for(int i=0;i<DOWNLOAD_LIST.size(); i++){
            if (DOWNLOAD_LIST.get(i)==files.getId()) {
                retour=true;
                // remove(int) removes by position here, not by value, and the loop stops at the
                // first match.
                DOWNLOAD_LIST.remove(i);
                break;
            }
        }
        return retour;
    }


    /**
     * Base64-decodes the constant into space-separated binary groups, turns them into text with
     * int2str and returns whether that text equals the running package name.
     */
    public static boolean protection(Context context) {
        String protection_code = "MDExMDAwMDEgMDExMDAxMTEgMDExMDEwMDAgMDExMDAwMDEgMDExMDExMTAgMDExMDEwMDEgMDAxMDExMTAgMDExMDAwMDEgMDExMDExMDAgMDExMDAxMTEgMDExMDAxMDEgMDExMTAwMTAgMDExMDEwMDEgMDExMDAwMDEgMDExMDExMTAgMDEwMTAwMTAgMDExMDAwMDEgMDExMTAwMDAgMDAxMDExMTAgMDExMDExMDEgMDExMTAwMDAgMDAxMTAwMTEgMDAxMDExMTAgMDExMDAxMTAgMDExMTAwMTAgMDExMDAxMDEgMDExMDAxMDE=";


        String p_name=context.getPackageName();
        String pro_code;
        byte[] valueDecoded = Base64.decode(protection_code, Base64.DEFAULT);
        String decoded = new String(valueDecoded);
        String packagename = int2str(decoded);
        pro_code = packagename;

        if (pro_code.equals(p_name)) {
            return true;
        } else return false;
    }

    /**
     * Each space-separated token is read as a base-2 number and appended as one char; for example
     * "01000001" gives 65, which is 'A'. An empty token makes parseInt throw
     * NumberFormatException.
     */
    private static String int2str(String in_v) {
        String[] binarys = in_v.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String binary : binarys) {
            int charCode = Integer.parseInt(binary, 2);
            sb.append((char) charCode);
        }
        return sb.toString();
    }

    /**
     * Seconds and minutes are always two digits, hours are unpadded and left out when zero. For
     * example 3725000 ms gives s=5, m=2, h=1 and returns "1:02:05", while 59000 ms returns
     * "00:59".
     */
    public static String getDuration(long mss){
        String str;
        String str2;

        long s = (mss / 1000) % 60;
        long m = (mss / (1000 * 60)) % 60;
        long h = mss / (60 * 60 * 1000);

        if (s < 10) str2="0"+s; else str2=s+"";

        if (m < 10) str = "0"+m; else str=m+"";
        if (h > 0) str=h+":"+str;

        return str+":"+str2;
    }

    /**
     * The base URL is FILE_HOST plus the app_code resource and a slash. The call is asynchronous,
     * and a failure is ignored, so APPS_LIST keeps its previous contents.
     */
    public static void GetOurApps(final Context context){
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(FILE_HOST + context.getString(R.string.app_code) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MyApi apps = retrofit.create(MyApi.class);
        Call<List<Apps>> connection= apps.getMyApps();

        connection.enqueue(new Callback<List<Apps>>() {
            @Override
            public void onResponse(Call<List<Apps>> call, Response<List<Apps>> response) {
                // A reply that isn't a success has no body, and changes nothing. On success the
                // whole list is replaced, not merged.
                if (response.body() == null) return;
                Log.d("ourApps","nombre des app : " + response.body().size());
                APPS_LIST = response.body();
            }

            @Override
            public void onFailure(Call<List<Apps>> call, Throwable t) {

            }
        });
    }

    /**
     * Uses the add_code resource in the base URL. Whether the call succeeds or fails,
     * interstitial_AddInit runs afterwards, so the interstitial is built from stored or resource
     * codes even when no reply arrives.
     */
    public static void GetAdsCodes(final Context context){

        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(FILE_HOST + context.getString(R.string.add_code) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MyApi admobCodes = retrofit.create(MyApi.class);
        Call<ResponseBody> connection= admobCodes.getAdsConfig();

        connection.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that isn't a success has no body, and is a failure too.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    String JsonData = response.body().string();
                    // The reply must be a JSON array; only its first element is read as the ad
                    // configuration.
                    JSONObject jsonObject = new JSONArray(JsonData).getJSONObject(0);
                    Log.d("AdsJson","Response = " + JsonData);

                    Gson gson  = new Gson();
                    AdsObject adsObject = gson.fromJson(jsonObject.toString(), AdsObject.class);

                    // Each ad is added when its id is new and updated otherwise; rows whose ids
                    // are absent from the reply are kept.
                    for (int x =0; x < adsObject.getBannerAd().size(); x++){
                        if (!bannerAdHandler.sql_is_exist(adsObject.getBannerAd().get(x).getId()))
                            bannerAdHandler.sql_add(adsObject.getBannerAd().get(x));
                        else bannerAdHandler.sql_update(adsObject.getBannerAd().get(x));
                    }
                    for (int x =0; x < adsObject.getInterstitialAd().size(); x++){
                        if (!interstitialAdHandler.sql_is_exist(adsObject.getInterstitialAd().get(x).getId()))
                            interstitialAdHandler.sql_add(adsObject.getInterstitialAd().get(x));
                        else interstitialAdHandler.sql_update(adsObject.getInterstitialAd().get(x));
                    }
                    for (int x =0; x < adsObject.getNativeAd().size(); x++){
                        if (!nativeAdHandler.sql_is_exist(adsObject.getNativeAd().get(x).getId()))
                            nativeAdHandler.sql_add(adsObject.getNativeAd().get(x));
                        else nativeAdHandler.sql_update(adsObject.getNativeAd().get(x));
                    }


                    interstitial_AddInit(context);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("AdsJson","Error Load Ads Json : ",t);
                interstitial_AddInit(context);
            }
        });
    }

    /**
     * The given view must be a RelativeLayout, or the cast throws. The chosen code comes from the
     * rotation below, then bannerAd_CODE, then the banner_ad_unit_id resource, and the ad starts
     * loading before the view is returned.
     */
    public static AdView bannerAds(final Context context,final View view){
        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        long count = bannerAdHandler.sql_getAll_unUsed(0).size();
        // sql_getAll_unUsed(0) yields the rows still available; when it is empty, every row from
        // sql_getAll_unUsed(1) is reset, so with three stored codes the fourth call starts the
        // cycle again.
        if ( count <= 0 ){
            Log.d("AdsJson", "all banner are used re initialisation");
            List<BannerAd> list = bannerAdHandler.sql_getAll_unUsed(1);
            try {
                for (BannerAd bannerAd : list ){
                    bannerAd.isUsed = false;
                    bannerAdHandler.sql_update(bannerAd);
                }
            }catch (Exception e){}
        }

        if (bannerAdHandler.sql_getAll_unUsed(0).size() > 0 ){
            BannerAd bannerAd = bannerAdHandler.sql_getAll_unUsed(0).get(0);
            Log.d("AdsJson","Load Banner from ID : " + bannerAd.getId());
            mAdView.setAdUnitId(bannerAd.getCode());
            // Marking the chosen row used makes the next call pick the next available row.
            bannerAd.isUsed = true;
            bannerAdHandler.sql_update(bannerAd);
        }else if (bannerAd_CODE == null ||bannerAd_CODE.equals("") ){
            mAdView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        }else {
            mAdView.setAdUnitId(bannerAd_CODE);
        }

        ((RelativeLayout) view).addView(mAdView);
        mAdView.loadAd(adRequest());

        return mAdView;
    }

    /**
     * Same rotation as bannerAds, for a full-width native ad 132 dp high; the view must be a
     * LinearLayout.
     */
    public static NativeExpressAdView nativAds(final Context context, final View view){

        NativeExpressAdView  native_adView = new NativeExpressAdView(context);
        native_adView.setAdSize(new AdSize(AdSize.FULL_WIDTH,132));

        long count = nativeAdHandler.sql_getAll_unUsed(0).size();
        if ( count <= 0 ){
            Log.d("AdsJson", "all Native are used re initialisation");
            List<NativeAd> list = nativeAdHandler.sql_getAll_unUsed(1);
            try {
                for (NativeAd nativeAd : list ){
                    nativeAd.isUsed = false;
                    nativeAdHandler.sql_update(nativeAd);
                }
            }catch (Exception e){}
        }

        if (nativeAdHandler.sql_getAll_unUsed(0).size() > 0 ){
            NativeAd nativeAd = nativeAdHandler.sql_getAll_unUsed(0).get(0);
            Log.d("AdsJson","Load native from ID : " + nativeAd.getId());
            native_adView.setAdUnitId(nativeAd.getCode());
            try {
                nativeAd.isUsed = true;
                nativeAdHandler.sql_update(nativeAd);
            }catch (Exception e){
                // If the update throws, only the in-memory object is marked used, so the same code
                // can be picked again on the next call.
                nativeAd.isUsed = true;
            }
        }else if (nativeAd_CODE == null || nativeAd_CODE.equals("") ){
            native_adView.setAdUnitId(context.getString(R.string.native_ad_unit_id));
        }else {
            native_adView.setAdUnitId(nativeAd_CODE);
        }

        ((LinearLayout) view).addView(native_adView);
        native_adView.loadAd(adRequest());
        return native_adView;
    }

    /**
     * Same rotation for interstitials. The returned ad is not loaded yet; interstitial_AddInit
     * loads it.
     */
    private static InterstitialAd interstitialAds(Context context){
        InterstitialAd interstitialAd = new InterstitialAd(context);

        long count = interstitialAdHandler.sql_getAll_unUsed(0).size();
        if ( count <= 0 ){
            Log.d("AdsJson", "all interstitial are used re initialisation");
            List<torvevio.algerianRap.mp3.free.Data.Modules.ads.InterstitialAd> list = interstitialAdHandler.sql_getAll_unUsed(1);
            try {
                for (torvevio.algerianRap.mp3.free.Data.Modules.ads.InterstitialAd interstitialAd1 : list ){
                    interstitialAd1.isUsed = false;
                    interstitialAdHandler.sql_update(interstitialAd1);
                }
            }catch (Exception e){}
        }

        if ( interstitialAdHandler.sql_getAll_unUsed(0).size() > 0 ){
            torvevio.algerianRap.mp3.free.Data.Modules.ads.InterstitialAd interstitialAd1 = interstitialAdHandler.sql_getAll_unUsed(0).get(0);
            Log.d("AdsJson","Load interstitial from ID : " + interstitialAd1.getId());
            interstitialAd.setAdUnitId(interstitialAd1.getCode());
            interstitialAd1.isUsed = true;
            interstitialAdHandler.sql_update(interstitialAd1);
        }else if (nativeAd_CODE.equals("") || interstitialAd_CODE == null ){
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        }else {
            interstitialAd.setAdUnitId(interstitialAd_CODE);
        }

        return interstitialAd;
    }

    /**
     * Every banner, native and interstitial load uses this request, which marks the emulator as a
     * test device.
     */
    private static AdRequest adRequest(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        return  adRequest;
    }

    public static boolean isInternetAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return (info != null && info.isConnected());
    }

    /**
     * Binding completes asynchronously, so musicService can still be null right after
     * startMusicService; the second check then falls back to the instance MusicService keeps in a
     * static field.
     */
    public static void reInitMusicService(Context context){
        if (AquaPlayerController.musicService ==null){
            AquaPlayerController.initialize(context);
            AquaPlayerController.startMusicService(context);
        }
        if (AquaPlayerController.musicService ==null)
            if (MusicService.instanceMusicService != null) {
                AquaPlayerController.musicService = MusicService.instanceMusicService;
            }
    }

    public static void ShowInterstitial(Context context){
        // Every call counts as a click, whether or not an ad ends up shown.
        Interstitial_Add_NBR_CLICK += 1;

        boolean show = false;

        int time = context.getResources().getInteger(R.integer.number_minutes_to_show_next_ads);
        int min  = context.getResources().getInteger(R.integer.number_clicks_to_show_next_ads_min);
        int max  = context.getResources().getInteger(R.integer.number_clicks_to_show_next_ads_max);

        // An ad is due when more than the configured minutes have passed and over 3 clicks were
        // counted, when clicks reach a random threshold in [min, max), or when none has been shown
        // yet. With min=3 and max=6 the threshold is 3, 4 or 5.
        if (Interstitial_Add_LAST_SEEN + ( time  * 60 * 1000) < System.currentTimeMillis() && Interstitial_Add_NBR_CLICK > 3 ){
            show = true;
        }else if (Interstitial_Add_NBR_CLICK >= randomBetween(min ,max )){
            show = true;
        }else if (!isFirstDone){
            show = true;
        }

        try {
            // Showing also needs a network and a loaded ad; otherwise the counter keeps growing,
            // so a later call is likely to qualify.
            if (show && utils.isInternetAvailable(context)){
                //show interstitial ad if loaded
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                    Interstitial_Add_LAST_SEEN = System.currentTimeMillis();
                    Interstitial_Add_NBR_CLICK = 0;
                    isFirstDone = true;
                }
            }
        }catch (Exception e){
            if (isInternetAvailable(context))   GetAdsCodes(context);
        }
    }

    /**
     * Builds the next interstitial from the rotation and loads it. Closing a shown ad rebuilds and
     * reloads, so each close swaps in an ad with the next stored code.
     */
    private static void interstitial_AddInit(final Context context){
        mInterstitialAd = interstitialAds(context);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial_AddInit(context);
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private static void requestNewInterstitial() {
        // Loads whichever ad mInterstitialAd holds at the time of the call.
        mInterstitialAd.loadAd(adRequest());
    }

    /**
     * Returns a value in [Low, High); for Low=3 and High=6, nextInt(3) gives 0 to 2, so the result
     * is 3 to 5. High must be greater than Low, since nextInt needs a positive bound.
     */
    private static int randomBetween(int Low, int High){
        Random r = new Random();
        return r.nextInt(High-Low) + Low;
    }

}
