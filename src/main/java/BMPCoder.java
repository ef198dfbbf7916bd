import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BMPCoder {
    
    /**
     * Writes a 24-bit BMP to SaveForm.stream: a 54-byte header, then the pixel rows bottom-up.
     */
    public static void save(Image image) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        // Each row takes w*3 bytes plus w % 4 bytes of padding, and w*3 + w%4 is always a multiple
        // of 4. For w=5, h=2 that is 54 + 2*(1+15) = 86.
        int size =  54 + h * (w % 4 + w * 3);
        int[] data = new int[w * h];
        image.getRGB(data, 0, w, 0, 0, w, h);

        SaveForm.stream.write(66);
        SaveForm.stream.write(77);
        // reverseBytes then writeInt writes the value little-endian, the byte order BMP uses.
        writeInt(reverseBytes(size));
        writeInt(0);
        writeInt(reverseBytes(54));
        writeInt(reverseBytes(40));                
        writeInt(reverseBytes(w));
        writeInt(reverseBytes(h));
        // The two-byte fields (planes = 1, bits per pixel = 24) are written low byte first.
        SaveForm.stream.write(1);
        SaveForm.stream.write(0);
        SaveForm.stream.write(24);
        SaveForm.stream.write(0);
        writeInt(0); writeInt(0); writeInt(0); writeInt(0); writeInt(0); writeInt(0); 

        // rows are stored bottom-up, each padded to a multiple of 4 bytes
        int n = w % 4;
        for (int i = h - 1; i >= 0; i--) {
            for (int j = 0; j < w; j++) {
                int pixel = data[j + w * i];
                SaveForm.stream.write(pixel & 0xFF); 
                SaveForm.stream.write((pixel >>> 8) & 0xFF);
                SaveForm.stream.write((pixel >>> 16) & 0xFF);
            }
            for (int j = 0; j < n; j++) SaveForm.stream.write(0);
        }
        data = null;
    }

    /**
     * Writes a in big-endian order, high byte first.
     */
    static void writeInt(int a) throws IOException {
        SaveForm.stream.write(a >>> 24);
        SaveForm.stream.write((a >> 16) & 0xFF);
        SaveForm.stream.write((a >> 8) & 0xFF);
        SaveForm.stream.write(a & 0xFF);
    }
    
    // reverses the byte order of an int
    static int reverseBytes(int a) {
        int b = 0;
        b |= (a & 0xFF) << 24;
        b |= (a >> 8 & 0xFF) << 16;
        b |= (a >> 16 & 0xFF) << 8;
        b |= a >>> 24;
        return b;
    }
    
}
