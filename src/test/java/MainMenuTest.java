/*
 * Tests the main menu by pressing keys, picking items and firing commands, then checking which
 * screen is current and the static state in Main, Menu, Point and SaveForm. JUnit runs showMenu
 * before every test, so each test starts from the menu. The tests cover creating a blank image,
 * walking folders under roots to load a PNG or a file that fails to decode, the help and info
 * screens, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 5: the main menu that Main.startApp shows, and the Browser behind Открыть. */
public class MainMenuTest extends HostTest {
    @Before
    public void showMenu() throws Exception {
        // A test may leave the image screen or an alert current, so putting the menu back first
        // keeps each test from depending on where the last one ended.
        onHost(() -> Main.display.setCurrent(Main.menu));
    }

    @Test
    public void upAndDownMoveTheHighlightWrappingAtBothEnds() throws Exception {
        while (Menu.index != 0) key(Canvas.KEY_NUM8);
        // From index 0, KEY_NUM2 moves up and wraps to the last of the five items, index 4, and -2
        // moves down and wraps back to 0.
        key(Canvas.KEY_NUM2);
        assertEquals(4, Menu.index);
        key(-2);
        assertEquals(0, Menu.index);
        // From 0, KEY_NUM8 goes to 1, -2 goes to 2 and -1 goes back to 1, so -1 acts as up.
        key(Canvas.KEY_NUM8, -2, -1);
        assertEquals(1, Menu.index);
    }

    @Test
    public void createStartsAtTheScreenSizeAndOpensABlankImage() throws Exception {
        pick(() -> Menu.index, 0);
        SizeForm form = (SizeForm) current();
        assertEquals(String.valueOf(Point.width), form.setwidth.getString());
        assertEquals(String.valueOf(Point.height), form.setheight.getString());
        // An empty width brings up an alert, so the form is made current again before Back is
        // checked.
        form.setwidth.setString("");
        command(Main.ok);
        assertTrue(current() instanceof Alert);
        onHost(() -> Main.display.setCurrent(form));
        command(Main.back);
        assertSame(Main.menu, current());

        newImage(12, 7);
        assertSame(Main.point, current());
        assertEquals(12, Point.img.getWidth());
        assertEquals(7, Point.img.getHeight());
        // Every pixel of the 12 by 7 image must read as white, 0xFFFFFF.
        for (int y = 0; y < 7; y++) for (int x = 0; x < 12; x++) assertEquals(0xFFFFFF, pixel(x, y));
    }

    @Test
    public void openWalksRootsAndFoldersAndLoadsTheImage() throws Exception {
        File pics = new File(roots, "E:/pics");
        pics.mkdirs();
        // A new TYPE_INT_RGB image is all black, so only (1,0) is red and the checks can tell
        // 0xFF0000 apart from 0.
        BufferedImage dot = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        dot.setRGB(1, 0, 0xFF0000);
        ImageIO.write(dot, "png", new File(pics, "dot.png"));

        // The browser can open in a folder left over from an earlier test, so it goes up with ..
        // until the title is the root, /.
        pick(() -> Menu.index, 1);
        while (!"/".equals(((List) current()).getTitle())) select("..");
        select("E:/");
        select("pics/");
        select("..");
        assertEquals("E:/", ((List) current()).getTitle());
        select("pics/");
        select("dot.png");
        assertSame(Main.point, current());
        assertEquals(3, Point.img.getWidth());
        assertEquals(0xFF0000, pixel(1, 0));
        assertEquals(0, pixel(0, 0));
        assertEquals("E:/pics/dot.png", SaveForm.catalog);

        // Отмена goes back to the menu and the next Открыть starts in the folder it was in.
        showMenu();
        pick(() -> Menu.index, 1);
        assertEquals("E:/pics/", ((List) current()).getTitle());
        select("..");
        command(Main.menu.bwr.cancel);
        assertSame(Main.menu, current());
        // Cancelling after going up from pics keeps E:/ as the starting folder.
        assertEquals("E:/", Main.sdir);
    }

    @Test
    public void aFileThatDoesNotDecodeShowsTheErrorAndKeepsFolderAndPath() throws Exception {
        Files.write(new File(roots, "E:/bad.png").toPath(), "not an image".getBytes());
        pick(() -> Menu.index, 1);
        while (!"/".equals(((List) current()).getTitle())) select("..");
        select("E:/");
        // Folder and path are saved before the bad file is picked, so the checks can show that a
        // failed load leaves both unchanged.
        String folder = Main.sdir, path = SaveForm.catalog;
        select("bad.png");
        assertTrue(current() instanceof Alert);
        assertEquals(folder, Main.sdir);
        assertEquals(path, SaveForm.catalog);
        assertEquals("E:/", Main.menu.bwr.dir);
    }

    @Test
    public void helpAndInfoGoBackToTheMenu() throws Exception {
        pick(() -> Menu.index, 2);
        assertEquals("Помощь", ((Form) current()).getTitle());
        command(Main.back);
        assertSame(Main.menu, current());
        pick(() -> Menu.index, 3);
        assertEquals("Инфо", ((Form) current()).getTitle());
        command(Main.back);
        assertSame(Main.menu, current());
    }

    @Test
    public void exitAndTheRightSoftKeyEndTheMidlet() throws Exception {
        pick(() -> Menu.index, 4);
        // Exit means Main.main is no longer the bridge's current MIDlet, and restarting it lets
        // the right soft key, -7, be tested the same way.
        assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
        startMidlet();
        key(-7);
        assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
    }
}
