import Gif.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

final class GIFCoder {
  
static ByteArrayOutputStream buffer = null;
static a gen = null;
    
  public GIFCoder() {
  }

  /**
   * Encodes img as GIF into memory and then writes it to s. Write errors are ignored, so the
   * caller cannot tell that saving failed.
   */
  public static  void save(int quality, Image img, DataOutputStream s) {

    buffer = new ByteArrayOutputStream();
    gen = new a();
    gen.a(buffer);
    gen.b(quality);
    gen.a(img);
    gen.a();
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
