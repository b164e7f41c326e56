/*
 * Callback contract that hands a single Files item to its implementer.
 */
package torvevio.algerianRap.mp3.free.Data.Interfaces;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;

public interface Fav_Interfaces {
    void sendFav(Files file);
}
