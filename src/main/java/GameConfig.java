/**
 * Global static layout numbers; SurfaceScene places its menu buttons from the cell fields and
 * baseY.
 */
public final class GameConfig {
	 public static int cameraX = 0;
	 public static int cameraY = 0;
	 public static int cellHeight = 63;
	 public static int cellWidth = 18;
	    public static int baseY=130;
}
