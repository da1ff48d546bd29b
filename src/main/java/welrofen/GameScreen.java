/*
 * Deals a board of paired tile kinds, lets keys or taps pick tiles, and removes a picked pair that
 * canJoin can link, with a tone and a burst of sparks, showing GameWin once the board is empty. A
 * Timer fires a TimerTask for this screen every second, and when TimeDown counts to zero goMain
 * returns to the menu. A separate animator thread repeats run and tickSparks while sparks remain;
 * burst, tickSparks, stopSparks and the spark loop in paint all lock this screen because that
 * thread and the event thread share the sparks list and the animator field.
 */
package welrofen;

import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;

/**
 * The game screen: a board of tile pairs to clear against the clock. Two tiles of one kind vanish
 * when a path of at most three straight segments through empty cells joins them; the path may run
 * along the empty ring around the board.
 */
public class GameScreen
    extends GameCanvas implements Runnable {
  /**
   * The number of tile kinds; paint draws images[value - 1], so images needs at least this many
   * entries.
   */
  public int SeedCount;
  /**
   * Cell size in pixels; the board layout, the tap mapping and the drawing all divide or multiply
   * by these.
   */
  public int HSize = 22;
  public int VSize = 22;
  public Image[] images;
  public boolean HASSOUND = true;
  /**
   * Indexed by SoundLevel in paint, so it needs five images, for levels 0 to 4.
   */
  public Image[] SoundImages;
  public Image HintImage;
  public Image ShuffleImage;
  public Image PauseImage;
  /**
   * While set, pick, hint and shuffle do nothing, and paint hides the board behind the pause icon.
   */
  public boolean Paused = false;

  private static final int GAME_SECONDS = 300;
  private static final int MILLIS_PER_TICK = 100;

  private WelroFen welrofen;
  private MainMenu mainmenu;
  private GameWin gamewin;
  private int Level;
  /**
   * Null while stopped; startTimer replaces it and stopTimer cancels it.
   */
  private Timer timer;
  private Random random = new Random();
  // Runs the sparks' animation while sparks remain.
  private Thread animator;

  /**
   * board[x][y] holds a tile's kind + 1, or 0 where the cell is empty. The tiles lie at x 1 to cols
   * and y 1 to rows; the cells around them are the empty ring that paths may run along.
   */
  int[][] board;
  int cols;
  int rows;
  int TimeLeft = GAME_SECONDS;
  /**
   * The cursor in board coordinates, which keyPressed keeps within 1 to cols and 1 to rows.
   */
  private int cursorX = 1;
  private int cursorY = 1;
  // selX is 0 while no tile is picked.
  private int selX = 0;
  private int selY = 0;
  // The pair that the hint frames, as {x1, y1, x2, y2}, or null.
  int[] hint;
  // 0 is silent; a vanishing pair plays a tone at volume SoundLevel * 25.
  int SoundLevel = 2;
  // The sparks of vanished pairs, linked behind this plain list head.
  ListItem sparks = new ListItem();

  public GameScreen(WelroFen midlet, MainMenu menu, int level) {
    // Passing false leaves key events unsuppressed, so keyPressed is called.
    super(false);
    try {
      welrofen = midlet;
      mainmenu = menu;
      Level = level;
      jbInit();
    }
    catch (Exception e) {
      // A failure in jbInit is only printed, so the screen may be left with no board or timer.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // For example, Level 2 gives 8 + 4 * 2 = 16 kinds.
    SeedCount = 8 + 4 * Level;
    // The board fills the canvas above one status row.
    cols = getWidth() / HSize;
    // A 176 by 176 canvas gives 176 / 22 = 8 columns and 176 / 22 - 1 = 7 rows, with the last row
    // left for the status line.
    rows = getHeight() / VSize - 1;
    // The extra two columns and rows are the empty ring at index 0 and at cols + 1 and rows + 1.
    board = new int[cols + 2][rows + 2];
    // The kinds are dealt two tiles at a time, then laid out at random.
    for (int n = 0; n < cols * rows / 2 * 2; n++) {
      board[n % cols + 1][n / cols + 1] = n / 2 % SeedCount + 1;
    }
    shuffle();
    startTimer();
  }

  /**
   * Lays the tiles out again at random over the cells that they occupy.
   */
  void shuffle() {
    int[] kinds = new int[cols * rows];
    int k = 0;
    for (int x = 1; x <= cols; x++) {
      for (int y = 1; y <= rows; y++) {
        if (board[x][y] != 0) {
          kinds[k++] = board[x][y];
        }
      }
    }
    // Fisher–Yates: each position n swaps with a random index from 0 to n, so every order is
    // equally likely.
    for (int n = k - 1; n > 0; n--) {
      int m = random.nextInt(n + 1);
      int t = kinds[n];
      kinds[n] = kinds[m];
      kinds[m] = t;
    }
    for (int x = 1; x <= cols; x++) {
      for (int y = 1; y <= rows; y++) {
        if (board[x][y] != 0) {
          // The values are written back to the same nonempty cells in the same scan, so empty
          // cells stay empty and each kind's count is kept.
          board[x][y] = kinds[--k];
        }
      }
    }
    // The selection and the hint are dropped because their cells may now hold other kinds.
    selX = 0;
    hint = null;
  }

  /**
   * A pair that can be joined now, as {x1, y1, x2, y2}, or null where there is none.
   */
  private int[] findPair() {
    // Cells are numbered row by row with x = n % cols + 1, so the first joinable pair in that
    // order is returned; every later pair costs a canJoin call.
    for (int n = 0; n < cols * rows; n++) {
      for (int m = n + 1; m < cols * rows; m++) {
        int[] pair = {n % cols + 1, n / cols + 1, m % cols + 1, m / cols + 1};
        if (canJoin(pair[0], pair[1], pair[2], pair[3])) {
          return pair;
        }
      }
    }
    return null;
  }

  /**
   * Whether the tiles at (x1, y1) and (x2, y2) are of one kind and a path of at most three
   * straight segments through empty cells joins them.
   */
  boolean canJoin(int x1, int y1, int x2, int y2) {
    int kind = board[x1][y1];
    // Empty cells, different kinds and a tile paired with itself are rejected before any path
    // search.
    if (kind == 0 || kind != board[x2][y2] || (x1 == x2 && y1 == y2)) {
      return false;
    }
    // The two tiles are lifted off while the segments are tried, so that they may end on them.
    board[x1][y1] = 0;
    board[x2][y2] = 0;
    boolean found = false;
    // Across, along column c, across; then down, along row r, down.
    for (int c = 0; c <= cols + 1 && !found; c++) {
      // Zero-length segments pass through the lifted cells, so this one loop covers straight
      // lines, one turn and two turns. For (2, 2) and (4, 3), c = 3 needs (3, 2), then (3, 3),
      // then (4, 3) to be empty.
      found = empty(x1, y1, c, y1) && empty(c, y1, c, y2) && empty(c, y2, x2, y2);
    }
    for (int r = 0; r <= rows + 1 && !found; r++) {
      // Rows 0 and rows + 1 are the ring, so two tiles on row 1 with a blocker between them join
      // through r = 0.
      found = empty(x1, y1, x1, r) && empty(x1, r, x2, r) && empty(x2, r, x2, y2);
    }
    board[x1][y1] = kind;
    board[x2][y2] = kind;
    return found;
  }

  /**
   * Whether every cell from (x1, y1) to (x2, y2), a straight segment or the whole board, is empty.
   */
  private boolean empty(int x1, int y1, int x2, int y2) {
    // Checks the inclusive rectangle between the points, so pick can also test the whole board
    // with (1, 1, cols, rows).
    for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
      for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
        if (board[x][y] != 0) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Picks the tile at (x, y): both it and the picked tile vanish when they can be joined,
   * otherwise it becomes the picked tile.
   */
  void pick(int x, int y) {
    if (Paused || board[x][y] == 0) {
      return;
    }
    // A tile that cannot join the picked one, including the picked tile itself, becomes the new
    // selection.
    if (selX != 0 && canJoin(selX, selY, x, y)) {
      burst(selX, selY);
      burst(x, y);
      board[selX][selY] = 0;
      board[x][y] = 0;
      selX = 0;
      hint = null;
      if (SoundLevel > 0) {
        try {
          // Plays MIDI note 72 for 100 ms, at volume 25 to 100 for sound levels 1 to 4; a media
          // failure is printed and play goes on.
          Manager.playTone(72, 100, SoundLevel * 25);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Once no tile is left the game is won, and the clock and sparks stop before GameWin is
      // shown.
      if (empty(1, 1, cols, rows)) {
        stopTimer();
        stopSparks();
        // The GameWin is kept so that goMain can stop it.
        gamewin = new GameWin(this, Level);
        Display.getDisplay(welrofen).setCurrent(gamewin);
        gamewin.start();
      }
    }
    else {
      selX = x;
      selY = y;
    }
    repaint();
  }

  protected void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
      case Canvas.UP:
        cursorY = Math.max(1, cursorY - 1);
        break;
      case Canvas.DOWN:
        cursorY = Math.min(rows, cursorY + 1);
        break;
      case Canvas.LEFT:
        cursorX = Math.max(1, cursorX - 1);
        break;
      case Canvas.RIGHT:
        cursorX = Math.min(cols, cursorX + 1);
        break;
      case Canvas.FIRE:
        pick(cursorX, cursorY);
        break;
      case Canvas.GAME_A:
        if (!Paused) {
          hint = findPair();
        }
        break;
      case Canvas.GAME_B:
        if (!Paused) {
          shuffle();
        }
        break;
      case Canvas.GAME_C:
        Paused = !Paused;
        break;
      case Canvas.GAME_D:
        // The level cycles 0 to 4, so from 2 it steps to 3, 4, 0, 1.
        SoundLevel = (SoundLevel + 1) % 5;
        break;
    }
    // Every key, including unmapped ones, repaints.
    repaint();
  }

  /**
   * A tap on a tile picks it. The status row's last four cells hold the icons of the tools that
   * GAME_A to GAME_D work: hint, shuffle, pause and sound.
   */
  protected void pointerPressed(int x, int y) {
    // Board taps map to cells by division; a tap at pixel (5, 5) picks (1, 1).
    if (y < rows * VSize) {
      pick(x / HSize + 1, y / VSize + 1);
    }
    else if (x >= getWidth() - 4 * HSize) {
      // The icon index 0 to 3 is added to GAME_A, using the MIDP constants GAME_A to GAME_D being
      // consecutive, and getKeyCode turns it back into a key for keyPressed. On a 176-wide canvas
      // the icons start at 88, so a tap at 93 works the hint; taps left of 88 do nothing.
      keyPressed(getKeyCode(Canvas.GAME_A + (x - getWidth() + 4 * HSize) / HSize));
    }
  }

  /**
   * Starts a burst of sparks from the centre of the cell (x, y), and the animation if it is not
   * running.
   */
  private synchronized void burst(int x, int y) {
    for (int i = 0; i < 12; i++) {
      // Positions are shifted left 8 bits, velocities fall in -512 to 511, OR-ing with 0x808080
      // keeps every colour channel at 128 or more, and the last argument, 10 to 19, is the number
      // of ticks the spark lives, as SparkTest shows with 3.
      Spark spark = new Spark(((x - 1) * HSize + HSize / 2) << 8, ((y - 1) * VSize + VSize / 2) << 8,
                              random.nextInt(1024) - 512, random.nextInt(1024) - 512,
                              random.nextInt(0x1000000) | 0x808080, 10 + random.nextInt(10));
      // Each spark is linked in right after the head, so the newest come first.
      spark.prev = sparks;
      spark.next = sparks.next;
      if (sparks.next != null) {
        sparks.next.prev = spark;
      }
      sparks.next = spark;
    }
    // The lock with tickSparks means a burst either joins a running animation or sees animator
    // cleared and starts a new thread.
    if (animator == null) {
      animator = new Thread(this);
      animator.start();
    }
  }

  /**
   * Ticks every spark. Returns false, and the animation ends, once no spark is left or once
   * another thread is the animator.
   */
  private synchronized boolean tickSparks(Thread thread) {
    // stopSparks or a newer animator makes the old thread stop here.
    if (thread != animator) {
      return false;
    }
    for (ListItem spark = sparks.next; spark != null; ) {
      // A spark whose ticks run out removes itself, so next is taken first.
      ListItem next = spark.next;
      ((Spark) spark).tick();
      spark = next;
    }
    if (sparks.next == null) {
      // Clearing the animator lets the next burst start a fresh thread.
      animator = null;
    }
    return animator != null;
  }

  private synchronized void stopSparks() {
    // The running thread exits at its next tick; the sparks stay in the list.
    animator = null;
  }

  /**
   * The sparks' animation: a tick every MILLIS_PER_TICK, each drawn, until it ends.
   */
  public void run() {
    Thread currentThread = Thread.currentThread();
    try {
      do {
        repaint();
        Thread.sleep(MILLIS_PER_TICK);
      }
      while (tickSparks(currentThread));
      // A last repaint wipes the final sparks off the screen.
      repaint();
    }
    catch (InterruptedException e) {}
  }

  public void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    // The sound icon shows the current SoundLevel.
    Image[] tools = {HintImage, ShuffleImage, PauseImage, SoundImages[SoundLevel]};
    for (int i = 0; i < 4; i++) {
      g.drawImage(tools[i], getWidth() - (4 - i) * HSize + 3, rows * VSize + 3,
                  Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(0xffffff);
    g.drawString("Time " + TimeLeft, 2, rows * VSize + 4, Graphics.TOP | Graphics.LEFT);
    if (Paused) {
      g.drawImage(PauseImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      // The board is not drawn while paused.
      return;
    }
    for (int x = 1; x <= cols; x++) {
      for (int y = 1; y <= rows; y++) {
        if (board[x][y] != 0) {
          frame(g, x, y, 0x808080);
          g.drawImage(images[board[x][y] - 1], (x - 1) * HSize + 1, (y - 1) * VSize + 1,
                      Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    if (hint != null) {
      frame(g, hint[0], hint[1], 0x00ff00);
      frame(g, hint[2], hint[3], 0x00ff00);
    }
    // The selection's red frame is drawn after the hint's green one, so it wins where they
    // overlap.
    if (selX != 0) {
      frame(g, selX, selY, 0xff0000);
    }
    // The cursor is drawn inside the tile's frame, so that it shows on a framed tile too.
    g.setColor(0xffffff);
    g.drawRect((cursorX - 1) * HSize + 1, (cursorY - 1) * VSize + 1, HSize - 3, VSize - 3);
    // The animator thread changes the list during tickSparks, so it is walked under the same lock.
    synchronized (this) {
      for (ListItem spark = sparks.next; spark != null; spark = spark.next) {
        ((Spark) spark).draw(g);
      }
    }
  }

  private void frame(Graphics g, int x, int y, int colour) {
    g.setColor(colour);
    // A width of HSize - 1 keeps the frame inside its own cell.
    g.drawRect((x - 1) * HSize, (y - 1) * VSize, HSize - 1, VSize - 1);
  }

  private void startTimer() {
    timer = new Timer();
    // The first tick comes one second after the start, then one follows every second.
    timer.schedule(new TimerTask(this), 1000, 1000);
  }

  private void stopTimer() {
    // Safe to call twice, as goMain does after a win has already stopped the timer.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Called each second while the game is not paused. When the time runs out the game is lost.
   */
  public void TimeDown() {
    TimeLeft--;
    repaint();
    if (TimeLeft <= 0) {
      // On the tick that brings TimeLeft to 0 or below, the game returns to the menu.
      goMain();
    }
  }

  public void goMain() {
    stopTimer();
    // GameWin is stopped only when a win created it.
    stopSparks();
    if (gamewin != null) {
      gamewin.stop();
    }
    Display.getDisplay(welrofen).setCurrent(mainmenu);
  }

  public void goPause() {
    Paused = true;
    // Unlike the GAME_C toggle, this also stops the clock.
    stopTimer();
  }

  /**
   * Runs the timer again. With resume false the game stays paused until the player resumes it.
   */
  public void goActive(boolean resume) {
    Paused = !resume;
    startTimer();
  }
}
