import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode, with the emulator's file roots under
 * target/, and drives its screens through their own handlers on the emulator's event thread, as
 * the host does.
 */
public abstract class HostTest {
    static final File home = new File("target/emulator-home").getAbsoluteFile();
    static final File roots = new File(home, ".microemulator/filesystem");

    static boolean running() {
        return Main.main != null && MIDletBridge.getCurrentMIDlet() == Main.main;
    }

    @Before
    public void startMidlet() throws Exception {
        // The MIDlet starts once and stays running across tests; each test builds its own image.
        if (running()) return;
        if (Main.main == null) {
            // Only on the first start: a fresh home with an empty E: root. user.home is set before
            // Headless starts so the emulator finds it.
            delete(home);
            assertTrue(new File(roots, "E:").mkdirs());
            System.setProperty("user.home", home.getPath());
        }
        Headless.main(new String[] {"--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
        settle();
        assertTrue(current() instanceof Menu);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }

    /**
     * Runs r on the event thread, then waits until what it queued (screen changes, repaints) is
     * done. Once the MIDlet has ended, its display takes no more events.
     */
    static void onHost(Runnable r) throws Exception {
        // Once the MIDlet has ended, all later calls do nothing.
        if (!running()) return;
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Main.display.callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                // Caught on the event thread and rethrown on the test thread, so a failed
                // assertion in r still fails the test.
                failure[0] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) throw new AssertionError(failure[0]);
        settle();
    }

    static void settle() throws Exception {
        // A callSerially runnable runs after what was queued before it, so three rounds also let
        // work queued by that work finish.
        for (int i = 0; i < 3 && running(); i++) {
            CountDownLatch done = new CountDownLatch(1);
            Main.display.callSerially(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    /** Presses and releases each key on the screen that is current at that moment. */
    static void key(int... keys) throws Exception {
        for (int k : keys) {
            canvasEvent("keyPressed", k);
            canvasEvent("keyReleased", k);
        }
    }

    /** Calls the Canvas key handler name, protected in Canvas, on the current screen. */
    static void canvasEvent(String name, int key) throws Exception {
        // The handler is protected, so it is called by reflection.
        Method m = Canvas.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        onHost(() -> {
            try {
                // Keys sent while a non-Canvas screen is current are dropped.
                if (current() instanceof Canvas) m.invoke(current(), key);
            } catch (ReflectiveOperationException e) {
                // Reports the handler's own exception rather than the reflection wrapper.
                throw new AssertionError(e.getCause());
            }
        });
    }

    /** Moves a menu down with 8 until index gives item, then selects it with the left soft key. */
    static void pick(IntSupplier index, int item) throws Exception {
        // At most 12 presses. The assert fails if the item is never reached.
        for (int i = 0; i < 12 && index.getAsInt() != item; i++) key(Canvas.KEY_NUM8);
        assertEquals(item, index.getAsInt());
        key(-6);
    }

    /** Chooses a tool in the menu that # opens in the editor. */
    static void tool(int item) throws Exception {
        key(Canvas.KEY_POUND);
        pick(() -> ItemMenu.selected, item);
        assertSame(Main.point, current());
    }

    /** Gives command c to the listener that the current screen registered. */
    static void command(Command c) throws Exception {
        Displayable d = current();
        // The listener is read by reflection from the Displayable the emulator provides.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        CommandListener listener = (CommandListener) m.invoke(d);
        onHost(() -> listener.commandAction(c, d));
    }

    /** Selects the entry named name in the current List, as its select key does. */
    static void select(String name) throws Exception {
        List list = (List) current();
        int i = 0;
        while (i < list.size() && !list.getString(i).equals(name)) i++;
        assertTrue(name + " listed", i < list.size());
        list.setSelectedIndex(i, true);
        command(List.SELECT_COMMAND);
    }

    /** From whatever screen, the way a user goes back to the main menu: editor, 0, Главное меню. */
    static void mainMenu() throws Exception {
        // Before any image exists, the main menu is shown directly.
        if (Point.img == null) {
            onHost(() -> Main.display.setCurrent(Main.menu));
            return;
        }
        onHost(() -> Main.display.setCurrent(Main.point));
        key(Canvas.KEY_NUM0);
        // Item 5 of the editor menu returns to the main menu.
        pick(() -> OtherMenu.index, 5);
    }

    /** Создать with the typed size, then OK: a blank image in the editor. */
    static void newImage(int w, int h) throws Exception {
        mainMenu();
        pick(() -> Menu.index, 0);
        SizeForm form = (SizeForm) current();
        form.setwidth.setString(String.valueOf(w));
        form.setheight.setString(String.valueOf(h));
        command(Main.ok);
        assertNotNull(Point.img);
    }

    static int pixel(int x, int y) {
        int[] p = new int[1];
        Point.img.getRGB(p, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so results compare with plain 0xRRGGBB constants.
        return p[0] & 0xFFFFFF;
    }
}
