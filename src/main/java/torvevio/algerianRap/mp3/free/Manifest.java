/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package torvevio.algerianRap.mp3.free;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE="torvevio.algerianRap.mp3.free.permission.C2D_MESSAGE";
   }
}
