/*
 * Draws a level-selection menu into the canvas's off-screen buffer and turns key presses or taps
 * into a choice of level 0, 1 or 2. The background and labels are painted once at construction,
 * and only the selection frames are redrawn as the choice changes. Starting a game builds a
 * GameScreen for the chosen level, fills in its images and makes it current. goPause and goActive
 * let the midlet suspend that game and later return to it.
 */
package welrofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class MainMenu
    extends GameCanvas {
  public int ScreenHeight;
  public int ScreenWidth;
  /**
   * Width and height of the three level labels, left to right, followed by the heading image; the
   * label sizes set both the drawn frames and the tap areas.
   */
  public int[][] imagesizes = {
      {36, 14}
      ,
      {67, 14}
      ,
      {44, 14}
      ,
      {176, 65}
  };
  private Display display;
  private WelroFen welrofen;
  private GameScreen gamescreen;
  /**
   * Set when a running game is paused, so goActive resumes the game instead of showing the menu.
   */
  public boolean interrupted = false;
  private int selected = 0;

  public MainMenu(WelroFen midlet) {
    super(false);
    try {
      welrofen = midlet;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    ScreenHeight = this.getHeight();
    ScreenWidth = this.getWidth();

    display = Display.getDisplay(welrofen);
    paintback();
    paintselect();
  }

  protected void pointerPressed(int x, int y) {

    // The edges of the centred middle label. With width 176 they are 54 and 121.
    int middleLeft = (ScreenWidth - imagesizes[1][0]) / 2;
    int middleRight = (ScreenWidth + imagesizes[1][0]) / 2;
    int tapped = -1;
    // The 10-pixel quit box in the bottom-right corner is checked before any label.
    if (x > ScreenWidth - 10 && y > ScreenHeight - 10) {
      WelroFen.quitApp();
      return;
    }
    // Each test matches the outer frame drawn by paintselect; with width 176 the left area runs
    // from x 5 to 47 and the right one from 128 to 178.
    if (x > middleLeft - imagesizes[0][0] - 13 && y > ScreenHeight - 58 && x < middleLeft - imagesizes[0][0] - 13 + imagesizes[0][0] + 6 &&
        y < ScreenHeight - 58 + imagesizes[0][1] + 5) {
      tapped = 0;
    }
    if (x > middleLeft - 3 && y > ScreenHeight - 58 && x < middleLeft - 3 + imagesizes[1][0] + 6 &&
        y < ScreenHeight - 58 + imagesizes[1][1] + 5) {
      tapped = 1;
    }

    if (x > middleRight + 7 && y > ScreenHeight - 58 && x < middleRight + 7 + imagesizes[2][0] + 6 &&
        y < ScreenHeight - 58 + imagesizes[2][1] + 5) {
      tapped = 2;
    }
    if (tapped < 0) {
      return;
    }

    // A first tap on a label only selects it; tapping the label already selected starts the game.
    if (tapped != selected) {
      selected = tapped;
      paintselect();
      repaint();
    }
    else {
      gamestart();
    }
  }

  protected void keyPressed(int keyCode) {
    int action = this.getGameAction(keyCode);
    int oldSelected = selected;
    switch (action) {
      case Canvas.LEFT:
      case Canvas.UP:
        selected--;
        break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
        selected++;
        break;
    }
    // Stepping past either end wraps around, so LEFT from 0 gives 2 and RIGHT from 2 gives 0.
    if (selected == -1) {
      selected = 2;
    }
    if (selected == 3) {
      selected = 0;
    }
    if (oldSelected != selected) {
      paintselect();
      repaint();
    }

    // FIRE starts a game with the current selection and clears any earlier pause mark.
    if (action == Canvas.FIRE) {
      interrupted = false;
      gamestart();
    }
  }

  public void paint(Graphics g) {
    // All drawing goes to the off-screen buffer, so paint only needs to draw it.
    super.paint(g);
  }

  private void paintback() {
    Graphics g = this.getGraphics();

    g.setColor(5, 5, 5);
    g.fillRect(0, 0, ScreenWidth, ScreenHeight);

    try {

      // lvl.png holds the three labels stacked at rows 0, 15 and 30, and each is cut out at its
      // listed size.
      Image img = Image.createImage("/res/img/lvl.png");
      Image img0 = Image.createImage(img, 0, 0, imagesizes[0][0], imagesizes[0][1], Sprite.TRANS_NONE);
      Image img1 = Image.createImage(img, 0, 15, imagesizes[1][0], imagesizes[1][1], Sprite.TRANS_NONE);
      Image img2 = Image.createImage(img, 0, 30, imagesizes[2][0], imagesizes[2][1], Sprite.TRANS_NONE);

      int middleLeft = (ScreenWidth - imagesizes[1][0]) / 2;
      int middleRight = (ScreenWidth + imagesizes[1][0]) / 2;
      // Labels sit 55 pixels above the bottom, with the middle one centred and the others 10
      // pixels to either side, each with a one-pixel frame in its level colour.
      g.drawImage(img0, middleLeft - imagesizes[0][0] - 10, ScreenHeight - 55,
                  Graphics.TOP | Graphics.LEFT);
      g.setColor(0, 255, 0);
      g.drawRect(middleLeft - imagesizes[0][0] - 11, ScreenHeight - 56, imagesizes[0][0] + 2, imagesizes[0][1] + 1);

      g.drawImage(img1, middleLeft, ScreenHeight - 55, Graphics.TOP | Graphics.LEFT);

      g.setColor(255, 255, 0);
      g.drawRect(middleLeft - 1, ScreenHeight - 56, imagesizes[1][0] + 2, imagesizes[1][1] + 1);

      g.drawImage(img2, middleRight + 10, ScreenHeight - 55, Graphics.TOP | Graphics.LEFT);

      g.setColor(255, 0, 0);
      g.drawRect(middleRight + 9, ScreenHeight - 56, imagesizes[2][0] + 2, imagesizes[2][1] + 1);
      img = null;
      img0 = null;
      img1 = null;
      img2 = null;

      img = Image.createImage("/res/img/select_lvl.png");
      g.drawImage(img, (ScreenWidth - imagesizes[3][0]) / 2, 50, Graphics.TOP | Graphics.LEFT);
      img = null;

      // quit box in the bottom right corner
      g.setColor(255, 255, 255);
      g.drawRect(ScreenWidth - 10, ScreenHeight - 10, 9, 9);
      g.drawLine(ScreenWidth - 10, ScreenHeight - 10, ScreenWidth, ScreenHeight);
      g.drawLine(ScreenWidth - 10, ScreenHeight, ScreenWidth, ScreenHeight - 10);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    g = null;
  }

  private void paintselect() {
    Graphics g = this.getGraphics();

    // Each frame lies two pixels outside the label's fixed frame; the selected one takes its level
    // colour and the others are drawn in black, which covers the previous highlight.
    int middleLeft = (ScreenWidth - imagesizes[1][0]) / 2;
    int middleRight = (ScreenWidth + imagesizes[1][0]) / 2;

    if (selected != 0) {
      g.setColor(0, 0, 0);
    }
    else {
      g.setColor(0, 255, 0);
    }
    g.drawRect(middleLeft - imagesizes[0][0] - 13, ScreenHeight - 58, imagesizes[0][0] + 6, imagesizes[0][1] + 5);

    if (selected != 1) {
      g.setColor(0, 0, 0);
    }
    else {
      g.setColor(255, 255, 0);
    }
    g.drawRect(middleLeft - 3, ScreenHeight - 58, imagesizes[1][0] + 6, imagesizes[1][1] + 5);

    if (selected != 2) {
      g.setColor(0, 0, 0);
    }
    else {
      g.setColor(255, 0, 0);
    }
    g.drawRect(middleRight + 7, ScreenHeight - 58, imagesizes[2][0] + 6, imagesizes[2][1] + 5);
  }

  private void gamestart() {
    // The new screen gets the current selection as its level, and its image arrays are filled
    // before it is shown.
    gamescreen = new GameScreen(this.welrofen, this, selected);
    readImages();
    gamescreen.repaint();

    Display.getDisplay(welrofen).setCurrent(gamescreen);

    gamescreen.repaint();
  }

  private void readImages() {
    gamescreen.images = new Image[gamescreen.SeedCount];
    try {
      // cut the figure strip into one image per seed
      Image img = Image.createImage("/res/img/figs.png");
      // Each seed image is HSize-2 by VSize-2; drawing the strip shifted left by (i-1) cell widths
      // leaves the i-th cell, so with HSize 22 seed 3 shows strip columns 40 to 59.
      for (int i = 1; i <= gamescreen.SeedCount; i++) {
        gamescreen.images[i - 1] = Image.createImage(gamescreen.HSize - 2, gamescreen.VSize - 2);
        Graphics g = gamescreen.images[i - 1].getGraphics();
        g.drawImage(img, (1 - i) * (gamescreen.HSize - 2), 0, Graphics.TOP | Graphics.LEFT);
      }

    }
    catch (Exception ee) {
      ee.printStackTrace();
    }

    if (gamescreen.HASSOUND) {
      gamescreen.SoundImages = new Image[5];
      // Each sound image is loaded in its own try, so one missing file leaves only that slot null.
      for (int i = 0; i <= 4; i++) {
        try {
          gamescreen.SoundImages[i] = Image.createImage("/res/img/sound" + i + ".png");
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // These three share one try, so a failure skips the loading of any that follow.
    try {
      gamescreen.HintImage = Image.createImage("/res/img/Hint.png");
      gamescreen.ShuffleImage = Image.createImage("/res/img/Shuffle.png");
      gamescreen.PauseImage = Image.createImage("/res/img/pause.png");

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing until a game has been started from this menu.
   */
  public void goPause() {
    if (this.gamescreen != null) {
      this.gamescreen.goPause();

      this.interrupted = true;
    }
  }

  /**
   * interrupted stays set after resuming, so later starts keep returning to the game.
   */
  public void goActive() {
    if (this.interrupted) {
      this.gamescreen.goActive(false);
      Display.getDisplay(welrofen).setCurrent(gamescreen);
    }
  }
}
