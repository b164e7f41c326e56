/*
 * Downloads songs on the IntentService's single worker thread. The first id comes from the intent,
 * and further ids are taken from the shared utils.DOWNLOAD_LIST. Each download fetches the song's
 * path from utils.FILE_HOST with Retrofit and writes it into the public Music folder. It then
 * updates the stored record and sends progress and completion messages through
 * LocalBroadcastManager. A static instance reference, set in onCreate and cleared in onDestroy,
 * lets other code ask whether the service is alive.
 */
package torvevio.algerianRap.mp3.free.Helpers.Services;

import torvevio.algerianRap.mp3.free.Data.Interfaces.MyApi;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * Downloads the song whose id comes in the "file_id" extra, then every id queued in
 * utils.DOWNLOAD_LIST meanwhile, one at a time.
 */
public class DownloadService extends IntentService {

    /**
     * Action names that receivers filter on. A progress intent carries the percent in its
     * "download" extra; a completion intent carries no extras.
     */
    public static final String MESSAGE_PROGRESS = "torvevio.algerianRap.mp3.free.download.PROGRESS";
    public static final String MESSAGE_COMPLETE = "torvevio.algerianRap.mp3.free.download.COMPLETE";

    public static DownloadService instanceDownloadService = null;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Returns true from onCreate until onDestroy. That span covers every queued intent and every
     * id drained from DOWNLOAD_LIST, so other code can add an id to the list instead of starting
     * the service a second time.
     */
    public static boolean inProgress() {
        return instanceDownloadService != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instanceDownloadService = this;
    }

    @Override
    public void onDestroy() {
        instanceDownloadService = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        download(intent.getIntExtra("file_id", -1));
        // Ids added while a download is running are picked up here. Each one is removed from the
        // head of the list before its download starts, so the loop ends once nothing more has been
        // queued.
        while (!utils.DOWNLOAD_LIST.isEmpty()) {
            int next = utils.DOWNLOAD_LIST.get(0);
            utils.RemoveDownloadList(next);
            download(next);
        }
    }

    private void download(int id) {
        // Reads the stored record first, so its local fields such as isFav survive the updates
        // written below.
        Files files = utils.filesHandler.sql_get(id);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(utils.FILE_HOST).build();
        try {
            // execute() blocks until the response arrives, which is acceptable here because
            // onHandleIntent runs off the main thread. A response without a body makes the next
            // use of body throw a RuntimeException, which the catch below handles.
            ResponseBody body = retrofit.create(MyApi.class).downloadFile(files.getPath()).execute().body();
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            folder.mkdirs();
            // Example: id 101 with path "songs/song101.wav" is saved as "101_song101.wav" in the
            // Music folder.
            File song = new File(folder, files.getId() + "_" + Uri.parse(files.getPath()).getLastPathSegment());

            // contentLength() is -1 when the size is unknown. In that case the percent below stays
            // 0 until the final update sets it to 100.
            files.setTotalFileSize((int) body.contentLength());
            InputStream input = body.byteStream();
            OutputStream output = new FileOutputStream(song);
            byte[] buffer = new byte[4096];
            int total = 0, count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                // The product is computed as a long so that total * 100 cannot overflow an int.
                // Example: 2,500,000 of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50.
                int progress = files.getTotalFileSize() > 0 ? (int) (total * 100L / files.getTotalFileSize()) : 0;
                // The record is stored and a broadcast sent only when the whole percent changes.
                // This gives at most about 100 updates, rather than one for every 4 KB buffer.
                if (progress != files.getProgress()) {
                    files.setProgress(progress).setCurrentFileSize(total);
                    utils.filesHandler.sql_update(files);
                    broadcast(new Intent(MESSAGE_PROGRESS).putExtra("download", progress));
                }
            }
            output.close();
            input.close();

            // The final sizes use the byte count actually read, not the header, and progress is
            // forced to 100.
            files.setCurrentFileSize(total).setTotalFileSize(total).setProgress(100);
            files.isLocal = true;
            files.LocalPath = song.getAbsolutePath();
            files.download_in_progress = false;
            utils.filesHandler.sql_update(files);
            broadcast(new Intent(MESSAGE_COMPLETE));
        } catch (IOException | RuntimeException e) {
            Log.d("DownloadService", "Download failed : " + files.getId(), e);
            files.download_in_progress = false;
            files.setProgress(0);
            utils.filesHandler.sql_update(files);
        }
    }

    /**
     * Local broadcasts reach only receivers in this process that were registered with
     * LocalBroadcastManager.
     */
    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
