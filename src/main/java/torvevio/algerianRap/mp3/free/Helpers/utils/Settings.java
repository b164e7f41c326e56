package torvevio.algerianRap.mp3.free.Helpers.utils;

/**
 * The player's options, read by name. The app has no settings screen, so every option keeps the
 * default its reader gives.
 */
public class Settings
{
    /**
     * The key is ignored; callers always get back their own default.
     */
    public boolean get(String key, boolean defaultValue) {
        return defaultValue;
    }
}
