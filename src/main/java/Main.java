/*
 * MIDlet entry point. It keeps the display, itself, Point, the main Menu and the Back and OK
 * commands in static fields, which other classes reach as Main.display, Main.menu and so on.
 * startApp shows the menu, and Errors shows an exception as an alert that stays until dismissed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    static Display display; static Main main;
    static Point point; static Menu menu;
    static Command back, ok; static String sdir;
    static public void Errors(Exception e) {
    	Alert error = new Alert
           ("Ошибка", e.toString(), null, AlertType.ERROR);
        error.setTimeout(Alert.FOREVER); /* Не исчезать */
    	display.setCurrent(error);
    }
    public void startApp() { display.setCurrent(menu); }
    public void pauseApp() {}
    public void destroyApp(boolean destroy) { notifyDestroyed(); }
    public Main() {
        display = Display.getDisplay(this); main = this;
        point = new Point(); menu = new Menu();
        back = new Command("Назад", Command.BACK, 1);
        ok = new Command("OK", Command.OK, 1);
        // Because sdir is static, a value set earlier in the same run survives, and only a null is
        // replaced by the root path.
        if (sdir==null) sdir = "/";
    }
}
