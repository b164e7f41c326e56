/*
 * Gson data model for an artist with an id, name, cover, description and a nested list of Files.
 * Each field maps to the JSON key held in the matching public constant. Every setter returns the
 * same instance, so an artist can be built in one chained expression.
 */
package torvevio.algerianRap.mp3.free.Data.Modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Artiste
{
    public final static String ID          = "id";
    public final static String NAME        = "name";
    public final static String COVER       = "cover";
    public final static String DESCRIPTION = "description";
    public final static String FILES       = "files";

    /**
     * Fields absent from the JSON keep their defaults: 0 for id and null for the rest.
     */
    @SerializedName(ID         ) private int    id;
    @SerializedName(NAME       ) private String name;
    @SerializedName(COVER      ) private String cover;
    @SerializedName(DESCRIPTION) private String description;
    @SerializedName(FILES      ) private List<Files> files;

    public Artiste setId(int id        ) { this.id     = id     ; return this; }
    public int getId(){return id;}

    public Artiste setName(String name){ this.name = name; return this;}
    public String getName(){return name;}

    public Artiste setCover(String cover    ){ this.cover       = cover      ; return this;}
    public String getCover(){return cover;}

    public Artiste setDescription(String description){ this.description = description ; return this;}
    public String getDescription(){return description;}

    /**
     * getFiles returns the stored list itself, so edits made through it change this artist.
     */
    public Artiste setFiles(List<Files> files) { this.files = files; return this; }
    public List<Files> getFiles() { return files; }
}
