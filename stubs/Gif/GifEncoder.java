/*
 * Stand-in for the GIF encoder library that GIFCoder imports from the Gif package, which no package
 * registry serves. It has the members that GIFCoder calls: start(OutputStream) starts the output,
 * setQuality(int) takes the quality, addFrame(Image) adds the image as the frame, and finish()
 * writes the file. javax.imageio's GIF writer does the encoding.
 */
package Gif;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

public class GifEncoder {
    private OutputStream out;
    private BufferedImage frame;

    public boolean start(OutputStream out) {
        this.out = out;
        return true;
    }

    /**
     * javax.imageio's GIF writer has no quality setting, so the value is taken and not used.
     */
    public void setQuality(int quality) {
    }

    public boolean addFrame(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        frame.setRGB(0, 0, w, h, rgb, 0, w);
        return true;
    }

    public boolean finish() {
        try {
            return frame != null && ImageIO.write(frame, "gif", out);
        } catch (IOException e) {
            return false;
        }
    }
}
