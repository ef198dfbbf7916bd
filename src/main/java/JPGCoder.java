/*
 * Writes the image to s as JPEG at the given quality, ignoring any failure.
 */
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public class JPGCoder {

  public static void save(Image img, int quality, DataOutputStream s) {

    try {
      new JpegEncoder(img, quality, s);
      s.flush();
    } catch (Exception ex) {
    }
  }
}
