import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music player; each call but reset returns non-zero on success, 0 on failure
public class Platform {
  public static Player player = null;
  public static void reset() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
  public static int load(String file, String type) {
    try {
      player = Manager.createPlayer(Platform.class.getResourceAsStream(file), type);
      player.realize();
      return 1;
    } catch (Exception e) {
      return 0;
    }
  }
  // loops: how many times the tune plays
  public static int setup(int loops) {
    // Before a successful load, player is null; that exception is caught too, giving 0.
    try {
      player.setLoopCount(loops);
      player.prefetch();
      return 1;
    } catch (Exception e) {
      return 0;
    }
  }
  public static int start() {
    try {
      player.start();
      return 1;
    } catch (Exception e) {
      return 0;
    }
  }

}
