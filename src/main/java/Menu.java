/*
 * Draws and drives the start menu on a full-screen canvas. drawList is the shared painter, also
 * used by OtherMenu, and draws whatever list, selection and labels it is given. keyPressed acts on
 * the highlighted item on FIRE or key code -6, then moves the selection with 2/8 or key codes
 * -1/-2, wraps it and repaints. Key -7 either returns to Point or exits. The selection and labels
 * live in static fields, so all instances share them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class Menu extends Canvas implements CommandListener {
    Browser bwr;
    static int index; static String title,okay, cancel; 
    static String[] items;
    /**
     * Draws a full-screen list: background, top title bar, bottom bar with left and right labels,
     * one row per item, then the highlighted row.
     */
    static public void drawList(Graphics pmg,String[] item,int sel,
                               String heading,String leftLabel, String rightLabel) {
        int w = Point.width, h = Point.height,
            bufX = 0, bufY = 0, stX = 2;
        Font f = Font.getFont(Font.FACE_SYSTEM, 
                 Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Rows are one font height apart below the title bar. With a 16-pixel font, top is 18,
        // indent is 8 and row 2 starts at y 50.
        int fsize = f.getHeight(), indent = fsize/2, top = fsize + 2; 
        pmg.setFont(f); // Фон.
        pmg.setColor(200,200,200);
        pmg.fillRect(bufX, bufY, w, h);
        pmg.setColor(0,100,180); // Нижняя заливка.
        pmg.fillRoundRect(bufX, h - fsize, w, fsize + 1,3,3);
        pmg.fillRoundRect(bufX, bufY - 1, w, fsize + 1,3,3);
        pmg.setColor(0,0,255); // Бордюр.
        pmg.drawRoundRect(bufX, bufY - 1, w - 1, fsize + 1,3,3);
        pmg.drawRoundRect(bufX, h - fsize , w - 1, fsize + 1,3,3);
        pmg.setColor(0,0,0);
        for (int i = 0; i < item.length; i++) // Пункты меню.
        pmg.drawString(item[i], indent, top + fsize*i,Graphics.TOP | Graphics.LEFT);
        pmg.setColor(255,255,255); 
        pmg.drawString
        (heading,bufX + (w - f.stringWidth(heading))/2,bufY,Graphics.TOP | Graphics.LEFT);
        pmg.drawString(leftLabel, stX, h - fsize, Graphics.TOP | Graphics.LEFT); 
        // The x position uses the font's measured width, so the end of the right label meets the
        // right edge.
        pmg.drawString(rightLabel, w - f.stringWidth(rightLabel), h - fsize,Graphics.TOP | Graphics.LEFT); 
       
    /* ----------- Закраска выбранного ---*/
    if (sel > item.length - 1) sel = 0; if (sel < 0) sel = item.length - 1;
    pmg.setColor(0,100,180);
    pmg.fillRoundRect(0,top + fsize*sel, w, fsize,3,3);
    pmg.setColor(0,0,255);
    pmg.drawRoundRect(0,top + fsize*sel, w-1, fsize,3,3);
    pmg.setColor(255,255,255); 
    pmg.drawString(item[sel], indent, top + fsize*sel,Graphics.TOP | Graphics.LEFT);
    }
    public void paint(Graphics pmg) {
          // OtherMenu.index stays 5 after its sixth item opens this menu. In that case the right
          // label becomes a way back, and key -7 below uses the same test.
          if (OtherMenu.index == 5) cancel = "Назад";
          drawList(pmg, items, index,title, okay, cancel);      
    }
    public void keyPressed(int key) {
        int gameAction = this.getGameAction(key);
        // Actions run before the navigation keys are handled, so they act on the item that was
        // highlighted when the key was pressed.
        if (gameAction == FIRE || 
            key == -6) {
                if (index == 0) 
                 Main.display.setCurrent(new SizeForm());
                if (index == 1) {
                    bwr = new Browser();
                }
                if (index == 2) {
                    Form f = new Form("Помощь");
                    f.append
                    (
      "Данная программа предназначена для создания, " +
      "редактирования и сохранения изображений.\n" +
      "1,2,3,4,6,7,8,9 - управление курсором.\n" +
      "5 - рисование.\n"  +
      "* - выбор цвета.\n" +
      "0 - меню действий.\n" +
      "# - инструменты."+
      "\nПравый софт - Zoom." +
      "\nЦентр.джой - забор цвета."
                    );
                    f.addCommand(Main.back);
     	            f.setCommandListener(this);
     	            Main.display.setCurrent(f);
            	}
                if (index == 3) {
                    Form f = new Form("Инфо");
                    f.append
(
"ShotPaint v.0.3\n" +
"Автор: Mira\n" + 
"Помощь проекту (WebMoney):\n" +
"R000000000000\n" +
"Z000000000000\n" +
"e-mail: mira@mail.example\n" +
"ICQ: 0000000\n" +
"(c) 2011,Mira Software"
);
                    f.addCommand(Main.back);
     	            f.setCommandListener(this);
     	          Main.display.setCurrent(f);
            	}
              if (index == 4) Main.main.destroyApp(true);
      }
        switch(key) {
           case KEY_NUM2: case -1 :  --index; break;
           case KEY_NUM8:  case -2 : ++index; break;
           case -7: 
             if (OtherMenu.index == 5) {
              Main.display.setCurrent(Main.point); Main.point.retPoint(); 
             } else Main.main.destroyApp(true); break;
        }
       // Wrap at both ends: moving up from 0 lands on the last item, 4, and moving down from 4
       // lands on 0.
       if (index > items.length - 1) index = 0; 
       if (index < 0) index =  items.length - 1; 
        repaint();
    }
    public void commandAction(Command c, Displayable d) {
       // Only Back is handled. Both forms opened above add it, and it returns to the shared
       // Main.menu instance.
       if (c == Main.back) Main.display.setCurrent(Main.menu);
    }
    public Menu() {
    setFullScreenMode(true);
    // index and the labels are static and shared with drawList's callers, so creating a Menu resets
    // them.
    index = 0; title = "Главное меню";
    okay = "Выбор"; cancel = "Выход"; 
    items = new String[] {
        "Создать",
        "Открыть",
        "Помощь",
        "Инфо",
        "Выход"
    };
  }
}
