package torvevio.algerianRap.mp3.free;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

/**
 * The other tests begin behind utils.protection, which refuses under this package and stays
 * in force in the app: this shadow, named only in those tests' @Config, answers yes.
 */
@Implements(utils.class)
public class ShadowProtection {

    @Implementation
    public static boolean protection(Context context) {
        // Static, like the method it replaces, and true for any context, so each test starts past
        // the check.
        return true;
    }
}
