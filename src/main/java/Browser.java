/*
 * Shows the device file system in a List and lets the user open one picture for editing. The
 * constructor loads icons, starts in Main.sdir and fills the list with showDir. Choosing ".." or a
 * name ending in "/" moves dir through changeDir and relists. Choosing any other entry decodes it
 * as an image, stores its path in SaveForm.catalog and hands the image to Main.point.openPoint.
 * Cancel writes dir back to Main.sdir.
 */
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Browser implements CommandListener 
{

  List list = new List(null, List.IMPLICIT);
  Command cancel = new Command ("Отмена", Command.BACK, 1);
  Image image, imageIcon, backIcon, unknownIcon, folderIcon, diskIcon;
  /**
   * dir is "/" while the storage roots are listed; otherwise it is a folder path such as
   * "E:/Pics/", and entry names are appended straight to it.
   */
  String dir, current;
  int index;
  FileConnection fc;
  InputStream is;
  Enumeration entries;

  public void commandAction (Command c, Displayable d) 
  {
    if (c == cancel) 
    {
      Main.sdir = dir;
      Main.display.setCurrent(Main.menu);
    }

    if (c == List.SELECT_COMMAND) 
    {
      index = list.getSelectedIndex();
      current = list.getString(index);

      // Only folders and ".." navigate. Every other entry is tried as an image whatever its
      // extension, and a decode failure goes to Main.Errors.
      if (!current.endsWith("/") && !current.equals("..")) 
      {
        try 
        {
          fc = (FileConnection) Connector.open("file:///".concat(dir).concat(current),Connector.READ);
          is = fc.openInputStream();
          image = Image.createImage(is);
          is.close();
          fc.close();
          SaveForm.catalog = dir.concat(current);
          Main.sdir = dir;
          Main.display.setCurrent(Main.point);
          Main.point.openPoint(image);
          image = null;
        }
        catch (Exception e) 
        {
          // A file that does not decode skips the closes above, so they are made here.
          try {if (is != null) is.close(); if (fc != null) fc.close();} catch (Exception x) {}
          Main.Errors(e);
        }
      }
      else 
      {
        changeDir(current);
        showDir();
      }
    }
  }

  public void showDir() 
  {
    try 
    {
      list.deleteAll();

      if ("/".equals(dir))entries = FileSystemRegistry.listRoots(); 
      else 
      {
        current = "file:///".concat(dir);
        fc = (FileConnection) Connector.open(current, Connector.READ);
        entries = fc.list();
        list.append("..", backIcon);
      }

      list.setTitle(dir);

      while (entries.hasMoreElements()) 
      {
        String name = (String) entries.nextElement();
        if ("/".equals(dir))list.append(name, diskIcon); 
        else 
        {
           if (name.endsWith("/"))list.append(name, folderIcon); 
           else 
           {
           // The extension test only picks the icon and matches just all-lower or all-upper case,
           // so "a.Jpg" gets the unknown icon yet still opens when chosen.
           if(name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".PNG") || name.endsWith(".BMP") || name.endsWith(".GIF") || name.endsWith(".JPG") || name.endsWith(".JPEG"))list.append(name, imageIcon);
           else list.append(name, unknownIcon);
           }
         }
        }
      if (fc != null) fc.close();
    }
    catch (Exception e) 
    {
      // A folder that cannot be listed skips the close above, so it is made here.
      try {if (fc != null) fc.close();} catch (Exception x) {}
      Main.Errors(e);
    }
    }
    

  public void changeDir(String name) 
  {
    if (dir.equals("/"))dir = name;
    else 
    {
      if (name.equals("..")) 
      {
        // Searching from length - 2 skips the trailing slash to find the parent's one. "E:/Pics/"
        // (length 8) finds index 2 and becomes "E:/"; "E:/" finds nothing and becomes "/", the
        // root list.
        index = dir.lastIndexOf('/', dir.length() - 2);
        if (index != -1)dir = dir.substring(0, index + 1);
        else dir = "/";
      }
      else dir = dir.concat(name);
    }
  }

 public Browser() 
 {
   try
   {
   imageIcon = Image.createImage("/image.png");
    backIcon = Image.createImage("/back.png");
    unknownIcon = Image.createImage("/unknown.png");
    folderIcon = Image.createImage("/folder.png");
    diskIcon = Image.createImage("/disk.png");
   }
   catch (Exception ex){}

    // dir is set before showDir because showDir reads it to choose between listing roots and
    // listing a folder.
    dir = Main.sdir;
    list.addCommand(cancel);
    list.setCommandListener(this);
    showDir();
    Main.display.setCurrent(list);
  }
  
}
