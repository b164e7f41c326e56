package torvevio.algerianRap.mp3.free.Data.Modules;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of the our-apps list: what the list shows and the page a tap opens.
 */
public class Apps
{
    /**
     * These constants are the JSON keys the annotations below read, so renaming one changes the
     * parsed key.
     */
    public final static String NAME = "name";
    public final static String ICON = "icon";
    public final static String LINK = "link";

    @SerializedName(NAME) private String name;
    @SerializedName(ICON) private String icon;
    @SerializedName(LINK) private String link;

    public String getName(){return name;}

    public String getIcon(){return icon;}

    public String getLink(){return link;}
}
