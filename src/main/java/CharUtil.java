import javax.microedition.lcdui.Image;

public class CharUtil {
  // character code at a 0-based index
  public static int charCode(String s, int index) {
    return s.charAt(index);
  }
  // a region of an image, cut out as an image of its own
  public static Image subImage(Image image, int x, int y, int w, int h) {
    // Transform 0 is Sprite.TRANS_NONE: no rotation or mirroring.
    return Image.createImage(image, x, y, w, h, 0);
  }

}
