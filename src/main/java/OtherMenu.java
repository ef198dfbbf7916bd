/*
 * Editor menu canvas with two modes, chosen by the menu field: mode 0 lists file and image actions
 * and mode 1 lists effects, both painted through Menu.drawList. In mode 0 a key first moves and
 * wraps index, and then FIRE or key -6 acts on the new value. In mode 1 the highlighted effect is
 * applied before the key moves eff. Labels, items and index are static, so constructing an
 * OtherMenu resets them, including the index that Menu tests for 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Editor menu with an effects submenu. menu 0 is the main list and menu 1 the effects list, both
 * drawn with Menu.drawList.
 */
public class OtherMenu extends Canvas {
  static int width, height, index; 
  static String title,okay, cancel; 
  static String[] items;
  static String[] effectItems;
  /**
   * eff is the selection in the effects list, and menu picks which list is shown and driven. Both
   * belong to the instance, unlike index.
   */
  int eff, menu;
  public void paint(Graphics pmg) {
       if (menu == 0) Menu.drawList(pmg, items, index, title, okay, cancel);
       if (menu == 1) Menu.drawList(pmg, effectItems, eff, title, okay, cancel);
  }
   public void keyPressed(int key) {
    int gameAction = this.getGameAction(key);
    if (menu == 0) { 
    switch(key) {
           case KEY_NUM2: case -1 :  --index; break;
           case KEY_NUM8:  case -2 : ++index; break;
            case -7:  
              Main.display.setCurrent(Main.point); Main.point.retPoint();
              break;
    } 
       if (index > items.length - 1) index = 0; 
       if (index < 0) index =  items.length - 1; 
      if (gameAction == FIRE || 
            key == -6) {
                if (index == 0) 
                 Main.display.setCurrent(new SaveForm());
                if (index == 1) {
                   Main.display.setCurrent(Main.point);
                   Main.point.retPoint(); // Нач.Значения.
                   // Fills the whole image with whatever color Point.graf currently holds.
                   Point.graf.fillRect
                         (0, 0, Point.imgW, Point.imgH);
                }
                if (index == 2) {
                   Main.display.setCurrent(new SizeForm());
                }
                if (index == 3) {
                 Main.point.BalansColor();
                }
                if (index == 4) {
                 menu = 1; title = "Эффекты";
                 effectItems = new String[] {
                      "Обесцвечивание",
                      "Негатив",
                      "Сепия",
                      "Соляризация",
                      "Искажение",
                      "Размытие",
                      "Резкость",
                      "Рельеф",
                      "Контуризация",
                 };
                 // Out of range, so the key that opened this submenu applies no effect.
                 eff = effectItems.length + 1;
                }
               
                if (index == 5) 
                 Main.display.setCurrent(Main.menu);
                if (index == 6) 
                 Main.main.destroyApp(true);
                
            }
      }
            
    // On the same key press that opened the effects list, eff is still out of range, so no effect
    // is applied. The wrap below then sets eff to 0, the first effect.
    if (menu == 1 && (eff == 0 || eff == 1 || eff == 2 ||
                        eff == 3 || eff == 4 || 
                        eff == 5 || eff == 6 || eff == 7 || eff == 8) &&
              (gameAction == FIRE || key == -6)) {
          Main.display.setCurrent(Main.point); 
          Editor.Effects(eff);
         }
    if (menu == 1) {
      switch (key) {
           case KEY_NUM2: case -1 :  --eff; break;
           case KEY_NUM8:  case -2 : ++eff; break;
            case -7 : 
            // Key -7 leaves the effects list by showing a fresh OtherMenu, which starts in mode 0
            // with index 0.
            Main.display.setCurrent(new OtherMenu());
            break;
      }
            if (eff > effectItems.length - 1) eff = 0; 
            if (eff < 0) eff =  effectItems.length - 1; 
      }
     repaint();
  }
  public OtherMenu() {
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();

    index = 0; eff = 0; menu = 0;
    okay = "Выбор"; cancel = "Назад"; title = "Меню";
    items = new String[] {
        "Сохранить",
        "Очистить",
        "Размер растра",
        "Баланс цвета",
        "Эффекты",
        "Главное меню",
        "Выход",
    };
  }
}
