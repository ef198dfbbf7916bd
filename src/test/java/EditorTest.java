/*
 * Drives the drawing canvas with key events: cursor movement and its limits, the drawing tools,
 * the colour picker, the centre-key eyedropper and the right-soft-key zoom. Before each test the
 * setup makes a blank 40x40 image and sets the colour to black, with the cursor at 20:20. pixel
 * reads the image itself, while screen paints the canvas into an image of the screen size and
 * reads that, so previews and zoom show up only through screen. pause gives the editor's own
 * thread time for held keys and repaints before settle drains the event queue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Jobs 6 to 11: the editor (Point), its tools, the colour picker, eyedropper and zoom. */
public class EditorTest extends HostTest {
    static final int WHITE = 0xFFFFFF;

    /** A blank 40x40 image, the cursor at 20:20, drawing in black. */
    @Before
    public void blankImage() throws Exception {
        newImage(40, 40);
        // The picker keys and the left soft key leave the colour black, which the tools below draw
        // with.
        key(Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM8, -6);
        assertCursor(20, 20);
    }

    /** Lets the editor's own thread, which repeats held keys and repaints, run a few rounds. */
    static void pause() throws Exception {
        // A sleep alone does not wait for repaints the editor thread queued; settle then runs the
        // event queue dry.
        Thread.sleep(150);
        settle();
    }

    static void assertCursor(int x, int y) {
        // Comparing as one "x:y" string shows both coordinates in a failure message.
        assertEquals(x + ":" + y, Point.drawX + ":" + Point.drawY);
    }

    /** What the editor shows on the screen now. */
    static int screen(int x, int y) throws Exception {
        // Coordinates here are screen coordinates, which differ from image coordinates once the
        // view is centred or zoomed.
        Image shot = Image.createImage(Point.width, Point.height);
        onHost(() -> Main.point.paint(shot.getGraphics()));
        int[] p = new int[1];
        shot.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    static int changedPixels() {
        int n = 0;
        // Counts every non-white pixel of the 40x40 image, so it assumes the white blank image
        // from the setup.
        for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) if (pixel(x, y) != WHITE) n++;
        return n;
    }

    @Test
    public void keysMoveTheCursorHeldAtTheImageEdges() throws Exception {
        key(Canvas.KEY_NUM6, Canvas.KEY_NUM3, -2, Canvas.KEY_NUM7);
        assertCursor(21, 21);
        key(Canvas.KEY_NUM9, Canvas.KEY_NUM1, -1, Canvas.KEY_NUM2, -3, Canvas.KEY_NUM4, -4,
            Canvas.KEY_NUM4);
        assertCursor(19, 19);
        // From x 19, 25 presses would reach -6, but the cursor stops at 0, the left edge.
        for (int i = 0; i < 25; i++) key(Canvas.KEY_NUM4);
        pause();
        assertCursor(0, 19);
        // Only a repeat event is sent, and the editor's thread keeps moving during the 1.5 s until
        // the release; it must stop at 39, the right edge, and stay there once released.
        canvasEvent("keyRepeated", Canvas.KEY_NUM6);
        Thread.sleep(1500);
        canvasEvent("keyReleased", Canvas.KEY_NUM6);
        pause();
        assertEquals(39, Point.drawX);
        int x = Point.drawX;
        pause();
        assertEquals(x, Point.drawX);
    }

    @Test
    public void pointSetsOnePixel() throws Exception {
        tool(0);
        key(Canvas.KEY_NUM5);
        assertEquals(0, pixel(20, 20));
        assertEquals(1, changedPixels());
    }

