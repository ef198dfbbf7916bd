/*
 * Encodes the image as a one-frame GIF into a memory buffer, then writes those bytes to s; any
 * failed write is silently dropped.
 */
import Gif.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

final class GIFCoder {
  
static ByteArrayOutputStream buffer = null;
static GifEncoder gen = null;

  public static  void save(int quality, Image img, DataOutputStream s) {

    buffer = new ByteArrayOutputStream();
    gen = new GifEncoder();
    gen.start(buffer);
    // quality goes to the encoder unchanged.
    gen.setQuality(quality);
    gen.addFrame(img);
    gen.finish();
    gen = null;
    try {
      s.write(buffer.toByteArray());
      s.flush();
      buffer.close();
    } catch (Exception ex) {
    }
    buffer = null;
    System.gc();
  }
      
}
