/*
 * Boots the MIDlet once in a headless emulator with a 240x400 screen and records the intro and
 * opening board. The tests then play by sending pointer and key events through the emulator and
 * polling MainCanvas statics and back-buffer pixels. Every test shares that one running game, so
 * all but the Platform check first reset it through newGame.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game started as the phone starts it (MicroEmulator with no window), played through the host's events
public class GameTest {
  /**
   * Captured once at boot, so the opening state can be checked even if other tests run first.
   */
  static long introMillis;
  static int splashText, introMusic, startPset, startVbon, startTurn, startBorder, startCells;

  @BeforeClass
  public static void start() throws Exception {
    long t0 = System.currentTimeMillis();
    // Loading AppHost through the system class loader makes MainCanvas and Platform the same
    // classes this test reads, so their statics are shared.
    Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "400", "AppHost"});
    waitFor(() -> MainCanvas.backBuffer != null);
    // Gives the splash time to be drawn before its blue rows are counted.
    Thread.sleep(1500);
    // The product is above 0 only when both 20-row bands hold some blue.
    splashText = blue(360, 380) * blue(380, 400);
    introMusic = Platform.player.getState();
    waitFor(() -> MainCanvas.scrw == 240 && MainCanvas.chg == 0);
    introMillis = System.currentTimeMillis() - t0;
    startPset = MainCanvas.pset;
    startVbon = MainCanvas.vbon;
    startTurn = MainCanvas.turn;
    startBorder = pixel(2, 2);
    startCells = cells();
  }

  @Test
  public void startShowsIntroThenClearedBoard() {
    assertTrue(splashText > 0); // both credit lines, in blue
    assertEquals(Player.STARTED, introMusic);
    assertEquals(9562 * 8, intro.xss);
    assertTrue(introMillis >= 3000);
    assertEquals(2, startPset);
    assertEquals(1, startVbon);
    assertEquals(1, startTurn);
    assertEquals(0x500000, startBorder);
    assertEquals(0, startCells);
  }

  @Test
  public void humanMoveSeedsGrowsAndPassesTurn() throws Exception {
    newGame(2);
    assertEquals(1, MainCanvas.vbon);
    tapCell(2, 3); // vibrates through Lib_vibra: the loop goes on past it and the cell grows
    waitFor(() -> MainCanvas.grid[2][3] == 4 && MainCanvas.turn == 2);
    // The pixel at (2,2) switches to player 2's colour once the turn passes.
    waitFor(() -> pixel(2, 2) == 0x002850);
    tapCell(2, 3); // player 2 taps player 1's cell: nothing happens
    assertEquals(4, MainCanvas.grid[2][3]);
    assertEquals(2, MainCanvas.turn);
    tapCell(5, 6);
    waitFor(() -> MainCanvas.grid[5][6] == 64 && MainCanvas.turn == 1);
    tapCell(2, 3);
    waitFor(() -> MainCanvas.grid[2][3] == 8 && MainCanvas.turn == 2);
  }

  @Test
  public void cornerExplodesIntoNeighboursAndStuckPlayerIsSkipped() throws Exception {
    newGame(2);
    tapCell(1, 1);
    waitFor(() -> MainCanvas.grid[1][1] == 4);
    tapCell(2, 1);
    waitFor(() -> MainCanvas.grid[2][1] == 64);
    tapCell(1, 1);
    // The corner (1,1) has only the two neighbours (2,1) and (1,2), and both change once it
    // empties.
    waitFor(() -> MainCanvas.grid[1][1] == 0 && MainCanvas.grid[2][1] == 8 && MainCanvas.grid[1][2] == 4);
    assertEquals(2, MainCanvas.turn);
    // Filling every cell with 4 from the test thread leaves player 2 with no cell, so play returns
    // to player 1 and the border goes back to 0x500000.
    for (int x = 1; x <= 7; x++) {
      for (int y = 1; y <= 11; y++) {
        MainCanvas.grid[x][y] = 4;
      }
    }
    waitFor(() -> MainCanvas.turn == 1 && pixel(2, 2) == 0x500000);
  }

  @Test
  public void computerGrowsItsBestCellOnItsTurn() throws Exception {
    newGame(1);
    MainCanvas.grid[7][11] = 64; // the computer's corner cell, ready to explode
    tapCell(4, 6);
    // The human tap at (4,6) hands the turn over, and the computer explodes (7,11) into its
    // neighbours (6,11) and (7,10).
    waitFor(() -> MainCanvas.grid[7][11] == 0 && MainCanvas.grid[6][11] == 64 && MainCanvas.grid[7][10] == 64);
    waitFor(() -> MainCanvas.turn == 1);
    assertEquals(4, MainCanvas.grid[4][6]);
  }

  @Test
  public void menuStepsPresetsTogglesVibrationAndStartsNewGame() throws Exception {
    newGame(2);
    tapCell(3, 3);
    waitFor(() -> MainCanvas.grid[3][3] == 4);
    key();
    waitFor(() -> MainCanvas.menuon == 1);
    // Tapping (50,70) steps the preset down, 2 to 1 and then round to 9; tapping (150,70) steps it
    // up, 9 back round to 1.
    tap(50, 70);
    waitFor(() -> MainCanvas.pset == 1);
    tap(50, 70);
    waitFor(() -> MainCanvas.pset == 9);
    tap(150, 70);
    waitFor(() -> MainCanvas.pset == 1);
    tap(120, 100);
    waitFor(() -> MainCanvas.vbon == 0);
    tap(120, 100);
    waitFor(() -> MainCanvas.vbon == 1);
    key();
    waitFor(() -> MainCanvas.menuon == 0);
    key();
    waitFor(() -> MainCanvas.menuon == 1);
    tap(120, 180);
    waitFor(() -> MainCanvas.menuon == 0 && cells() == 0);
    key();
    waitFor(() -> MainCanvas.menuon == 1);
    // For this option, only the menu closing is checked.
    tap(120, 220);
    waitFor(() -> MainCanvas.menuon == 0);
  }

  @Test
  public void playStartsMidiThroughPlatform() throws Exception {
    MainCanvas.play("/COOKIE.MID");
    assertEquals(Player.STARTED, Platform.player.getState());
    // An unknown MIME type makes createPlayer throw, so load returns 0.
    assertEquals(0, Platform.load("/COOKIE.MID", "audio/x-unknown"));
  }

  /**
   * Setting reset asks the running loop to clear the board. The wait also needs ai and chg back at
   * 0, so the loop has settled before the first tap.
   */
  static void newGame(int pset) throws Exception {
    MainCanvas.pset = pset;
    MainCanvas.turn = 1;
    MainCanvas.reset = 1;
    // the loop takes a move with the colour it set from the turn on its last pass
    waitFor(() -> MainCanvas.reset == 0 && cells() == 0 && MainCanvas.turn == 1 && MainCanvas.col == 1 && MainCanvas.ai == 0 && MainCanvas.chg == 0);
  }

  static DisplayAccess host() {
    // AppHost.fw is set in startApp, so this works only after boot.
    return MIDletBridge.getMIDletAccess(AppHost.fw).getDisplayAccess();
  }

  static void tap(int x, int y) throws Exception {
    host().pointerPressed(x, y);
    // The pauses give the game thread time to act on the press and then the release.
    Thread.sleep(300);
    host().pointerReleased(x, y);
    Thread.sleep(100);
  }

  static void tapCell(int x, int y) throws Exception {
    // Cells count from 1 in 32-pixel squares, so cell (2,3) is tapped at (56,88).
    tap(x * 32 - 8, y * 32 - 8);
  }

  static void key() throws Exception {
    // 53 is the MIDP key code for the 5 key.
    host().keyPressed(53);
    Thread.sleep(100);
    host().keyReleased(53);
    Thread.sleep(100);
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    MainCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masking off alpha lets results compare with plain 0xRRGGBB values.
    return rgb[0] & 0xffffff;
  }

  static int blue(int top, int bottom) {
    int n = 0;
    for (int y = top; y < bottom; y++) {
      for (int x = 0; x < 240; x++) {
        // Only exactly 0x0000c8 counts, in rows top up to but not including bottom.
        n += (pixel(x, y) == 0x0000c8) ? 1 : 0;
      }
    }
    return n;
  }

  static int cells() {
    int n = 0;
    // The playing area is columns 1 to 7 and rows 1 to 11.
    for (int x = 1; x <= 7; x++) {
      for (int y = 1; y <= 11; y++) {
        n += (MainCanvas.grid[x][y] != 0) ? 1 : 0;
      }
    }
    return n;
  }

  static void waitFor(BooleanSupplier condition) throws Exception {
    // Polls every 20 ms and fails with "timed out" after 8 seconds.
    long end = System.currentTimeMillis() + 8000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }
}