    @Test
    public void brushDrawsWhileOnAndChoosingAToolTurnsItOff() throws Exception {
        tool(1);
        // The first 5 turns the brush on, so moving right paints 21:20 and 22:20 as well; the next
        // 5 turns it off before the move down.
        key(Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
        pause();
        assertEquals(0, pixel(20, 20));
        assertEquals(0, pixel(21, 20));
        assertEquals(0, pixel(22, 20));
        key(Canvas.KEY_NUM5, Canvas.KEY_NUM8);
        pause();
        assertEquals(WHITE, pixel(22, 21));

        key(Canvas.KEY_NUM5);
        pause();
        assertEquals(0, pixel(22, 21));
        // Choosing a tool turns the brush off even though it was on, so the next move leaves 22:22
        // white.
        tool(1);
        assertFalse(Point.brushOn);
        key(Canvas.KEY_NUM8);
        pause();
        assertEquals(WHITE, pixel(22, 22));
    }

    @Test
    public void sprayScattersDotsWithin16Pixels() throws Exception {
        tool(2);
        for (int i = 0; i < 5; i++) key(Canvas.KEY_NUM5);
        assertTrue(changedPixels() > 0);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // Every sprayed dot must lie within 16 pixels of 20:20 on both axes.
                if (pixel(x, y) != WHITE) assertTrue(Math.abs(x - 20) <= 16 && Math.abs(y - 20) <= 16);
            }
        }
    }

    @Test
    public void colourReplaceRepaintsEveryPixelOfTheColourUnderTheCursor() throws Exception {
        tool(0);
        // Leaves one black dot at 21:20 and the cursor back on the white pixel at 20:20.
        key(Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM4);
        key(Canvas.KEY_STAR, Canvas.KEY_NUM1, -6);
        tool(3);
        // Every white pixel, including 0:0 far from the cursor, becomes red, while the black dot
        // keeps its colour.
        key(Canvas.KEY_NUM5);
        assertEquals(0xFF0000, pixel(0, 0));
        assertEquals(0xFF0000, pixel(20, 20));
        assertEquals(0, pixel(21, 20));
    }

    @Test
    public void shapesAnchorOnTheFirst5AndDrawOnTheSecond() throws Exception {
        // For each shape from 20:20 to 26:24, pixels as x, y, colour.
        int[][] expected = {
            {20, 20, 0, 26, 24, 0, 26, 20, WHITE},       // line
            {20, 24, 0, 26, 20, 0, 23, 22, WHITE},       // frame
            {23, 22, 0, 26, 24, 0},                      // filled frame
            {23, 20, 0, 23, 22, WHITE, 20, 20, WHITE},   // ellipse
            {23, 22, 0, 20, 20, WHITE}                   // filled ellipse
        };
        for (int shape = 4; shape <= 8; shape++) {
            // Shape 4 uses the setup's image; later shapes call the setup again for a fresh white
            // image and the cursor back at 20:20.
            if (shape > 4) blankImage();
            tool(shape);
            key(Canvas.KEY_NUM5);
            for (int i = 0; i < 6; i++) key(Canvas.KEY_NUM6);
            for (int i = 0; i < 4; i++) key(Canvas.KEY_NUM8);
            // Six presses of 6 and four of 8 move the far corner to 26:24; nothing is drawn until
            // the second 5.
            assertEquals(0, changedPixels());
            key(Canvas.KEY_NUM5);
            for (int y = 0; y < 40; y++) {
                for (int x = 0; x < 40; x++) {
                    // Every shape must stay inside the rectangle spanned by 20:20 and 26:24.
                    if (pixel(x, y) != WHITE) assertTrue(x >= 20 && x <= 26 && y >= 20 && y <= 24);
                }
            }
            int[] e = expected[shape - 4];
            for (int i = 0; i < e.length; i += 3) {
                assertEquals("shape " + shape + " at " + e[i] + ":" + e[i + 1], e[i + 2],
                             pixel(e[i], e[i + 1]));
            }
        }
    }

    @Test
    public void aFrameIsOnlyPreviewedUntilTheSecond5() throws Exception {
        tool(5);
        key(Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        // The anchor corner, 20:20, is two pixels left of and above the centre cursor.
        int x = Point.centrX - 2, y = Point.centrY - 2;
        // Before the second 5 the frame is only painted on screen: the screen shows black there
        // while the image pixel at 20:20 is still white.
        assertEquals(0, screen(x, y));
        assertEquals(WHITE, pixel(20, 20));
        key(Canvas.KEY_NUM5);
        assertEquals(0, pixel(20, 20));
        // The frame from 20:20 to 22:22 is outlined only, so 22:21 on its right edge is black and
        // 21:21 inside it stays white.
        assertEquals(0, pixel(22, 21));
        assertEquals(WHITE, pixel(21, 21));
    }

    @Test
    public void pickerChangesTheColourAndTheLeftSoftKeyKeepsIt() throws Exception {
        key(Canvas.KEY_STAR, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM9,
            Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8);
        // red1, green1 and blue1 hold the picker's pending values; the drawing colour changes only
        // when the left soft key accepts them.
        assertEquals(2, Color.red1);
        assertEquals(1, Color.green1);
        assertEquals(0, Color.blue1);
        key(-6);
        assertSame(Main.point, current());
        assertEquals(2, Color.red);
        assertEquals(1, Color.green);
        assertEquals(0, Color.blue);
    }

    @Test
    public void pickerValuesWrapAndTheRightSoftKeyDropsThem() throws Exception {
        key(Canvas.KEY_STAR, Canvas.KEY_NUM1, Canvas.KEY_NUM4);
        // Starting from black, the values wrap below 0 to 255, and one more press of 3 wraps red
        // from 255 back to 0.
        assertEquals(255, Color.red1);
        assertEquals(255, Color.green1);
        key(Canvas.KEY_NUM3);
        assertEquals(0, Color.red1);
        key(-7);
        assertSame(Main.point, current());
        // The right soft key drops the pending values, so the colour is still the black set up
        // before the test.
        assertEquals(0, Color.red + Color.green + Color.blue);
    }

    @Test
    public void centreKeyTakesTheColourUnderTheCursor() throws Exception {
        key(-5);
        // The cursor sits on a white pixel of the blank image, so the colour becomes 255, 255,
        // 255.
        assertEquals(255, Color.red);
        assertEquals(255, Color.green);
        assertEquals(255, Color.blue);
    }

    @Test
    public void rightSoftKeyZoomsInStepsThenOff() throws Exception {
        tool(0);
        key(Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM4);
        // The probe point near the centre is white unzoomed; at zoom 2 the black dot drawn at
        // 21:20 covers it.
        int x = Point.centrX + 2, y = Point.centrY - 1;
        assertEquals(WHITE, screen(x, y));
        key(-7);
        assertEquals(2, Main.point.zoom);
        assertEquals(0, screen(x, y));
        // The zoom steps through 2, 4, 6, 8 and 10, and one more press turns it off, which shows
        // white at the probe point again.
        for (int zoom = 4; zoom <= 10; zoom += 2) {
            key(-7);
            assertEquals(zoom, Main.point.zoom);
        }
        key(-7);
        assertEquals(0, Main.point.zoom);
        assertEquals(WHITE, screen(x, y));
    }
}
