/*
 * Runs a territory game on a 7 by 11 board: each tap adds a stage to an empty or own cell, cells
 * then grow by themselves to a resting stage, and a cell that reaches stage 20 bursts and takes
 * over its neighbours. gameLoop loads the images and then repeats one frame: optional AI scoring,
 * a pass over every cell for moves, growth, bursts and tile drawing, the key-toggled menu, turn
 * handling, pointer polling and a repaint. State lives in static fields shared by the loop, blam
 * and mousein; key callbacks store the last key and pointer callbacks hand events to Lib_sensor
 * for the loop to poll.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable {
   static public MainCanvas instance = null;
   static public Image      backBuffer = null;
   static public Graphics   graphics = null;

   static public int lastKey; //raw value of the last key pressed; cleared once the game loop reads it.
   static public int keyHeld; //raw value of the key being held down; cleared on release.
   static public String s;
   static public int cls_b;
   static public int[] loopIndex; //index used by the array initialisation loops.
   /**
    * Set from chg right after the cell pass, so it is 1 when that pass redrew any tile; moves and
    * AI scoring wait for a frame where it is 0, letting growth and bursts settle.
    */
   static public int boardChanged;
   static public Random RNG;
   static public int chg;
   static public int c;
   /**
    * 1 when the current turn's colour is played by the AI; set at the end of a frame, used on the
    * next.
    */
   static public int ai;
   static public int d;

   public MainCanvas() {
      super(false);
      setFullScreenMode(true);
   }

   public void paint(Graphics g)
   {
      // Only copies backBuffer; drawing happens through graphics in gameLoop.
      g.drawImage(backBuffer, 0, 0, g.TOP | g.LEFT);
   }

   public void run() {
      try {
         gameLoop();
      } catch (Exception e) {}
   }

   public void keyPressed(int keyCode) //called when a key is pressed
   {
      // gameLoop reads any key as a menu toggle.
      lastKey = keyCode;
      keyHeld = keyCode;
   }
   public void keyReleased(int keyCode) //tells us when the key has been released
   {
      keyHeld = 0;
   }
   public void pointerPressed(int x, int y) //called when the screen is touched
   {
      Lib_sensor.pressed(x, y);
   }
   public void pointerDragged(int x, int y) //tells us where the touch has moved to
   {
      Lib_sensor.dragged(x, y);
   }
   public void pointerReleased(int x, int y) //tells us when the touch has been lifted
   {
      Lib_sensor.released();
   }

   /**
    * Returns -1 when the pointer is down inside the rectangle, else 0: mousein(0, 60, 100, 22) is
    * -1 for a press at (99, 81) and 0 at (100, 81).
    */
   static public int mousein(int x,int y,int w,int h)throws Exception{
      int result = 0;
      {
         result = ((mdown == 1) ? -1 : 0) & ((mxr > x - 1) ? -1 : 0) & ((myr > y - 1) ? -1 : 0) & ((mxr < x + w) ? -1 : 0) & ((myr < y + h) ? -1 : 0);
      }
      return result;
   }

   static public int tick;
   /**
    * Flushes pending painting, resets Platform, then chains load, setup and start, stopping at the
    * first that returns 0.
    */
   static public void play(String midiFile)throws Exception{
      MainCanvas canvas = instance;
      canvas.repaint();
      canvas.serviceRepaints();
      Platform.reset();
      if (Platform.load(midiFile, "audio/midi") != 0 && Platform.setup(1) != 0 && Platform.start() != 0) {
         new String("");
      }
   }

   static public int rand(int lowest,int highest)throws Exception{
      int result = 0;
      {
         // Masking with -1>>>1 clears the sign bit so the result stays in range, e.g. rand(1, 20)
         // gives 1..20; highest must not be below lowest.
         result = ((RNG.nextInt()&(-1>>>1))%(highest-lowest + 1))+lowest;
         return result;
      }
   }

   static public void clscol(int r,int g,int b)throws Exception{
      cls_r = r;
      cls_g = g;
      cls_b = b;
   }

   static public void center(String text,int y)throws Exception{
      // Centres the text about x = 120, the middle of the 240-pixel frame.
      graphics.drawString(text, 120 - (graphics.getFont().stringWidth(text) / 2), y, Graphics.TOP|Graphics.LEFT);
   }

   static public void cls()throws Exception{
      graphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
      graphics.setColor(cls_r, cls_g, cls_b);
      graphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
   }

   static public int dy;
   static public int s4;
   static public int v;
   static public int s1;
   static public int s2;
   static public int s3;
   static public int y;
   //gives the four neighbours of an exploding cell the exploding cell's colour
   static public void blam(int x,int y)throws Exception{
      // Each neighbour is changed only if it is on the board (x 1..7, y 1..11).
      if (x > 1) {
         // The bursting cell holds c*20 (stage 20), so d / 20 is its colour here.
         d = grid[x][y];
         c = d / 20;
         d = grid[x - 1][y];
         // The neighbour's stage is capped at 16, so a captured cell reaches stage 17 at most.
         v = ((d - 1) % 20) + 1;
         if (v > 15) {
            v = 16;
         }
         if (d > 0) {
            // Gives the neighbour the bursting colour and one more stage: colour 3 (60) bursting
            // into 25, colour 2 stage 5, writes 41 + 5 = 46, colour 3 stage 6.
            grid[x - 1][y] = (((c * 20) - 19) + v);
         }
         if (d == 0) {
            // An empty neighbour starts at stage 1.
            grid[x - 1][y] = ((c * 20) - 19);
         }
      }
      if (y > 1) {
         d = grid[x][y];
         c = d / 20;
         d = grid[x][y - 1];
         v = ((d - 1) % 20) + 1;
         if (v > 15) {
            v = 16;
         }
         if (d > 0) {
            grid[x][y - 1] = (((c * 20) - 19) + v);
         }
         if (d == 0) {
            grid[x][y - 1] = ((c * 20) - 19);
         }
      }
      if (x < 7) {
         d = grid[x][y];
         c = d / 20;
         d = grid[x + 1][y];
         v = ((d - 1) % 20) + 1;
         if (v > 15) {
            v = 16;
         }
         if (d > 0) {
            grid[x + 1][y] = (((c * 20) - 19) + v);
         }
         if (d == 0) {
            grid[x + 1][y] = ((c * 20) - 19);
         }
      }
      if (y < 11) {
         d = grid[x][y];
         c = d / 20;
         d = grid[x][y + 1];
         v = ((d - 1) % 20) + 1;
         if (v > 15) {
            v = 16;
         }
         if (d > 0) {
            grid[x][y + 1] = (((c * 20) - 19) + v);
         }
         if (d == 0) {
            grid[x][y + 1] = ((c * 20) - 19);
         }
      }
   }

   static public int vbon;
   /**
    * Colour of the current turn; turns 1..4 play colours 1, 4, 3 and 2.
    */
   static public int col;
   /**
    * After setup it repeats the frame forever; taps reach it through the pointer values polled at
    * the end of each frame, so they act on the next frame.
    */
   static public void gameLoop()throws Exception{
      fps = 0;
      scrw = 0;
      y = 0;
      my = 0;
      fx = 0;
      s1 = 0;
      loopIndex = new int[25];
      d = 0;
      fpsdif = 0;
      fpswas = 0;
      menuon = 0;
      cls_r = 0;
      cls_g = 0;
      cls_b = 0;
      boardChanged = 0;
      lastKey = 0;
      keyHeld = 0;
      mdown = 0;
      mudown = 0;
      // Boards are 9 by 13 so indices 1..7 and 1..11 fit with a spare border.
      sc = new int[9][13];
      s = new String();
      n = 0;
      dx = 0;
      gy = 0;
      gfx = new Image[201];
      loopIndex[0] = 0;
      do {
         gfx[loopIndex[0]] = Image.createImage(1, 1);
         loopIndex[0]++;
      } while (loopIndex[0] <= 200);
      most = 0;
      c = 0;
      men = new Image[22];
      loopIndex[0] = 0;
      do {
         men[loopIndex[0]] = Image.createImage(1, 1);
         loopIndex[0]++;
      } while (loopIndex[0] <= 21);
      RNG = new Random();
      v = 0;
      s3 = 0;
      s2 = 0;
      tsy = 0;
      gw = new int[9][13];
      scrh = 0;
      r = 0;
      fy = 0;
      grid = new int[9][13];
      myr = 0;
      s4 = 0;
      x = 0;
      introImage = Image.createImage(1, 1);
      tsc = 0;
      m2y = 0;
      ai = 0;
      tick = 0;
      chg = 0;
      pset = 0;
      tsx = 0;
      gx = 0;
      dy = 0;
      vbon = 0;
      m2x = 0;
      mxr = 0;
      menu = Image.createImage(1, 1);
      reset = 0;
      turn = 0;
      col = 0;
      sht = Image.createImage(1, 1);
      mx = 0;
      gamemode = 0;
      Lib_sensor.init();
      introImage = Image.createImage("/cookie.png");
      intro.runintro(introImage);
      menu = Image.createImage("/menu.png");
      n = 1;
      // men[n] is the 180x22 strip at y = (n - 1) * 22 of menu.png.
      while (20 >= n) {
         men[n] = CharUtil.subImage(menu, 0, (n - 1) * 22, 180, 22);
         n++;
      }
      sht = Image.createImage("/gfx.png");
      x = 0;
      y = 0;
      n = 1;
      // Cuts 85 tiles of 32x32, ten per row as x wraps at 320 (tile 11 is at (0, 32)); tile n
      // draws cell value n and tile 81 an empty cell.
      while (85 >= n) {
         gfx[n] = CharUtil.subImage(sht, x, y, 32, 32);
         x += 32;
         if (x == 320) {
            x = 0;
            y += 32;
         }
         n++;
      }
      most = 100;
      scrw = backBuffer.getWidth();
      scrh = backBuffer.getHeight();
      s = new String("");
      // The first frame clears the board; pset 2 is two human players, colour 1 first.
      reset = 1;
      pset = 2;
      vbon = 1;
      menuon = 0;
      turn = 1;
      while (true) {
         if (reset == 1) {
            cls();
            x = 1;
            while (7 >= x) {
               y = 1;
               while (11 >= y) {
                  grid[x][y] = 0;
                  gw[x][y] = -1;
                  y++;
               }
               x++;
            }
            reset = 0;
         }
         s1 = 0;
         s2 = 0;
         s3 = 0;
         s4 = 0;
         // The AI moves only on a frame where r is 1, about one in 20.
         r = rand(1, 20);
         // Scores cells for the AI colour once the board has settled; other colours' cells score 0
         // and can never be chosen, since a cell must beat tsc, which starts at 0.
         if ((ai == 1) & (boardChanged == 0)) {
            tsc = 0;
            x = 1;
            while (7 >= x) {
               y = 1;
               while (11 >= y) {
                  sc[x][y] = 0;
                  d = grid[x][y];
                  c = (d / 20) + 1;
                  v = ((d - 1) % 20) + 1;
                  if (grid[x][y] == 0) {
                     sc[x][y] = (sc[x][y] + rand(1, 25));
                  }
                  if (c == col) {
                     sc[x][y] = (sc[x][y] + rand(1, 28));
                  }
                  if ((c == col) & (v > 4)) {
                     sc[x][y] = (sc[x][y] + rand(5, 12));
                  }
                  // Big bonuses go to own cells one tap from bursting: stage 4 in a corner, 8 on
                  // an edge, 13 anywhere.
                  if ((v == 4) & (c == col) & (((x == 1) & (y == 1)) | ((x == 7) & (y == 1)) | ((x == 1) & (y == 11)) | ((x == 7) & (y == 11)))) {
                     sc[x][y] = (sc[x][y] + rand(150, 250));
                  }
                  if ((v == 8) & (c == col) & ((x == 1) | (x == 7) | (y == 1) | (y == 11))) {
                     sc[x][y] = (sc[x][y] + rand(80, 220));
                  }
                  if ((v == 13) & (c == col)) {
                     sc[x][y] = (sc[x][y] + rand(50, 150));
                  }
                  // Strict < keeps the first of equal scores.
                  if (tsc < sc[x][y]) {
                     tsc = sc[x][y];
                     tsx = x;
                     tsy = y;
                  }
                  y++;
               }
               x++;
            }
         }
         x = 1;
         while (7 >= x) {
            y = 1;
            while (11 >= y) {
               // Cell (x, y) is drawn at (x*32 - 24, y*32 - 24): column 1 at pixel 8, column 7 at
               // 200.
               dx = (x * 32) - 24;
               dy = (y * 32) - 24;
               //a cell value holds the player colour (d / 20 + 1) and the growth stage ((d - 1) % 20 + 1)
               d = grid[x][y];
               c = (d / 20) + 1;
               v = ((d - 1) % 20) + 1;
               // s1..s4 count cells empty or held by colours 1, 4, 3, 2; a count of 0 skips that
               // colour's turn below.
               if ((c == 1) | (d == 0)) {
                  s1++;
               }
               if ((c == 4) | (d == 0)) {
                  s2++;
               }
               if ((c == 3) | (d == 0)) {
                  s3++;
               }
               if ((c == 2) | (d == 0)) {
                  s4++;
               }
               if ((grid[x][y] > 80) | (grid[x][y] < 0)) {
                  grid[x][y] = 0;
               }
               // AI move on the best cell: an empty cell gets stage 1 of col, an own cell one more
               // stage.
               if ((menuon == 0) & (boardChanged == 0) & (ai == 1) & (r == 1) & (tsc > 0) & (tsx == x) & (tsy == y)) {
                  if (d == 0) {
                     mudown = 1;
                     grid[x][y] = ((col * 20) - 19);
                     turn++;
                     tsc = 0;
                     if (vbon == 1) {
                        Lib_vibra.vibrate(1);
                     }
                  }
                  if (d > 0) {
                     mudown = 1;
                     grid[x][y] = (grid[x][y] + 1);
                     turn++;
                     tsc = 0;
                     if (vbon == 1) {
                        Lib_vibra.vibrate(1);
                     }
                  }
               }
               if ((menuon == 0) & (boardChanged == 0) & (ai == 0)) {
                  // A human tap acts once per press, as mudown stays 1 until release, and only on
                  // an empty or own cell.
                  if ((d == 0) & (mx == x) & (my == y) & (mdown == 1) & (mudown == 0)) {
                     mudown = 1;
                     grid[x][y] = ((col * 20) - 19);
                     turn++;
                     if (vbon == 1) {
                        Lib_vibra.vibrate(1);
                     }
                  }
                  if ((d > 0) & (c == col) & (mx == x) & (my == y) & (mdown == 1) & (mudown == 0)) {
                     mudown = 1;
                     grid[x][y] = (grid[x][y] + 1);
                     turn++;
                     if (vbon == 1) {
                        Lib_vibra.vibrate(1);
                     }
                  }
               }
               // Growth uses the stage read before this frame's move: stages 1..3 climb frame by
               // frame to rest at 4, 5..7 at 8, 9..12 at 13 and 14..19 at 20, so only 4, 8 and 13
               // wait for a tap.
               if ((v > 0) & (v < 4) & (d > 0)) {
                  grid[x][y] = (grid[x][y] + 1);
               }
               if ((v > 4) & (v < 8) & (d > 0)) {
                  grid[x][y] = (grid[x][y] + 1);
               }
               // Corners jump from stage 8..15, and edges below from 13..15, to stage 16 (c*20 -
               // 4), so a corner bursts after two taps, an edge after three, others after four.
               if ((v > 7) & (v < 16) & (((x == 1) & (y == 1)) | ((x == 7) & (y == 1)) | ((x == 1) & (y == 11)) | ((x == 7) & (y == 11)))) {
                  grid[x][y] = ((c * 20) - 4);
               }
               if ((v > 8) & (v < 13) & (d > 0)) {
                  grid[x][y] = (grid[x][y] + 1);
               }
               if ((v > 12) & (v < 16) & ((x == 1) | (x == 7) | (y == 1) | (y == 11))) {
                  grid[x][y] = ((c * 20) - 4);
               }
               if ((v > 13) & (v < 20) & (d > 0)) {
                  grid[x][y] = (grid[x][y] + 1);
               }
               // Stage 20 bursts: blam spreads the colour, then the cell empties.
               if ((v == 20) & (d > 0)) {
                  blam(x, y);
                  grid[x][y] = 0;
                  if (vbon == 1) {
                     Lib_vibra.vibrate(1);
                  }
               }
               // Only cells whose value differs from gw, the value last drawn, are redrawn; -1 in
               // gw forces it.
               if (gw[x][y] != grid[x][y]) {
                  gw[x][y] = grid[x][y];
                  chg = 1;
                  if (grid[x][y] == 0) {
                     graphics.drawImage(gfx[81], dx, dy, Graphics.TOP|Graphics.LEFT);
                  }
                  if (grid[x][y] > 0) {
                     graphics.drawImage(gfx[grid[x][y]], dx, dy, Graphics.TOP|Graphics.LEFT);
                  }
               }
               y++;
            }
            x++;
         }
         boardChanged = chg;
         int key = lastKey;
         lastKey = 0;
         // Any key toggles the menu; closing it resets gw so the board is redrawn over it.
         if (key != 0) {
            menuon = 1 - menuon;
            chg = 1;
            if (menuon == 0) {
               x = 1;
               while (7 >= x) {
                  y = 1;
                  while (11 >= y) {
                     gw[x][y] = -1;
                     y++;
                  }
                  x++;
               }
            }
         }
         // turn wraps after 2, 3 or 4 players, as pset 1..2, 3..5 or 6..9 sets.
         if (((pset == 1) | (pset == 2)) & (turn > 2)) {
            turn = 1;
         }
         if (((pset == 3) | (pset == 4) | (pset == 5)) & (turn > 3)) {
            turn = 1;
         }
         if (((pset == 6) | (pset == 7) | (pset == 8) | (pset == 9)) & (turn > 4)) {
            turn = 1;
         }
         if (menuon == 1) {
            y = 60;
            graphics.drawImage(men[pset], 30, y, Graphics.TOP|Graphics.LEFT);
            // Taps left of x 100 step pset back, taps from 100 to 279 forward, wrapping within
            // 1..9.
            if ((mousein(0, y, 100, 22) != 0) & (mdown == 1) & (mudown == 0)) {
               mudown = 1;
               pset--;
               chg = 1;
               if (pset < 1) {
                  pset = 9;
               }
            }
            if ((mousein(100, y, 180, 22) != 0) & (mdown == 1) & (mudown == 0)) {
               mudown = 1;
               pset++;
               chg = 1;
               if (pset > 9) {
                  pset = 1;
               }
            }
            y += 30;
            // men[10] or men[11] shows vibration off or on.
            graphics.drawImage(men[vbon + 10], 30, y, Graphics.TOP|Graphics.LEFT);
            if ((mousein(0, y, 240, 22) != 0) & (mdown == 1) & (mudown == 0)) {
               mudown = 1;
               chg = 1;
               vbon = 1 - vbon;
            }
            y += 80;
            // New game clears every cell and closes the menu; the row below only closes it.
            graphics.drawImage(men[12], 30, y, Graphics.TOP|Graphics.LEFT);
            if ((mousein(0, y, 240, 22) != 0) & (mdown == 1) & (mudown == 0)) {
               mudown = 1;
               x = 1;
               while (7 >= x) {
                  y = 1;
                  while (11 >= y) {
                     gw[x][y] = -1;
                     grid[x][y] = 0;
                     y++;
                  }
                  x++;
               }
               chg = 1;
               menuon = 0;
            }
            y += 40;
            graphics.drawImage(men[13], 30, y, Graphics.TOP|Graphics.LEFT);
            if ((mousein(0, y, 240, 22) != 0) & (mdown == 1) & (mudown == 0)) {
               mudown = 1;
               x = 1;
               while (7 >= x) {
                  y = 1;
                  while (11 >= y) {
                     gw[x][y] = -1;
                     y++;
                  }
                  x++;
               }
               chg = 1;
               menuon = 0;
            }
            // Keeps the screen repainted every frame while the menu is open.
            chg = 1;
         }
         // The blocks run in order, so a skipped colour passes to the next block in the same
         // frame; a skipped turn 4 becomes 5, wrapped to 1 on the next frame.
         if (turn == 1) {
            col = 1;
            if (s1 == 0) {
               turn++;
            }
            ai = 0;
            graphics.setColor(80, 0, 0);
         }
         if (turn == 2) {
            col = 4;
            if (s2 == 0) {
               turn++;
            }
            ai = 0;
            if ((pset == 1) | (pset == 3) | (pset == 6)) {
               ai = 1;
            }
            graphics.setColor(0, 40, 80);
         }
         if (turn == 3) {
            col = 3;
            if (s3 == 0) {
               turn++;
            }
            ai = 0;
            if ((pset == 3) | (pset == 4) | (pset == 6) | (pset == 7)) {
               ai = 1;
            }
            graphics.setColor(0, 80, 0);
         }
         if (turn == 4) {
            col = 2;
            if (s4 == 0) {
               turn++;
            }
            ai = 0;
            if ((pset == 8) | (pset == 6) | (pset == 7)) {
               ai = 1;
            }
            graphics.setColor(80, 80, 0);
         }
         // Paints the frame around the board in the current turn's colour.
         graphics.fillRect(0, 0, 240, 8);
         graphics.fillRect(0, 0, 8, 400);
         graphics.fillRect(232, 0, 8, 400);
         graphics.fillRect(0, 360, 240, 80);
         // Pixel 8..39 maps to column 1, 40..71 to column 2.
         mx = ((Lib_sensor.pointer_pressed_x() - 8) / 32) + 1;
         my = ((Lib_sensor.pointer_pressed_y() - 8) / 32) + 1;
         mxr = Lib_sensor.pointer_pressed_x();
         myr = Lib_sensor.pointer_pressed_y();
         m2x = Lib_sensor.pointer_dragged_x();
         m2y = Lib_sensor.pointer_dragged_y();
         mdown = Lib_sensor.pointer_state();
         if (mdown == 0) {
            mudown = 0;
         }
         // A zero gap between frames counts as 1 ms so fps never divides by zero.
         fpsdif = (int)System.currentTimeMillis() - fpswas;
         if (fpsdif == 0) {
            fpsdif = 1;
         }
         fps = 1000 / fpsdif;
         fpswas = (int)System.currentTimeMillis();
         if (chg == 1) {
            MainCanvas canvas = instance;
            canvas.repaint();
            canvas.serviceRepaints();
            chg = 0;
         }
         if (0 != 0) {
            break;
         }
      }
      AppHost.fw.destroyApp(true);
   }

   static public int mx;
   static public int my;
   static public int myr;
   static public int dx;
   static public int fps;
   static public int sc[][]; //AI score for each cell; the highest one becomes the AI's move.
   static public int reset;
   static public int mdown;
   static public int turn;
   static public int fpsdif;
   static public int mxr;
   static public int fx;
   static public int cls_g;
   /**
    * 1 once the current press has been used; cleared when the pointer is released.
    */
   static public int mudown;
   static public int menuon;
   static public int x;
   static public int tsc;
   static public int gamemode;
   static public int most;
   static public int grid[][]; //our playing grid
   static public int gx;
   static public int fy;
   static public int gy;
   static public int gw[][];
   static public int r;
   static public int tsx;
   static public int tsy;
   static public Image sht;
   static public Image introImage;
   static public int fpswas;
   static public Image menu;
   static public int n;
   static public Image men[];
   static public int m2y;
   static public int m2x;
   /**
    * Player setup 1..9: sets player count and AI colours; men[pset] shows it.
    */
   static public int pset;
   static public Image gfx[];
   static public int scrh;
   static public int scrw;
   static public int cls_r;
}
