/*
 * Calls the game screen's TimeDown on each timer run unless Paused.
 */
package welrofen;

public class TimerTask
    extends java.util.TimerTask {

  private GameScreen gamescreen;

  public TimerTask(GameScreen screen) {
    gamescreen = screen;
  }

  public void run() {
    if (!gamescreen.Paused) {
      gamescreen.TimeDown();
    }
  }

}
