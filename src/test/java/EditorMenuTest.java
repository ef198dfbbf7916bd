/*
 * Drives the editor menu that 0 opens, item by item, through the HostTest helpers that act on the
 * emulator's event thread. Before each test the setup makes a white 9x7 image with one red dot at
 * 4:3, drawn in red. The save tests type a path and format into SaveForm, then read the file back
 * from the emulator's E: root with ImageIO and compare it with the editor image, within a
 * tolerance for each format. The other tests check clearing, resizing, colour balance, effects,
 * the main menu and exit. Main, Point and SaveForm keep static state between tests, so each test
 * sets the pixels it measures. After the exit test the MIDlet is no longer current, so HostTest's
 * startMidlet runs it again for the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 12 to 18: the editor menu (OtherMenu) that 0 opens. */
public class EditorMenuTest extends HostTest {
    /**
     * Colours are 24-bit RGB without alpha, because HostTest's pixel masks off the top byte.
     */
    static final int RED = 0xFF0000, WHITE = 0xFFFFFF, P = 0xC86432; // P is 200, 100, 50

    /** A white 9x7 image with a red dot at 4:3, drawing in red. */
    @Before
    public void redDot() throws Exception {
        newImage(9, 7);
        // The picker keys and the left soft key leave the drawing colour at pure red; the dot
        // drawn with the point tool confirms it.
        key(Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM1, -6);
        tool(0);
        key(Canvas.KEY_NUM5);
        assertEquals(RED, pixel(4, 3));
    }

    /**
     * Item numbers count down from the top of OtherMenu; pick presses 8 until the static index
     * matches, then the left soft key opens the item.
     */
    static void menu(int item) throws Exception {
        key(Canvas.KEY_NUM0);
        pick(() -> OtherMenu.index, item);
    }

    /**
     * drawRGB writes the pixel straight into the image with no tool and no current colour, and
     * with processAlpha false the top byte of rgb is ignored.
     */
    static void setPixel(int x, int y, int rgb) throws Exception {
        onHost(() -> Point.graf.drawRGB(new int[] {rgb}, 0, 1, x, y, 1, 1, false));
    }

    /**
     * The path is typed without an extension, and the returned File adds the extension for the
     * chosen format, e.g. "E:/bmp" with format 0 becomes E:/bmp.bmp under the emulator roots.
     */
    static File save(String path, int format, int quality) throws Exception {
        menu(0);
        assertTrue(current() instanceof SaveForm);
        SaveForm.path.setString(path);
        SaveForm.format.setSelectedIndex(format, true);
        SaveForm.quality.setValue(quality);
        command(Main.ok);
        return new File(roots, path + SaveForm.extensions[format]);
    }

    /**
     * A save that succeeds returns to the editor and leaves the full name, extension included, in
     * SaveForm.catalog; a file of any format must read back at 9x7.
     */
    static BufferedImage saved(String name, int format, int quality) throws Exception {
        File file = save("E:/" + name, format, quality);
        assertSame(Main.point, current());
        assertEquals("E:/" + name + SaveForm.extensions[format], SaveForm.catalog);
        BufferedImage image = ImageIO.read(file);
        assertEquals(9, image.getWidth());
        assertEquals(7, image.getHeight());
        return image;
    }

