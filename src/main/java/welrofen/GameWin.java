package welrofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameWin
    extends GameCanvas implements Runnable {
  private GameScreen gamescreen;
  private int Level;

  //  Thread and other objects used for animation
  private Thread myThread;

  private int x = 0;
  private int len;
  private Image cong;
  private Image won;

  //  Constant for timing

  private static final int MILLIS_PER_TICK = 100;

  public GameWin(GameScreen screen, int level) {
    super(false);
    try {

      gamescreen = screen;
      Level = level;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void jbInit() throws Exception {
    try {
      won = Image.createImage("/res/img/won.png");

      Image img = Image.createImage("/res/img/cong.png");
      len = img.getWidth();
      // The strip is the banner with one screen width of padding on each side. For a 176-wide
      // screen and a 100-wide banner, it is 452 wide and the banner sits at x 176 to 275.
      cong = Image.createImage(len + getWidth() * 2, img.getHeight());
      cong.getGraphics().setColor(0);
      // The padding is filled black so the scrolling window can show empty space on either side of
      // the banner.
      cong.getGraphics().fillRect(0, 0, cong.getWidth(), cong.getHeight());
      cong.getGraphics().drawImage(img, getWidth(), 0, Graphics.TOP | Graphics.LEFT);
      img = null;

    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // A window starting at x equal to the screen width begins exactly at the banner's left edge,
    // so the first frame shows the banner from its start.
    x = getWidth();
  }

  /**
   *  Start the animation by creating and starting the myThread
   */
  synchronized void start() {
    myThread = new Thread(this);
    myThread.start();
  }

  /**
   *  Stop the animation by deleting the myThread
   */

  synchronized void stop() {
    myThread = null;
  }

  /**
   *  The run() method implements the animation.  In each iteration, the
   *  canvas is repainted, and then the scrolling banner advances by one
   *  pixel after waiting out the rest of the tick.
   */

  public void run() {
    Thread currentThread = Thread.currentThread();
    try {
      // The loop ends once stop() clears myThread, or once start() replaces it with a newer
      // thread.
      while (currentThread == myThread) {
        long startTime = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long timeTaken = System.currentTimeMillis() - startTime;
        if (timeTaken < MILLIS_PER_TICK) {
          synchronized (this) {
            // wait() releases the monitor while sleeping. The banner only advances on frames that
            // finished within the tick, so slow frames hold it still.
            wait(MILLIS_PER_TICK - timeTaken);
            x++;
            // Past screen width plus len, the window covers only the right padding. Resetting to 0
            // shows the left padding, and the banner then scrolls in from the right.
            if (x > getWidth() + len) {
              x = 0;
            }
          }
        }
        else {
          Thread.yield();
        }
      }
    }
    catch (InterruptedException e) {}
  }

  /**
   *  Paint the canvas: the scrolling congratulation banner, the "won"
   *  image, a hint for the next level and the credits.
   */

  public void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(255, 255, 255);
    // Here x never exceeds width + len, so x + width is at most len + 2 * width, which is the
    // strip's full width.
    Image img = Image.createImage(cong, x, 0, getWidth(), cong.getHeight(), Sprite.TRANS_NONE);
    g.drawImage(img, 0, 25, Graphics.TOP | Graphics.LEFT);
    img = null;
    g.drawImage(won, (getWidth() - won.getWidth()) / 2, 55, Graphics.TOP | Graphics.LEFT);
    // Any other level gets no hint line.
    if (Level == 0) {
      g.drawString("Try to solve [Normal] next time.", 5, 85, Graphics.TOP | Graphics.LEFT);
    }
    else if (Level == 1) {
      g.drawString("Try to solve [Hard] next time.", 5, 85, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(0xffff);
    g.drawString("By Alex Sample", 5, getHeight() - 55, Graphics.TOP | Graphics.LEFT);
    g.drawString("author@mail.example", 5, getHeight() - 40, Graphics.TOP | Graphics.LEFT);
    g.drawString("Nov.2004. All rights reserved", 5, getHeight() - 25, Graphics.TOP | Graphics.LEFT);

  }

  /**
   * A tap anywhere returns to the main menu.
   */
  protected void pointerPressed(int x, int y) {
    gamescreen.goMain();
  }

  /** processes a keyboard key being pressed */
  public void keyPressed(int keyCode) {
    keyCode = this.getGameAction(keyCode);
    if (keyCode == Canvas.FIRE) {
      gamescreen.goMain();
    }
  }

}
