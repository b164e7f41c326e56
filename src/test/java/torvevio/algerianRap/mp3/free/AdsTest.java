package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.BannerAdHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.InterstitialAdHandler;
import torvevio.algerianRap.mp3.free.Data.DataBase.Ads.NativeAdHandler;
import torvevio.algerianRap.mp3.free.Data.Modules.ads.BannerAd;

/** The ad units fetched at start, and how each banner takes one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class AdsTest extends BehindTheCheck {

    @Test
    public void theStartStoresTheUnitsAndBannersTakeThemInTurn() throws Exception {
        launch();
        BannerAdHandler banners = new BannerAdHandler(app);
        // The start fetches the units in the background, so this waits up to 2000 ms for the
        // banner unit to be stored.
        assertTrue(host.runUntil(() -> banners.sql_getAll().size() == 1, 2000));
        assertEquals(1, new InterstitialAdHandler(app).sql_getAll().size());
        assertEquals(1, new NativeAdHandler(app).sql_getAll().size());
        String first = banners.sql_get(1).getCode();
        // A second unit makes the turn order visible: artiste 0's banner takes unit 1 and artiste
        // 1's takes unit 2.
        banners.sql_add(new BannerAd().setId(2).setCode("ca-app-pub-0000000000000000/2000000009"));

        assertEquals(first, bannerUnitAfterTapping(0));
        assertEquals("ca-app-pub-0000000000000000/2000000009", bannerUnitAfterTapping(1));
        // Both are used now: they are all reset, and the first is taken again.
        assertEquals(first, bannerUnitAfterTapping(0));
        // After the reset, one of the two units is unused again.
        assertEquals(1, banners.sql_getAll_unUsed(0).size());
    }

    @Test
    public void withoutStoredUnitsTheBannerTakesTheResourceUnitAndATapFetchesTheCodesAgain() throws Exception {
        // An empty list leaves no banner unit stored.
        serve(dataWith("s/adscodes/admobid.json", "[]"));
        launch();

        // The start asked for the codes once, and the tap asks again.
        assertEquals(app.getString(R.string.banner_ad_unit_id), bannerUnitAfterTapping(1));
        assertTrue(host.runUntil(() -> fileHost.requestCount("/s/adscodes/admobid.json") == 2, 2000));
    }

    /** Taps the artiste's row in Home, reads the unit of the songs list's banner, goes back. */
    private String bannerUnitAfterTapping(int artiste) throws Exception {
        tap(row(home.findViewById(R.id.recycler_view), artiste));
        ViewGroup container = home.getSupportFragmentManager().findFragmentByTag("files").getView().findViewById(R.id.adMobView);
        // This relies on AdView keeping a field named adUnitId; if the field is renamed, the test
        // fails with NoSuchFieldException.
        Field unit = AdView.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        String code = (String) unit.get(container.getChildAt(0));
        // Going back removes the songs list, so the next tap builds a new banner.
        home.onBackPressed();
        host.run(200);
        return code;
    }
}
