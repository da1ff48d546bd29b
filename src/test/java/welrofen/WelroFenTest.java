/*
 * Each test boots the MIDlet headless, waits for the wanted screen, sets the board directly where
 * needed and calls the key and pointer handlers on the test thread.
 */
package welrofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host and drives its screens as a player would.
 */
public class WelroFenTest {
  private WelroFen midlet;
  private MainMenu menu;

  @Before
  public void startMidlet() throws Exception {
    // The MIDlet is loaded through the system class loader, so the cast to WelroFen below names
    // the same class the test uses.
    Headless.main(new String[] {"--appclassloader", "system", "welrofen.WelroFen"});
    midlet = (WelroFen) MIDletBridge.getCurrentMIDlet();
    menu = shown(MainMenu.class);
  }

  private <T> T shown(Class<T> screen) throws InterruptedException {
    // Screen changes arrive asynchronously, so this polls up to 50 times at 100 ms; if another
    // screen is still current, the cast throws ClassCastException.
    for (int i = 0; i < 50 && !screen.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
      Thread.sleep(100);
    }
    return screen.cast(Display.getDisplay(midlet).getCurrent());
  }

  /** The key code of a game action on this device. */
  private int key(int action) {
    // Any Canvas maps a game action to this device's key code, so the menu serves for every
    // screen.
    return menu.getKeyCode(action);
  }

  /** Starts the Easy level and fills its board with blocking tiles of kind 2 (board value 3). */
  private GameScreen fullBoard() throws InterruptedException {
    // FIRE on the fresh menu starts the Easy level, whose 12 kinds the tap test confirms.
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    for (int x = 1; x <= game.cols; x++) {
      for (int y = 1; y <= game.rows; y++) {
        game.board[x][y] = 3;
      }
    }
    return game;
  }

  /**
   * Starts the Easy level with a board that holds only a pair of kind 0 at (1, 1) and (2, 1), and a
   * lone tile of kind 1 at (5, 5).
   */
  private GameScreen onePair() throws InterruptedException {
    GameScreen game = fullBoard();
    for (int x = 1; x <= game.cols; x++) {
      // Whole columns are cleared, ring cells included.
      java.util.Arrays.fill(game.board[x], 0);
    }
    game.board[1][1] = 1;
    game.board[2][1] = 1;
    game.board[5][5] = 2;
    return game;
  }

  private static void tapPair(GameScreen game) {
    // Pixel (5, 5) lies in cell (1, 1), and HSize + 5 puts the second tap in (2, 1).
    game.pointerPressed(5, 5);
    game.pointerPressed(game.HSize + 5, 5);
  }

  /** How many cells hold each board value, 0 (empty) included. */
  private static int[] counts(GameScreen game) {
    // Indexed by board value, so the array runs from 0 (empty) to SeedCount.
    int[] counts = new int[game.SeedCount + 1];
    for (int x = 1; x <= game.cols; x++) {
      for (int y = 1; y <= game.rows; y++) {
        counts[game.board[x][y]]++;
      }
    }
    return counts;
  }

  @Test
  public void menuKeysWrapAroundAndFireStartsThatLevelWithEveryKindInPairs() throws Exception {
    // UP from the first level wraps to the last, whose 16 kinds are 8 + 4 * 2.
    menu.keyPressed(key(Canvas.UP));
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    assertEquals(16, game.SeedCount);
    assertEquals(8, game.cols);
    assertEquals(7, game.rows);
    int[] counts = counts(game);
    // 8 * 7 = 56 cells is even, so none stays empty.
    assertEquals(0, counts[0]);
    for (int k = 1; k <= game.SeedCount; k++) {
      assertTrue(counts[k] > 0 && counts[k] % 2 == 0);
    }
  }

  @Test
  public void firstTapSelectsALevelAndSecondTapStartsIt() throws Exception {
    menu.pointerPressed(88, 130);
    assertSame(menu, Display.getDisplay(midlet).getCurrent());
    menu.pointerPressed(88, 130);
    assertEquals(12, shown(GameScreen.class).SeedCount);
  }

