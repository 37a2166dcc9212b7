/*
 * Sets up the one running instance: the canvas gets a screen-sized back-buffer image and its
 * Graphics, is made current, and runs on a thread of its own.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the canvas and its game loop
public class AppHost extends MIDlet {
  public static AppHost fw = null;
  public Display display = null;
  public void startApp() {
    // A later startApp, such as after a pause, returns at once, so no second canvas or thread
    // starts.
    if (fw != null) {
      return;
    }
    fw = this;
    display = Display.getDisplay(this);
    MainCanvas canvas = new MainCanvas();
    MainCanvas.instance = canvas;
    MainCanvas.backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
    MainCanvas.graphics = MainCanvas.backBuffer.getGraphics();
    display.setCurrent(canvas);
    new Thread(canvas).start();
  }
  public void pauseApp() {
  }
  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }

}
