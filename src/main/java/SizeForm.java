import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SizeForm extends Form implements CommandListener {
    /**
     * New images default to the screen size. When OtherMenu.index is 2 the fields start at the
     * current image size instead.
     */
    int setW = Point.width, setH = Point.height;
    TextField setwidth, setheight;

    public SizeForm() {
        super("Размер растра");
        if(OtherMenu.index == 2) {
            setW = Point.imgW;
            setH = Point.imgH;
        }
        // Digits only, at most 4 of them.
        setwidth = new TextField("Ширина", String.valueOf(setW), 4, TextField.NUMERIC);
        setheight = new TextField("Высота", String.valueOf(setH), 4, TextField.NUMERIC);
        addCommand(Main.ok);
        addCommand(Main.back);
        setCommandListener(this);
        append(setwidth);
        append(setheight);
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command == Main.ok) {
            try {
                // An empty field or a lone minus throws NumberFormatException here, and a size
                // under 1 is refused, before the image changes; the error returns to this form.
                int w = Integer.parseInt(setwidth.getString());
                int h = Integer.parseInt(setheight.getString());
                if(w < 1 || h < 1) {
                    throw new IllegalArgumentException();
                }
                Main.display.setCurrent(Main.point);
                if(OtherMenu.index == 2) {
                    // When OtherMenu.index is 2 the current image is resized. Otherwise a new
                    // blank image is started.
                    Editor.Resize(w, h);
                } else {
                    Main.point.setPoint(w, h);
                }
            } catch(Exception e) {
                Main.Errors(e);
            }
        }
        if(command == Main.back) {
            if(OtherMenu.index == 2) {
                Main.display.setCurrent(new OtherMenu());
            } else {
                Main.display.setCurrent(Main.menu);
            }
        }
    }
}