  @Test
  public void tapOnTheQuitCornerEndsTheMidlet() {
    menu.pointerPressed(menu.getWidth() - 3, menu.getHeight() - 3);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void joiningAPairRemovesItAndAPickThatCannotJoinDoesNot() throws Exception {
    GameScreen game = onePair();
    game.board[6][6] = 3;
    // Pixel 4 * HSize + 5 maps to column 5; (5, 5) and (6, 6) differ in kind, so the second pick
    // just moves the selection.
    game.pointerPressed(4 * game.HSize + 5, 4 * game.VSize + 5);
    game.pointerPressed(5 * game.HSize + 5, 5 * game.VSize + 5);
    assertEquals(2, game.board[5][5]);
    assertEquals(3, game.board[6][6]);
    // FIRE at the cursor's start (1, 1) replaces the selection, and RIGHT then FIRE joins (2, 1).
    game.keyPressed(key(Canvas.FIRE));
    game.keyPressed(key(Canvas.RIGHT));
    game.keyPressed(key(Canvas.FIRE));
    assertEquals(0, game.board[1][1]);
    assertEquals(0, game.board[2][1]);
    // Tiles remain at (5, 5) and (6, 6), so there is no win.
    assertSame(game, Display.getDisplay(midlet).getCurrent());
  }

  @Test
  public void theLastPairShowsGameWinWhoseFireBringsBackTheMenu() throws Exception {
    GameScreen game = onePair();
    // With the lone tile gone, joining the pair empties the board.
    game.board[5][5] = 0;
    tapPair(game);
    shown(GameWin.class).keyPressed(key(Canvas.FIRE));
    assertSame(menu, shown(MainMenu.class));
  }

  @Test
  public void theTimeRunningOutBringsBackTheMenu() throws Exception {
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    // The next timer tick takes TimeLeft to 0 and calls goMain.
    game.TimeLeft = 1;
    assertSame(menu, shown(MainMenu.class));
    assertEquals(0, game.TimeLeft);
  }

  @Test
  public void pausingAndResumingTheMidletBringsBackThePausedGame() throws Exception {
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertSame(game, Display.getDisplay(midlet).getCurrent());
    assertTrue(game.Paused);
  }

  @Test
  public void joinRule() throws Exception {
    // The full board of kind-2 tiles blocks every path, so each case below opens only the cells it
    // needs.
    GameScreen game = fullBoard();
    int[][] board = game.board;
    // straight
    board[2][2] = 1;
    board[3][2] = 0;
    board[4][2] = 1;
    assertTrue(game.canJoin(2, 2, 4, 2));
    // blocked
    board[3][2] = 3;
    assertFalse(game.canJoin(2, 2, 4, 2));
    // two different kinds
    board[3][2] = 2;
    assertFalse(game.canJoin(2, 2, 3, 2));
    // one turn
    board[3][2] = 0;
    board[3][3] = 1;
    assertTrue(game.canJoin(2, 2, 3, 3));
    // two turns: across, down, across
    board[3][3] = 0;
    board[4][3] = 1;
    assertTrue(game.canJoin(2, 2, 4, 3));
    // a path that would need three turns
    board[4][3] = 0;
    board[4][4] = 1;
    assertFalse(game.canJoin(2, 2, 4, 4));
    // along the outer ring, around the blocking tile between them
    board[5][1] = 1;
    board[7][1] = 1;
    assertTrue(game.canJoin(5, 1, 7, 1));
  }

  @Test
  public void hintFramesAPairThatCanBeJoinedAndNothingWhenNoneCan() throws Exception {
    GameScreen game = onePair();
    game.keyPressed(key(Canvas.GAME_A));
    // The first pair in row-by-row order is (1, 1) with (2, 1).
    assertArrayEquals(new int[] {1, 1, 2, 1}, game.hint);
    // After this no two tiles share a kind, so findPair finds nothing.
    game.board[2][1] = 3;
    game.keyPressed(key(Canvas.GAME_A));
    assertNull(game.hint);
  }

  @Test
  public void shuffleKeepsEveryKindsCountAndTheEmptyCells() throws Exception {
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    game.board[3][3] = 0;
    game.board[5][6] = 0;
    int[] counts = counts(game);
    game.keyPressed(key(Canvas.GAME_B));
    assertArrayEquals(counts, counts(game));
    assertEquals(0, game.board[3][3] + game.board[5][6]);
  }

  @Test
  public void pauseStopsTheClockAndPicksAndASecondPauseResumes() throws Exception {
    GameScreen game = onePair();
    game.keyPressed(key(Canvas.GAME_C));
    int time = game.TimeLeft;
    // Runs one timer tick by hand; the assertions expect it to leave TimeLeft alone while paused.
    new TimerTask(game).run();
    tapPair(game);
    assertEquals(time, game.TimeLeft);
    assertEquals(1, game.board[2][1]);
    game.keyPressed(key(Canvas.GAME_C));
    new TimerTask(game).run();
    tapPair(game);
    assertTrue(game.TimeLeft < time);
    assertEquals(0, game.board[2][1]);
  }

  @Test
  public void theSoundKeyStepsAndWrapsTheLevel() throws Exception {
    menu.keyPressed(key(Canvas.FIRE));
    GameScreen game = shown(GameScreen.class);
    // SoundLevel starts at 2, so presses give 3 and 4, then wrap to 0 and 1.
    int[] levels = {3, 4, 0, 1};
    for (int level : levels) {
      game.keyPressed(key(Canvas.GAME_D));
      assertEquals(level, game.SoundLevel);
    }
  }

  @Test
  public void aTapOnEachIconWorksItsTool() throws Exception {
    GameScreen game = onePair();
    int row = game.rows * game.VSize + 5;
    // Plus 5 lands inside the first of the last four cells, the hint icon.
    int hint = game.getWidth() - 4 * game.HSize + 5;
    game.pointerPressed(hint, row);
    assertArrayEquals(new int[] {1, 1, 2, 1}, game.hint);
    game.pointerPressed(hint + game.HSize, row);
    assertNull(game.hint);
    game.pointerPressed(hint + 2 * game.HSize, row);
    assertTrue(game.Paused);
    // The sound key still works while paused.
    game.pointerPressed(hint + 3 * game.HSize, row);
    assertEquals(3, game.SoundLevel);
  }

  @Test
  public void joiningAPairStartsSparksThatTickingRunsOut() throws Exception {
    GameScreen game = onePair();
    tapPair(game);
    assertTrue(game.sparks.next instanceof Spark);
    // Polls up to five seconds; each spark lives fewer than 20 ticks of 100 ms.
    for (int i = 0; i < 50 && game.sparks.next != null; i++) {
      Thread.sleep(100);
    }
    assertNull(game.sparks.next);
  }
}
