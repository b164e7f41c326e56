/*
 * Holds one song as the app reads it from JSON, together with its local download and favourite
 * state. Each setter returns this, so a caller can change several fields in one statement and then
 * store the record with one sql_update. DownloadService uses this to write the progress and size
 * fields as bytes arrive.
 */
package torvevio.algerianRap.mp3.free.Data.Modules;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one song; the constants double as the JSON keys, as in Artiste. The public
 * fields hold the local state that FilesHandler stores beside the song.
 */
public class Files
{
    public final static String ID          = "id";
    public final static String NAME        = "name";
    public final static String DURATION    = "duration";
    public final static String DESCRIPTION = "description";
    public final static String PATH        = "path";
    public final static String ARTISTE     = "artiste";

    /**
     * DownloadService puts the id at the front of the downloaded file's name, so two songs whose
     * paths end in the same segment still get different local files.
     */
    @SerializedName(ID         ) private int    id;
    @SerializedName(NAME       ) private String name;
    @SerializedName(DURATION   ) private int    duration;
    @SerializedName(DESCRIPTION) private String description;
    /**
     * The path is relative to utils.FILE_HOST and is passed as-is to the download call. Its last
     * segment becomes the rest of the local file name.
     */
    @SerializedName(PATH       ) private String path;
    /**
     * The id of the artiste the song belongs to.
     */
    @SerializedName(ARTISTE    ) private int    artiste;

    /**
     * Percent downloaded, from 0 to 100. DownloadService writes it only when the value changes,
     * and sets it back to 0 when a download fails.
     */
    private int progress;
    /**
     * Bytes received so far. Being an int, it can hold at most Integer.MAX_VALUE bytes.
     */
    private int currentFileSize;
    private int totalFileSize;

    public Artiste artiste_Full;
    /**
     * DownloadService sets isLocal and LocalPath together once a download finishes. Tests set them
     * the same way to mark a song as downloaded.
     */
    public boolean isLocal = false;
    public String LocalPath;
    public boolean isFav = false;
    /**
     * DownloadService clears this flag both when a download succeeds and when it fails.
     */
    public boolean download_in_progress = false;

    public Files setId(int id        ) { this.id     = id     ; return this; }
    public int getId(){return id;}

    public Files setName(String name){ this.name = name; return this;}
    public String getName(){return name;}

    public Files setDuration(int duration){ this.duration = duration; return this;}
    public int getDuration(){return duration;}

    public Files setDescription(String description){ this.description = description ; return this;}
    public String getDescription(){return description;}

    public Files setPath(String path){ this.path = path; return this;}
    public String getPath(){return path;}

    public Files setArtiste(int artiste){ this.artiste = artiste; return this;}
    public int getArtiste(){return artiste;}

    public Files setProgress(int progress){ this.progress = progress; return this;}
    public int getProgress(){return progress;}

    public Files setCurrentFileSize(int currentFileSize){ this.currentFileSize = currentFileSize; return this;}
    public int getCurrentFileSize(){return currentFileSize;}

    public Files setTotalFileSize(int totalFileSize){ this.totalFileSize = totalFileSize; return this;}
    public int getTotalFileSize(){return totalFileSize;}
}
