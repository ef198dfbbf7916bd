/*
 * Runs image operations on the picture held in Point.img. Each one copies the pixels out with
 * getRGB, works on the int array and draws the result back through Point.graf with drawRGB. The
 * arrays and colour components are static scratch fields that every call overwrites. Effects
 * reuses Matrix and itself for compound filters, and Zoom only reads the picture to build a
 * magnified copy around Point.drawX/drawY.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Editor
{

  static Image imgRGB;
  static int[] rgb, col;
  static int colR, colG, colB, imgW, imgH, gray, target;
  static Random rnd;

  public static int getPixel() 
  {
    col = new int[1];
    Point.img.getRGB(col, 0, 1, Point.drawX, Point.drawY, 1, 1);
    return col[0];
  }

  public static void Replace()
  {
    imgW = Point.imgW;
    imgH = Point.imgH;
    // The colour under the cursor is compared exactly, alpha byte included. Every equal pixel gets
    // the committed Color.red/green/blue.
    target = getPixel();
    rgb = new int[imgW * imgH];
    Point.img.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
    for (int i = 0; i < rgb.length; i++) if (rgb[i] == target) rgb[i] = (Color.red << 16 | Color.green << 8 | Color.blue);
    Point.graf.drawRGB(rgb, 0, imgW, 0, 0, imgW, imgH, false);
    rgb = null;
  }
  
  
  public static void Effects(int x) 
  {
    imgW = Point.imgW;
    imgH = Point.imgH;
    rgb = new int[imgW * imgH];
    Point.img.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
    // Modes 0 to 4 work per pixel. For 5 and above this loop is skipped, and the drawRGB below
    // just writes back the unchanged pixels.
    if (x < 5)
    for (int j = 0; j < rgb.length; j++)
    {
      colR = rgb[j]>>16 & 0xFF;
      colG = rgb[j]>>8 & 0xFF;
      colB = rgb[j]&0xFF;
      if (x == 0) 
      {
        gray = (colR + colG + colB) / 3;
        colR = colG = colB = gray;
      }
      
      if (x == 1) 
      {
        colR = 255 - colR;
        colG = 255 - colG;
        colB = 255 - colB;
      }
      
      if (x == 2) 
      {
        colB = (colR + colG + colB) / 3;
        colR = colB + 80;
        colG = colB + 40;
        colR = colR > 255 ? 255 : colR;
        colG = colG > 255 ? 255 : colG;
      }
     
      if (x == 3) 
      {
        // This folds the range: values below 128 double and higher ones mirror, so 100 becomes 200
        // and 200 becomes 110.
        colR = colR < 128 ? 2 * colR : (255 - colR) * 2;
        colG = colG < 128 ? 2 * colG : (255 - colG) * 2;
        colB = colB < 128 ? 2 * colB : (255 - colB) * 2;
      }
     
      // With odds of 4 in 10 per pixel, the current colour is also copied over the two pixels
      // before it, giving a horizontal smear. The unsigned shift makes the value non-negative, so
      // the remainder is 0..9.
      if (x == 4 && ((rnd = new Random()).nextInt() >>> 1) % 10 < 4 && j > 1)
      {
        rgb[j-1] = (colR << 16 | colG << 8 | colB);
        rgb[j-2] = (colR << 16 | colG << 8 | colB);
      }
      rgb[j] = (colR << 16 | colG << 8 | colB);
     }
     Point.graf.drawRGB(rgb, 0, imgW, 0, 0, imgW, imgH, false);
     
     // Mode 5 is a blur whose weights sum to the divisor 15. Mode 6 sharpens, with weights summing
     // to 12 - 8 = 4 and divisor 4. Mode 7 embosses by subtracting the top-left neighbour from the
     // bottom-right one around a grey of 128.
     if (x == 5) Matrix(new int[][] { {3,3,15,0}, {1,2,1,2,3,2,1,2,1}});
     if (x == 6) Matrix(new int[][] { {3,3,4,0}, {-1,-1,-1,-1,12,-1,-1,-1,-1}});
     if (x == 7) Matrix(new int[][] { {3,3,1,128}, {-1,0,0,0,0,0,0,0,1}});
     rgb = null;

     if (x == 8) 
     {
       Effects(5);
       Effects(7);
       Effects(3);
       Effects(1);
     }
  }
  
  public static void Resize(int w, int h)
  {
    imgW = Point.imgW;
    imgH = Point.imgH;
    rgb = new int[imgW * imgH];
    Point.img.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
    int[] b = new int[w * imgH];
    col = new int[w * h];

    // horizontal pass: scale each row to the new width
    for (int i=0; i<imgH; i++)
    {
      // Each output pixel sums imgW sub-samples, and the countdown p moves to the next source
      // pixel every w sub-samples. For imgW 3 and w 2, the row s0 s1 s2 gives (2*s0+s1)/3 and
      // (s1+2*s2)/3.
      int a = i*imgW, p = w;
      int cR = rgb[a]>>16&0xFF, cG = rgb[a]>>8&0xFF, cB = rgb[a]&0xFF;
      for (int j=0; j<w; j++)
      {
        int R = 0, G = 0, B = 0;
        for (int k=0; k<imgW; k++)
        {
          R += cR; 
          G += cG; 
          B += cB;
          if (0 == --p)
          {
            a++;
            p=w;
            if(a<imgW*imgH)
            {
              cR = rgb[a]>>16&0xFF;
              cG = rgb[a]>>8&0xFF;
              cB = rgb[a]&0xFF;
            }
          }
        }
        b[j+i*w] = (R/imgW)<<16|(G/imgW)<<8|B/imgW;
      }
    }
    rgb = null; 

    // vertical pass: scale each column to the new height
    for (int j=0; j<w; j++)
    {
      int a = j, p = h;
      int cR = b[a]>>16&0xFF, cG = b[a]>>8&0xFF, cB = b[a]&0xFF;
      for (int i=0; i<h; i++)
      {
        int R = 0, G = 0, B = 0;
        for (int k=0; k<imgH; k++)
        {
          R += cR;
          G += cG;
          B += cB;
          if (0 == --p)
          {
            a += w;
            p = h;
            if (a<w*imgH)
            {
              cR = b[a]>>16&0xFF;
              cG = b[a]>>8&0xFF;
              cB = b[a]&0xFF;
            }
          }
        }
        col[j+i*w] = (R/imgH)<<16|(G/imgH)<<8|B/imgH;
      }
    }
    b = null;
    Point.imgW = w; 
    Point.imgH = h;
    Point.img = Image.createImage(w, h);
    Point.graf = Point.img.getGraphics();
    Point.graf.drawRGB(col, 0, w, 0, 0, w, h, false);
    col = null;
  }
  
  public static Image Zoom (int n)
  {
   // The window is an odd number of source pixels so the cursor falls on its centre. For example,
   // width 240 at n 4 gives 240/4/2*2+3 = 63 pixels, drawn 252 wide.
   int w = Point.width/n/2*2+3, h = (Point.height-Point.fontHeight*2)/n/2*2+3, w0, h0;
   Image img1 = Image.createImage(w, h);
   Graphics g = img1.getGraphics();
   g.setColor(200, 200, 200);
   g.fillRect(0, 0, w+3, h+3);
   g.drawImage(Point.img, w/2-Point.drawX, h/2-Point.drawY, Graphics.TOP|Graphics.LEFT);
   w0 = img1.getWidth();
   h0 = img1.getHeight();
   rgb = new int[w0*h0];
   w = w*n; h = h*n;
   img1.getRGB(rgb, 0, w0, 0, 0, w0, h0);
   col = new int[w*h];
   
   for (int i=0; i<h; i++)
    {
      // Nearest-neighbour scaling: each output pixel takes the source pixel at p*w0/w, i*h0/h.
      int j = i*h0/h;
        for (int p=0; p<w; p++)
        {
          int k = p*w0/w;
          col[w*i+p] = rgb[w0*j+k];
        }
    }
   rgb = null;
   imgRGB = Image.createRGBImage(col, w, h, false);
   col = null;
   return imgRGB;
  }
  
  // M[0] = {width, height, divisor, offset}, M[1] = kernel values row by row
  public static void Matrix (int [][] M)
  {
    imgW = Point.imgW;
    imgH = Point.imgH;
    // Sums read from the copy d and results go to rgb, so new values never feed into their
    // neighbours' sums.
    int[] d = new int[imgW * imgH];
    Point.img.getRGB(d, 0, imgW, 0, 0, imgW, imgH);
    rgb = new int[imgW * imgH];
    int matW = M[0][0], matH = M[0][1], divisor = M[0][2], offset = M[0][3], cell = 0, sumR = 0, sumG = 0, sumB = 0;
    for (int x = 0; x < imgW; x++) 
    {
      for (int y = 0; y < imgH; y++) 
      {
        cell = 0; 
        sumR = 0; 
        sumG = 0; 
        sumB = 0;
        // matW / -2 truncates toward zero, so a 3-wide kernel spans offsets -1..1. Neighbours
        // beyond the image are clamped to the nearest border pixel.
        for (int i = matW / -2; i <= matW / 2; i++) 
        {
          int ix = Math.max(Math.min(x + i, imgW - 1), 0);
            for (int j = matH / -2; j <= matH / 2; j++) 
            {

              int iy = Math.max(Math.min(y + j, imgH - 1), 0);
              int R =(d[ix + iy * imgW] & 0xFF0000) >> 16;
              int G =(d[ix + iy * imgW] & 0xFF00) >> 8;
              int B = d[ix + iy * imgW] & 0xFF;
              cell = matW * (j + matH / 2) + (i + matW / 2);
              sumR += R * M[1][cell]; 
              sumG += G * M[1][cell]; 
              sumB += B * M[1][cell];
            }
        }
        // The sum is divided, offset and clamped to 0..255. For the emboss kernel a flat area
        // gives 0/1 + 128 = 128.
        colR = sumR / divisor + offset;
        colG = sumG / divisor + offset; 
        colB = sumB / divisor + offset;
        colR = colR > 255 ? 255 : colR; 
        colG = colG > 255 ? 255 : colG;
        colB = colB > 255 ? 255 : colB;
        colR = colR < 0 ? 0 : colR; 
        colG = colG < 0 ? 0 : colG;
        colB = colB < 0 ? 0 : colB;
        rgb[x + y * imgW] =(colR << 16) | (colG << 8) | colB;
      }
    }
    d = null;
    Point.graf.drawRGB(rgb, 0, imgW, 0, 0, imgW, imgH, false);
  }
}
