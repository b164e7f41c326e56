/*
 * Holder for an ad configuration: an id plus lists of banner, interstitial and native ad entries,
 * with setters that chain. Its fields carry no @SerializedName, so any Gson mapping goes by the
 * field names, which spell the same text as the constants.
 */
package torvevio.algerianRap.mp3.free.Data.Modules.ads;

import java.util.List;

public class AdsObject
{
    public static final String ID             = "id";
    public final static String BANNER_AD      = "bannerAd";
    public static final String INTERSTITIAL_AD= "interstitialAd";
    public static final String NATIVE_AD      = "nativeAd";

    private int id;
    /**
     * Each list stays null until it is set or filled by deserialization, and the getters return it
     * exactly as stored.
     */
    private List<BannerAd> bannerAd;
    private List<InterstitialAd> interstitialAd;
    private List<NativeAd> nativeAd;

    public AdsObject setId(int id        ) { this.id     = id     ; return this; }
    public int getId(){return id;}

    public AdsObject setBannerAd(List<BannerAd> bannerAd) { this.bannerAd = bannerAd; return this; }
    public List<BannerAd> getBannerAd() { return this.bannerAd; }

    public AdsObject setInterstitialAd(List<InterstitialAd> interstitialAd) { this.interstitialAd = interstitialAd; return this; }
    public List<InterstitialAd> getInterstitialAd() { return this.interstitialAd; }

    public AdsObject setNativeAd(List<NativeAd> nativeAd) { this.nativeAd = nativeAd; return this; }
    public List<NativeAd> getNativeAd() { return this.nativeAd; }


}
