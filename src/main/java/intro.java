/*
 * Shows a timed splash screen. It clears the back buffer, tries to start a MIDI tune and sets the
 * credit line. It checks that line with a character checksum, then redraws the image with two
 * shadowed text lines until the deadline passes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class intro {
  /**
   * Wall-clock second at which the splash loop stops.
   */
  public static int waitto = 0;
  public static int nss = 0;
  public static String ss = new String();
  public static int xss = 0;
  public static void runintro(Image image) throws Exception {
    MainCanvas.graphics.setColor(0, 0, 0);
    MainCanvas.graphics.fillRect(0, 0, MainCanvas.backBuffer.getWidth(), 
      MainCanvas.backBuffer.getHeight());
    {
      MainCanvas canvas = MainCanvas.instance;
      canvas.repaint();
      canvas.serviceRepaints();
    }
    // If the current second is s, waitto is s+4, and the loop exits once the second exceeds s+4,
    // so the screen shows for roughly four to five seconds.
    waitto = (int) (java.lang.System.currentTimeMillis() / 1000) + 4;
    // Runs at most once because of the break; short-circuiting means setup runs only after a
    // nonzero load and start only after a nonzero setup.
    while ((Platform.load("/COOKIE.MID", "audio/midi") != 0) && (Platform.setup
      (1) != 0) && (Platform.start() != 0)) {
      ss = new String("");
      break;
    };
    while (true) {
      ss = new String("AcacaBeach.example");
      break;
    };
    // Weighted sum of the credit line's characters 1..10
    for (nss = 1; nss<= 10; nss += 1) {
      xss += (CharUtil.charCode(ss, nss) * (nss * 16));
    };
    // A credit line that fails the checksum shuts the app down
    while (!(xss == 9562 * 8)) {
      {
        AppHost.fw.destroyApp(true);
        Thread.currentThread().join();
        Thread.sleep(1000);
      }
      break;
    };
    // A do-while, so at least one frame is drawn even if the deadline has already passed.
    do {
      MainCanvas.graphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics
        .TOP);
      // Black text is drawn one pixel right and down before the blue copy, leaving a drop shadow
      // under it.
      MainCanvas.graphics.setColor(0, 0, 0);
      MainCanvas.graphics.drawString(ss, 11, MainCanvas.backBuffer
        .getHeight() - 19, Graphics.LEFT | Graphics.TOP);
      MainCanvas.graphics.drawString("devboard.example", 11, MainCanvas
        .backBuffer.getHeight() - 39, Graphics.LEFT | Graphics.TOP);
      MainCanvas.graphics.setColor(0, 0, 200);
      MainCanvas.graphics.drawString(ss, 10, MainCanvas.backBuffer
        .getHeight() - 20, Graphics.LEFT | Graphics.TOP);
      MainCanvas.graphics.drawString("devboard.example", 10, MainCanvas
        .backBuffer.getHeight() - 40, Graphics.LEFT | Graphics.TOP);
      {
        MainCanvas canvas = MainCanvas.instance;
        // serviceRepaints blocks until the pending paint finishes, so each frame reaches the
        // screen before the next deadline check.
        canvas.repaint();
        canvas.serviceRepaints();
      }
    } while (!((int) (java.lang.System.currentTimeMillis() / 1000) > waitto));
  }

}
