/*
 * Holds an image, keymode and mudown; Copy takes all three from a source, returning this.
 */
import javax.microedition.lcdui.Image;

public class InputState {
  public Image img = Image.createImage(1, 1);
  public int keymode = 0;
  public int mudown = 0;
  public InputState Copy(InputState source) {
    img = source.img;
    keymode = source.keymode;
    mudown = source.mudown;
    return this;
  }

}
