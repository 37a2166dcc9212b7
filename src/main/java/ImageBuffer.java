/*
 * Pairs an image with its width and height; Copy shares the source's image and sizes.
 */
import javax.microedition.lcdui.Image;

public class ImageBuffer {
  public Image img = Image.createImage(1, 1);
  public int w = 0;
  public int h = 0;
  public ImageBuffer Copy(ImageBuffer source) {
    img = source.img;
    w = source.w;
    h = source.h;
    return this;
  }

}
