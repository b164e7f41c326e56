/*
 * Retrofit endpoint declarations: one streamed download from any given URL, and three fixed JSON
 * paths resolved against the client's base URL, each sent with a dl=1 query.
 */
package torvevio.algerianRap.mp3.free.Data.Interfaces;

import torvevio.algerianRap.mp3.free.Data.Modules.Apps;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Interface for retrofit, contains our download path
 */
public interface MyApi
{
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET("Mp3Listchilat.json?dl=1")
    Call<ResponseBody> getArtistes();

    @GET("admobid.json?dl=1")
    Call<ResponseBody> getAdsConfig();

    @GET("listappsmchilat.json?dl=1")
    Call<List<Apps>> getMyApps();
}