    /**
     * Checks blue, green and red separately. For example, expected 0xFF0000 against actual
     * 0xF80A05 with tolerance 8 passes blue (5) but fails green (10).
     */
    static void assertClose(int expected, int actual, int tolerance) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = expected >> shift & 0xFF, a = actual >> shift & 0xFF;
            assertTrue(Integer.toHexString(actual) + " near " + Integer.toHexString(expected),
                       Math.abs(e - a) <= tolerance);
        }
    }

    /**
     * pixel gives the editor's own value and getRGB gives the value read back from disk, so the
     * tolerance covers only what the file format loses.
     */
    static void assertImage(BufferedImage image, int tolerance) {
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 9; x++) assertClose(pixel(x, y), image.getRGB(x, y), tolerance);
        }
    }

    @Test
    public void saveAsBmpWritesA24BitBmp() throws Exception {
        BufferedImage image = saved("bmp", 0, 100);
        assertImage(image, 0);
        // Byte 28 of a BMP file is the low byte of the header's bits-per-pixel field, so 24 means
        // three bytes a pixel.
        assertEquals(24, java.nio.file.Files.readAllBytes(new File(roots, "E:/bmp.bmp").toPath())[28]);
    }

    @Test
    public void saveAsPngKeepsEveryPixel() throws Exception {
        assertImage(saved("png", 1, 100), 0);
    }

    @Test
    public void saveAsJpgIsCloseAndSmallerAtLowerQuality() throws Exception {
        // JPEG at quality 100 may still drift up to 40 in a channel. The file saved at quality 5
        // must then be strictly smaller.
        assertImage(saved("best", 2, 100), 40);
        saved("worst", 2, 5);
        assertTrue(new File(roots, "E:/worst.jpg").length() < new File(roots, "E:/best.jpg").length());
    }

    @Test
    public void saveAsGifKeepsThePixelsWithinItsPalette() throws Exception {
        assertImage(saved("gif", 3, 100), 8);
    }

    @Test
    public void savingToAMissingRootShowsTheErrorAndKeepsThePath() throws Exception {
        // The catalog is preset so that the failed save can show what happens to it: it ends as
        // "E:/kept", without the extension, and not as the Q: path.
        SaveForm.catalog = "E:/kept.png";
        save("Q:/nowhere", 0, 100);
        assertTrue(current() instanceof Alert);
        assertEquals("E:/kept", SaveForm.catalog);
    }

    @Test
    public void clearFillsTheImageWithTheCurrentColour() throws Exception {
        menu(1);
        assertSame(Main.point, current());
        for (int y = 0; y < 7; y++) for (int x = 0; x < 9; x++) assertEquals(RED, pixel(x, y));
    }

    @Test
    public void rasterSizeStartsAtTheImageSizeAndResamples() throws Exception {
        // A width of 0 brings an Alert and leaves the image 9 wide. The form is then made current
        // again on the event thread and the test types new values into it.
        menu(2);
        SizeForm form = (SizeForm) current();
        assertEquals("9", form.setwidth.getString());
        assertEquals("7", form.setheight.getString());
        form.setwidth.setString("0");
        command(Main.ok);
        assertTrue(current() instanceof Alert);
        assertEquals(9, Point.imgW);
        assertEquals(9, Point.img.getWidth());
        onHost(() -> Main.display.setCurrent(form));
        form.setwidth.setString("18");
        form.setheight.setString("14");
        command(Main.ok);
        assertSame(Main.point, current());
        assertEquals(18, Point.img.getWidth());
        assertEquals(14, Point.img.getHeight());
        // With the size doubled, the dot at 4:3 covers 8..9 by 6..7, so both corners of that block
        // are red and the pixels just outside it are white.
        assertEquals(RED, pixel(8, 6));
        assertEquals(RED, pixel(9, 7));
        assertEquals(WHITE, pixel(7, 6));
        assertEquals(WHITE, pixel(10, 7));
    }

    /**
     * The gauge value is set before the mode is chosen.
     */
    static void balance(int mode, int value) throws Exception {
        menu(3);
        Main.point.adjustGauge.setValue(value);
        Main.point.adjustChoice.setSelectedIndex(mode, true);
    }

    @Test
    public void balancePreviewsOnUpdateAndWritesOnOk() throws Exception {
        balance(1, 55);
        // The update command shows a preview in the form while the image stays white; only OK
        // writes, turning white and red alike into 200 in their non-zero channels.
        command(Main.point.updateCmd);
        ImageItem preview = (ImageItem) ((Form) current()).get(0);
        int[] p = new int[1];
        preview.getImage().getRGB(p, 0, 1, 0, 0, 1, 1);
        assertEquals(0xC8C8C8, p[0] & 0xFFFFFF);
        assertEquals(WHITE, pixel(0, 0));
        command(Main.ok);
        assertSame(Main.point, current());
        assertEquals(0xC8C8C8, pixel(0, 0));
        assertEquals(0xC80000, pixel(4, 3));

        balance(1, 55);
        // Back discards this second balance: the image keeps the result of the first OK, and the
        // menu is shown again.
        command(Main.back);
        assertTrue(current() instanceof OtherMenu);
        assertEquals(0xC8C8C8, pixel(0, 0));
    }

    @Test
    public void balanceModesGiveTheirValues() throws Exception {
        // mode, gauge value, what 200, 100, 50 becomes, what white becomes
        int[][] cases = {
            {0, 100, 0xFFC896, WHITE}, {1, 100, 0x640000, 0x9B9B9B}, {2, 255, 0xF12900, WHITE},
            {3, 255, 0x9F9F9F, 0x9F9F9F}, {4, 255, 0xFF5400, WHITE}, {5, 255, 0x747474, WHITE},
            {6, 64, 0xC04000, 0xC0C0C0}, {7, 128, 0, WHITE}
        };
        // Pixels 0:0 and 1:0 are reset in every round, because each OK writes into the image and
        // the next case must start from the same values.
        for (int[] c : cases) {
            setPixel(0, 0, P);
            setPixel(1, 0, WHITE);
            balance(c[0], c[1]);
            command(Main.ok);
            assertEquals("mode " + c[0], c[2], pixel(0, 0));
            assertEquals("mode " + c[0], c[3], pixel(1, 0));
        }
    }

    static void effect(int e) throws Exception {
        menu(4);
        // The chosen effect index is an instance field of the menu now shown, unlike the static
        // index that menu uses, and applying an effect returns to the editor.
        pick(() -> ((OtherMenu) current()).eff, e);
        assertSame(Main.point, current());
    }

    @Test
    public void effectsOpenOnNineItemsAndApplyTheChosenOne() throws Exception {
        menu(4);
        assertEquals(9, OtherMenu.effectItems.length);
        assertEquals(0, ((OtherMenu) current()).eff);
        assertEquals(RED, pixel(4, 3));
        // The menu opens on effect 0, so the left soft key applies it at once. The result matches
        // the channel mean: red (255+0+0)/3 = 85 = 0x55.
        key(-6);
        assertSame(Main.point, current());
        assertEquals(0x555555, pixel(4, 3));
    }

    @Test
    public void pixelEffectsGiveTheirValues() throws Exception {
        // effect, what 200, 100, 50 becomes, what grey 200 becomes
        int[][] cases = {
            {0, 0x747474, 0xC8C8C8}, {1, 0x379BCD, 0x373737}, {2, 0xC49C74, 0xFFF0C8},
            {3, 0x6EC864, 0x6E6E6E}
        };
        // The values match simple per-channel arithmetic where it applies: effect 0 gives
        // (200+100+50)/3 = 116 = 0x74, and effect 1 gives 255 minus each channel, 55, 155, 205.
        for (int[] c : cases) {
            setPixel(0, 0, P);
            setPixel(1, 0, 0xC8C8C8);
            effect(c[0]);
            assertEquals("effect " + c[0], c[1], pixel(0, 0));
            assertEquals("effect " + c[0], c[2], pixel(1, 0));
        }
        // The fill uses whatever colour Point.graf holds now. Whatever the image looks like after
        // it, effect 4 must leave all 63 pixels red.
        onHost(() -> Point.graf.fillRect(0, 0, 9, 7));
        effect(4);
        for (int y = 0; y < 7; y++) for (int x = 0; x < 9; x++) assertEquals(RED, pixel(x, y));
    }

    @Test
    public void kernelEffectsGiveTheirValues() throws Exception {
        // effect, then x, y and colour three times, about a black dot at 4:3 on white
        int[][] cases = {
            {5, 4, 3, 0xCCCCCC, 5, 3, 0xDDDDDD, 5, 4, 0xEEEEEE},
            {6, 4, 3, 0, 5, 3, WHITE, 0, 0, WHITE},
            {7, 4, 3, 0x808080, 5, 4, WHITE, 3, 2, 0},
            {8, 0, 0, 0x010101, 5, 4, 0x676767, 3, 2, 0x656565}
        };
        for (int[] c : cases) {
            // Each kernel case starts from an all-white image with one black pixel, so the checked
            // values show how that single dot spreads. Setting the colour to white also changes
            // the colour that Point.graf keeps afterwards.
            onHost(() -> {
                Point.graf.setColor(WHITE);
                Point.graf.fillRect(0, 0, 9, 7);
            });
            setPixel(4, 3, 0);
            effect(c[0]);
            for (int i = 1; i < c.length; i += 3) {
                assertEquals("effect " + c[0] + " at " + c[i] + ":" + c[i + 1], c[i + 2],
                             pixel(c[i], c[i + 1]));
            }
        }
    }

    @Test
    public void mainMenuItsRightSoftKeyReturnsToTheDrawing() throws Exception {
        menu(5);
        assertSame(Main.menu, current());
        // The main menu, reached from the editor, labels its cancel action with this text.
        assertEquals("Назад", Menu.cancel);
        key(-7);
        assertSame(Main.point, current());
        assertEquals(RED, pixel(4, 3));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu(6);
        // Once the MIDlet is no longer current, running() is false, onHost does nothing, and the
        // next test's setup starts the MIDlet again.
        assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
    }
}
