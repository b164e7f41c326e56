/*
 * Native ad entry whose id and code map through @SerializedName. It also has a public mutable
 * isUsed flag that starts false on each new instance.
 */
package torvevio.algerianRap.mp3.free.Data.Modules.ads;

import com.google.gson.annotations.SerializedName;

public class NativeAd
{
    public final static String ID   = "id";
    public final static String CODE = "code";
    public boolean isUsed = false;

    @SerializedName(ID   ) private int id;
    @SerializedName(CODE ) private String code;

    public NativeAd setId(int id) { this.id = id; return this; }
    public int getId(){return id;}

    public NativeAd setCode(String code) { this.code = code; return this; }
    public String getCode(){return code;}
}
