import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public class SaveForm extends Form implements CommandListener {
    static String catalog;
    static String[] extensions;
    static TextField path;
    static ChoiceGroup format;
    static Gauge quality;
    static DataOutputStream stream;
    static FileConnection fileConn;

    public SaveForm() {
        super("Сохранить файл");
        if(catalog == null) {
            catalog = "E:/ShotPaint";
        } else {
            // The search starts one character before the end, so a lone trailing dot is not cut;
            // E:/ShotPaint.png becomes E:/ShotPaint.
            int c = catalog.lastIndexOf('.', catalog.length() - 2);
            if(c != -1) {
                catalog = catalog.substring(0, c);
            }
        }
        path = new TextField("Путь", catalog, 200, TextField.ANY);
        // Order matters: SaveFile's switch maps indices 0..3 to the BMP, PNG, JPG and GIF
        // encoders.
        extensions = new String[] {".bmp", ".png", ".jpg", ".gif"};
        format = new ChoiceGroup("Формат", Choice.EXCLUSIVE , extensions, null);
        // Range 0..100, starting at 100; only the JPG and GIF cases pass it on.
        quality = new Gauge("Качество", true, 100, 100);
        addCommand(Main.ok);
        addCommand(Main.back);
        setCommandListener(this);
        append(path);
        append(format);
        append(quality);
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command == Main.ok) {
            SaveFile();
        }
        if(command == Main.back) {
            Main.display.setCurrent(new OtherMenu());
        }
    }

    public static void SaveFile() {
        try {
            // The chosen extension text is appended to the typed path, so the file name always
            // ends in the selected format's extension.
            String file = path.getString().concat(format.getString(format.getSelectedIndex()));
            fileConn = (FileConnection) Connector.open("file:///".concat(file));
            // An existing file is deleted and created again, so a save replaces it instead of
            // appending to it.
            if(fileConn.exists()) {
                fileConn.delete();
            }
            fileConn.create();
            stream = fileConn.openDataOutputStream();
            switch (format.getSelectedIndex()) {
            case 0:
                BMPCoder.save(Point.img);
                break;
            case 1:
                PNGCoder.save(stream, Point.img, true);
                break;
            case 2:
                JPGCoder.save(Point.img, quality.getValue(), stream);
                break;
            case 3:
                GIFCoder.save(quality.getValue(), Point.img, stream);
                break;
            }
            stream.close();
            fileConn.close();
            // The path is remembered with its extension, which the next opening strips, and only
            // after a successful save, because an exception skips this line.
            catalog = file;
            Main.display.setCurrent(Main.point);
            Main.point.retPoint();
        } catch(Exception e) {
            // A failed encoder, create or open skips the closes above, so they are made here.
            try {
                if(stream != null) {
                    stream.close();
                }
                if(fileConn != null) {
                    fileConn.close();
                }
            } catch(Exception x) {}
            Main.Errors(e);
        }
    }
}
