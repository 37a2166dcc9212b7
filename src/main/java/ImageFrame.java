/*
 * Image with width and height; Copy takes all three from another frame, returning this.
 */
import javax.microedition.lcdui.Image;

public class ImageFrame 
{
  public Image img = Image.createImage(1,1);
  public int w = 0;
  public int h = 0;
  public ImageFrame Copy(ImageFrame frame){
    img = frame.img;
    w = frame.w;
    h = frame.h;
    return this;
  }
}
