/*
 * Builds the main menu once, shows it on start unless a paused game resumes, and pauses that game
 * with the app.
 */
package welrofen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WelroFen
    extends MIDlet {
  private static WelroFen instance;
  private MainMenu mainmenu;
  public WelroFen() {
    instance=this;
    mainmenu = new MainMenu(instance);
  }

  public void startApp() {
    mainmenu.goActive();
    if (!mainmenu.interrupted) {
      Display.getDisplay(this).setCurrent(mainmenu);
    }
  }

  public void pauseApp() {
    mainmenu.goPause();
  }

  public void destroyApp(boolean unconditional) {
  }

  /**
   * instance is null afterwards, so a second call would fail.
   */
  public static void quitApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

}
