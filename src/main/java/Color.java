/*
 * A full-screen colour picker: a swatch on the left shows the working colour red1/green1/blue1,
 * and the right side prints the three values. Keys 1/3, 4/6 and 7/9 step red, green and blue down
 * or up, and 2, 5 and 8 zero them. A background thread keeps stepping while a key is held. The
 * left soft key (-6) copies the working colour into the static red/green/blue that Editor reads,
 * while the right one (-7) drops it; both return to Main.point.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

 public class Color extends Canvas implements Runnable
 {

  /**
   * The committed colour is static, so it outlives each picker and seeds the working values of the
   * next one.
   */
  static int red = 0;
  static int green = 0;
  static int blue = 0;

  static int width, height;
  /**
   * These working values are edited by the keys. They can step one past 0..255 and are wrapped
   * back only in paint.
   */
  static int red1, green1, blue1;
  int heldKey;

  Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_LARGE);
  Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_MEDIUM);
  String title, ok, cancel;
  int lineHeight = boldFont.getHeight();
  boolean ready;
  Thread thread;

  public void paint (Graphics g)
  {
    g.setFont(boldFont);
    g.setColor(0xC8C8C8);
    g.fillRect(0, 0, width, height);
    g.setColor(0, 100, 180);
    // Two outline frames sit one and two pixels outside the swatch. The swatch fills the left half
    // between the title bar and the soft-key bar.
    g.drawRect(lineHeight / 2 - 1, lineHeight + lineHeight / 2 - 1, width / 2 + 1, height - (lineHeight * 3 - 1));
    g.setColor(0x0000FF);
    g.drawRect(lineHeight / 2 - 2, lineHeight + lineHeight / 2 - 2, width / 2 + 3, height - (lineHeight * 3 - 3));
    
    // Wrapping happens at draw time, so red1 stepped from 0 to -1 is shown and kept as 255, and
    // 256 becomes 0.
    if (red1 < 0) red1 = 0xFF; 
    if (green1 < 0) green1 = 0xFF; 
    if (blue1 < 0) blue1 = 0xFF; 
    
    if (red1 > 0xFF) red1 = 0; 
    if (green1 > 0xFF) green1 = 0; 
    if (blue1 > 0xFF) blue1 = 0; 
    
    g.setColor(red1, green1, blue1);
    g.fillRect(lineHeight / 2, lineHeight + lineHeight / 2, width / 2, height - lineHeight * 3);

    g.setColor(0, 100, 180);
    g.fillRoundRect(0, -1, width, lineHeight + 1, 2, 2);
    g.fillRoundRect(0, height - lineHeight, width, lineHeight + 1, 2, 2);
    g.setColor(0x0000FF);
    g.drawRoundRect(0, -1, width - 1, lineHeight + 1, 3, 3);
    g.drawRoundRect(0, height - lineHeight, width - 1, lineHeight + 1, 3, 3);
    g.setColor(0xFFFFFF);
    g.drawString(title, (width - boldFont.stringWidth(title)) / 2, 0, Graphics.TOP | Graphics.LEFT);
    g.drawString(ok, 2, height - lineHeight, Graphics.TOP | Graphics.LEFT);
    g.drawString(cancel, width - boldFont.stringWidth(cancel), height - lineHeight, Graphics.TOP | Graphics.LEFT);

    g.setFont(textFont);
    g.setColor(0xC80000);
    g.drawString("R: ".concat(Integer.toString(red1)), width / 5 * 3, height / 5, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x009600);
    g.drawString("G: ".concat(Integer.toString(green1)), width / 5 * 3, height / 5 + height / 4, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x0000FF);
    g.drawString("B: ".concat(Integer.toString(blue1)), width / 5 * 3, height / 5 + 2 * height / 4, Graphics.TOP | Graphics.LEFT);
  }

  public void keyPressed(int kc) 
  {
    switch (kc) 
    {
        case Canvas.KEY_NUM1: red1--; break;
        case Canvas.KEY_NUM2: red1 = 0; break;
        case Canvas.KEY_NUM3: red1++; break;
         case Canvas.KEY_NUM4: green1--; break;
        case Canvas.KEY_NUM5: green1 = 0; break;
        case Canvas.KEY_NUM6: green1++; break;
         case Canvas.KEY_NUM7: blue1--; break;
        case Canvas.KEY_NUM8: blue1 = 0; break;
        case Canvas.KEY_NUM9: blue1++; break;
    case -7:
       Main.display.setCurrent(Main.point);
       Main.point.retPoint();
       break; 
    case -6:
       red = red1;
       green = green1;
       blue = blue1;
       Main.display.setCurrent(Main.point);
       Main.point.retPoint();
       break;
    }
    repaint();
  }
  
  public void keyReleased(int kc) 
         {
           heldKey = 0;
         }
  
  /**
   * heldKey holds the repeated key until it is released, and run() keeps applying it.
   */
  public void keyRepeated(int kc) 
         {
           heldKey = kc;
         }
 
 
    /**
     * The loop polls heldKey every 20 ms, so a held key moves its channel by up to about 50 per
     * second. Only the step keys repeat, not the zero keys.
     */
    public void run() 
    {
      while (true) 
      {
      
        switch (heldKey) 
        {
             case Canvas.KEY_NUM1: red1--; break;
         case Canvas.KEY_NUM3: red1++; break;
         case Canvas.KEY_NUM4: green1--; break;
         case Canvas.KEY_NUM6: green1++; break;
       case Canvas.KEY_NUM7: blue1--; break;
         case Canvas.KEY_NUM9: blue1++; break;
        }
        repaint();
        try 
        {
          Thread.sleep(20);
        } 
        catch (Exception e) {}
      }
    }

  public Color() 
  {
    // Full-screen mode is set before the size is read, so width and height cover the whole screen
    // that paint lays out.
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();
    heldKey = 0;
    red1 = red;
    green1 = green;
    blue1 = blue;
    title = "Выбор цвета";
    ok = "Выбор";
    cancel = "Назад";
    ready = true;
    // The repeat thread starts at construction, so held keys take effect as soon as the picker is
    // shown.
    thread = new Thread(this);
    thread.start();
  }
  
}
