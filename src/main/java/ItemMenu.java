/*
 * A full-screen tool list drawn by Menu.drawList. Confirming stores the chosen index in the static
 * inum, and inum also seeds the selection the next time the menu is built.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemMenu extends Canvas
{
  static String[] items = new String[]{"Точка", "Кисть", "Распылитель", "Цветозамена", "Линия", "Рамка", "Закр. рамка", "Эллипс", "Закр. эллипс"};
  static int selected, width, height, inum = 0;
  static String title, okay, cancel;
  
  public void paint (Graphics g)
  {
    Menu.drawList(g, items, selected, title, okay, cancel);
  }
  
  public void keyPressed(int kc) 
         {
           // FIRE or the left soft key (-6) confirms the tool, resets Point.idle, noAnchor and
           // brushOn, and returns to the canvas. The switch below still runs afterwards.
           if(getGameAction(kc) == Canvas.FIRE || kc == -6)
           {
             inum = selected;
             Point.idle = true;
             Point.noAnchor = true;
             Point.brushOn = false;
             Main.display.setCurrent(Main.point);
             Main.point.retPoint();
           }
           switch (kc) 
           {
          // 8 or down (-2) moves down and 2 or up (-1) moves up. -7 leaves without changing inum.
          case Canvas.KEY_NUM8:
          case -2:
            selected++;
            break;
          case Canvas.KEY_NUM2:
          case -1:
            selected--;
            break;
          case -7:
             Main.display.setCurrent(Main.point);
             Main.point.retPoint();
          break;
           }
           
          // The selection wraps. With nine items, moving down from index 8 gives 9, which becomes
          // 0, and moving up from 0 gives 8.
          if (selected > items.length-1) selected = 0;
          if (selected < 0) selected = items.length-1;
           repaint();
         }
  
  public ItemMenu()
  {
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();
    selected = inum;
    title = "Инструменты";
    okay = "Выбор";
    cancel = "Назад";
  }
}
