/*
 * Holds two permission names as string constants inside a nested permission class.
 */
package be.cyvarix.app2bizz.dieterennews;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "be.cyvarix.app2bizz.dieterennews.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
  }
}
