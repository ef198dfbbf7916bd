/*
 * Writes an Image as a PNG stream. save sets the static width, height and CRC object, then writes
 * the signature and three chunks in order; each chunk is a length, four type bytes, the data and a
 * CRC over the type and data. The chunk writers depend on save setting those statics first, and
 * crc is cleared when save returns. Rows are deflated at level 9 into memory, so the whole
 * compressed image is held in one byte array before its chunk is written.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import net.sf.zipme.CRC32;
import net.sf.zipme.Deflater;
import net.sf.zipme.DeflaterOutputStream;

public class PNGCoder {
    static CRC32 crc; static int width, height; static boolean alpha;
    static public void save(DataOutputStream pPNG, Image img,boolean alpha) throws IOException {
        width = img.getWidth();
        height = img.getHeight();
        crc = new CRC32();
        
        pPNG.write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10}); //PNG подпись
        writeIHDR(pPNG); 
        writeIDAT(pPNG, img);
        writeIEND(pPNG);
       
        crc = null;
        System.gc();
    }
    static void writeIHDR(DataOutputStream out) throws IOException {
        ByteArrayOutputStream barrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream _dpng = new DataOutputStream(barrayoutputstream);

        _dpng.write(new byte[]{73, 72, 68, 82});  //заголовок
        _dpng.writeInt(width); _dpng.writeInt(height);
        _dpng.writeByte(8); _dpng.writeByte(6);
        _dpng.writeByte(0); _dpng.writeByte(0); _dpng.writeByte(0);
        _dpng.close(); 
        // The buffer holds the four type bytes plus the data, so the length written is its size
        // minus 4, while the CRC covers the whole buffer.
        out.writeInt(barrayoutputstream.size() - 4);
        out.write(barrayoutputstream.toByteArray());
        crc.reset();crc.update(barrayoutputstream.toByteArray());
        out.writeInt((int) crc.getValue());
    }
    //МЕТОД ДЛЯ ЗАПИСИ В IDAT сигнатуры 
    static void writeIDAT(DataOutputStream out, Image img) throws IOException {
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
    	DeflaterOutputStream dos = new DeflaterOutputStream(byteout, new Deflater(9,false));
        int[] rgb = new int[width]; int j=0; 
        // Each row is one leading 0 byte followed by four bytes per pixel, in R, G, B, alpha
        // order. j is pre-incremented from 0, so the first pixel lands at index 1, and j is reset
        // after each row.
        byte[] Imgdata = new byte[1+4*img.getWidth()]; // пустой массив
        Imgdata[0] = 0;  
        for (int y = 0; y < img.getHeight(); y++){  
            img.getRGB(rgb, 0, width, 0, y, width, 1);  
            for (int i = 0; i < img.getWidth(); i++) {  
              Imgdata[++j] = (byte) ((rgb[i] >> 16) & 0xFF); //R  
              Imgdata[++j] = (byte) ((rgb[i] >> 8) & 0xFF); //G  
              Imgdata[++j] = (byte) ((rgb[i]) & 0xFF); //B  
              // Pixels exactly equal to 0xFFFF00FF are written with alpha 0, and every other pixel
              // keeps its own alpha byte.
              if (rgb[i]==0xFFFF00FF) { 
              Imgdata[++j] = (byte) ( ( rgb[i] >> 24) & 0); // Alpha
              } else {Imgdata[++j] = (byte) ( ( rgb[i] >> 24) & 0xFF);}
            }  
            dos.write(Imgdata);  
            j=0;  
        }  

        dos.close();  
  	byte[] cdat = byteout.toByteArray();  
    byteout = null; //очищаем  

	int len = cdat.length;   
	byte[] typ = new byte[]{73, 68, 65, 84}; 
	crc.reset();
	out.writeInt(len); out.write(typ); crc.update(typ);
	out.write(cdat); // записываем данные потока
	crc.update(cdat, 0, len); // пишем данные в crc потока т.е. никуда они не идут...
	out.writeInt((int)crc.getValue());
    }
    //МЕТОД ДЛЯ ЗАПИСИ В IEND сигнатуры
    static void writeIEND(DataOutputStream out) throws IOException { 
       out.writeInt(0); byte[] typ = new byte[]{73, 69, 78, 68};
       out.write(typ);
       crc.reset();crc.update(typ); 
       out.writeInt((int)crc.getValue());
    }    
}
