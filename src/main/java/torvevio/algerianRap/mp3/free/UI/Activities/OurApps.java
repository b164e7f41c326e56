/*
 * Hosts OurApps_Fragment and shows an AppLovin incentivized interstitial. onCreate starts the SDK
 * and preloads an ad, and the back key shows that ad when it is ready.
 */
package torvevio.algerianRap.mp3.free.UI.Activities;

import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Fragments.OurApps_Fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class OurApps extends AppCompatActivity {
    private AppLovinIncentivizedInterstitial myIncent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps2);
        //////////interstial advertisment
        AppLovinSdk.initializeSdk( this );
        myIncent = AppLovinIncentivizedInterstitial.create( this );
        // Preloads with no listener, so isAdReadyToDisplay tells later whether the ad arrived.
        myIncent.preload(null);
        //////////////////
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_our_apps2,new OurApps_Fragment(),"appsFrag").commit();
    }

    @Override
    public void onBackPressed() {
        playRewarded();
        // Runs right after the show call, whether or not an ad was ready.
        super.onBackPressed();
    }

    public void playRewarded(){
        if ( myIncent.isAdReadyToDisplay() ){
            myIncent.show(this, null,null , new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Preloads the next ad once this one is closed.
                    myIncent.preload(null);
                }
            });

        }
    }
}
