/*
 * Runs the paint canvas: a shared off-screen image img and its Graphics graf are drawn centred at
 * posX/posY, and each paint recomputes drawX/drawY, the image pixel under the fixed screen-centre
 * cursor. Key presses move the image, trigger the current tool and draw into graf. keyRepeated
 * records a held key, and the background run loop, started by setPoint or openPoint, keeps
 * applying it every 20 ms before repainting. Shape tools take two presses of 5: the first sets the
 * anchor, its release arms the shape, and the next press draws it. The colour-balance form reads
 * img into rgb, adjusts each pixel and writes the result back on OK.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class Point extends Canvas
    implements Runnable, CommandListener {

    /**
     * Replaced by a freshly built Point in setPoint, openPoint, retPoint and BalansColor; each
     * construction also rewrites the shared screen sizes.
     */
    static Point pnt;
    static int fontHeight, heldKey;
    /**
     * posX/posY is the screen point where the image centre is drawn, drawX/drawY the image pixel
     * under the cursor, and anchorX/anchorY the first corner of a shape; colR/colG/colB/gray are
     * scratch values for Balans.
     */
    static int width, height, imgW, imgH, centrX, centrY,
    posX, posY, drawX, drawY,
    anchorX, anchorY, shapeW, shapeH, colR, colG, colB, gray,
    shapeX, shapeY;
    Font font;
    /**
     * idle stays true until 5 is released with an anchor set; noAnchor is true while no shape
     * corner is fixed.
     */
    static boolean idle = true, noAnchor = true;
    /**
     * Zoom factor, stepped 0, 2, 4 up to 10 and back to 0 by key -7; 0 means no magnified view.
     */
    int zoom = 0;
    static boolean brushOn = false; //включен ли режим рисовать
    static Image img, imgRGB;
    static Graphics graf;
    int[] rgb;
    ImageItem imageItem;
    Form form;
    ChoiceGroup adjustChoice;
    Gauge adjustGauge;
    Command updateCmd;
    Random random;

    /**
     * Starts a blank w by h image with its centre on the screen centre, so the next paint gives
     * drawX = w/2 and drawY = h/2. A new run thread starts only if none is alive, so repeated
     * calls do not stack loops.
     */
    public void setPoint(int w, int h) {
        pnt = new Point();
        imgW = w;
        imgH = h;
        img = Image.createImage(imgW, imgH);
        graf = img.getGraphics();
        posX = centrX;
        posY = centrY;
        if(thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }//SetPoint

    /**
     * Like setPoint, but first copies the given image into a new mutable image of the same size,
     * and all later drawing goes into that copy.
     */
    public void openPoint(Image image) {
        pnt = new Point();
        imgW = image.getWidth();
        imgH = image.getHeight();
        img = Image.createImage(imgW, imgH);
        graf = img.getGraphics();
        graf.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        posX = centrX;
        posY = centrY;
        if(thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }//OpenPoint

    public void retPoint(){
        pnt = new Point();
    }

    public static Point pnt() {
        return pnt;
    }

    /**
     * Left edge of the shape box is the smaller x of anchor and cursor, so a shape dragged
     * right-to-left still gets a positive width from Math.abs.
     */
    public int corX() {
        if(anchorX < drawX) {
            return anchorX;
        } else {
            return drawX;
        }

    }
    public int corY() {
        if(anchorY < drawY) {
            return anchorY;
        } else {
            return drawY;
        }
    }

    /**
     * Draws the shape preview and the cursor in screen coordinates over the image; previews are
     * skipped while zoomed.
     */
    public void cursor(Graphics g) {
        g.setColor(255, 0, 0);
        if(zoom == 0) {
            if(ItemMenu.inum == 2) {    //Курсор для распылителя
                // The 34-pixel square matches Spray's offsets of -16..16 around the cursor.
                g.drawRect(centrX - 17, centrY - 17, 34, 34);
            }
            if(!noAnchor) {
                // Converts image x to screen x: the image's left edge lies at posX - imgW/2. With
                // posX 120, imgW 100 and corX 10, shapeX is 80.
                shapeX = posX - ((imgW / 2) - corX());
                shapeY = posY - ((imgH / 2) - corY());
                shapeW = Math.abs(anchorX - drawX);
                shapeH = Math.abs(anchorY - drawY);

                g.setColor(Color.red, Color.green, Color.blue);
                if(ItemMenu.inum == 4) {
                    g.drawLine(posX - ((imgW / 2) - anchorX),
                               posY - ((imgH / 2) - anchorY),
                               centrX, centrY);
                }
                if(ItemMenu.inum == 5) {
                    g.drawRect(shapeX, shapeY, shapeW, shapeH);
                }
                if(ItemMenu.inum == 6) {
                    // Fills get one extra pixel each way because MIDP fillRect/fillArc cover w by
                    // h pixels while drawRect/drawArc cover w+1 by h+1, so filled and outlined
                    // shapes line up.
                    g.fillRect(shapeX, shapeY, shapeW + 1, shapeH + 1);
                }
                if(ItemMenu.inum == 7) {
                    g.drawArc(shapeX, shapeY, shapeW, shapeH, 0, 360);
                }
                if(ItemMenu.inum == 8) {
                    g.fillArc(shapeX, shapeY, shapeW + 1, shapeH + 1, 0, 360);
                }
            }
        }//if
        g.setColor(255, 0, 0); //цвет курсора
        // A zero-length line plots the single centre pixel.
        g.drawLine(centrX, centrY, centrX, centrY);
        if(zoom > 0) {
            g.fillRect(centrX - zoom / 2, centrY - zoom / 2, zoom, zoom);
        }
    }//Cursor

    /**
     * Shows the colour-balance form: a preview of img, a gauge 0..255 starting at 0, and a popup
     * of eight modes whose index picks the case in Balans. The form's commands come back to
     * commandAction on this object.
     */
    public void BalansColor() {
        pnt = new Point();
        imageItem = new ImageItem(null, img, ImageItem.LAYOUT_CENTER, null);
        form = new Form("Баланс цвета");
        adjustGauge = new Gauge("Регулировка", true, 255, 0);

        final String[] regnames = {"Яркость [+]", "Яркость [-]",
            "Контрастность [+]", "Контрастность [-]",
            "Насыщенность [+]","Насыщенность [-]",
            "Постеризация", "Черно-белое"};

        adjustChoice = new ChoiceGroup(null, Choice.POPUP, regnames, null);
        form.append(imageItem);
        form.append(adjustGauge);
        form.append(adjustChoice);
        form.addCommand(Main.ok);
        form.addCommand(Main.back);
        form.addCommand(updateCmd);
        form.setCommandListener(this);
        Main.display.setCurrent(form);
    }//BalansColor

    /**
     * Fills rgb with an adjusted copy of img and leaves img unchanged; callers use rgb and then
     * null it. gray is taken from the unadjusted channels before the switch.
     */
    public void Balans() {
        int value = adjustGauge.getValue();
        rgb = new int[imgW * imgH];
        img.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
        for(int i = 0; i < rgb.length; i++) {
            colR = rgb[i] >> 16 &0xFF;
            colG = rgb[i] >> 8 &0xFF;
            colB = rgb[i] &0xFF;
            gray = (colR + colG + colB) / 3;

            switch (adjustChoice.getSelectedIndex()) {
            case 0: //Яркость[+]
                colR += value;
                colG += value;
                colB += value;
                break;
            case 1: //Яркость[-]
                colR -= value;
                colG -= value;
                colB -= value;
                break;
            case 2: //Контрастность[+]
                // Moves each channel away from 0x9f by value/255 of its distance. With colR 200
                // and value 255: 41*255/255 + 200 = 241; case 3 with the same numbers pulls it to
                // 159.
                colR = (((colR - 0x9f) * value) / 0xff) + colR;
                colG = (((colG - 0x9f) * value) / 0xff) + colG;
                colB = (((colB - 0x9f) * value) / 0xff) + colB;
                break;
            case 3: //Контрастность[-]
                colR = (((colR - 0x9f) * -value) / 0xff) + colR;
                colG = (((colG - 0x9f) * -value) / 0xff) + colG;
                colB = (((colB - 0x9f) * -value) / 0xff) + colB;
                break;
            case 4: //Насыщенность[+]
                // Same scaling with the pixel's own gray as pivot, so channels spread apart in
                // case 4 and move toward gray in case 5.
                colR = (((colR - gray) * value) / 0xff) + colR;
                colG = (((colG - gray) * value) / 0xff) + colG;
                colB = (((colB - gray) * value) / 0xff) + colB;
                break;
            case 5: //Насыщенность[-]
                colR = (((colR - gray) * -value) / 0xff) + colR;
                colG = (((colG - gray) * -value) / 0xff) + colG;
                colB = (((colB - gray) * -value) / 0xff) + colB;
                break;
            case 6: //Постеризация
                // A value of 0 would be a modulo by zero and throw ArithmeticException, so
                // posterize then does nothing. Otherwise each channel drops to a multiple of
                // value, e.g. 200 with value 64 becomes 192.
                if(value > 0) {
                    colR -= colR % value;
                    colG -= colG % value;
                    colB -= colB % value;
                }
                break;
            case 7://ЧерноБелое
                // Threshold on the channel average: gray above value gives white, otherwise black.
                if(gray > value) {
                    colR = colG = colB = 255;
                } else {
                    colR = colG = colB = 0;
                }
                break;
            }//switch
            // Clamped to 0..255 after every mode, since brightness, contrast and saturation can
            // leave that range.
            colR = (colR > 255) ? 255 : colR;
            colG = (colG > 255) ? 255 : colG;
            colB = (colB > 255) ? 255 : colB;

            colR = (colR < 0) ? 0 : colR;
            colG = (colG < 0) ? 0 : colG;
            colB = (colB < 0) ? 0 : colB;

            // Packed without alpha; createRGBImage and drawRGB are both called with processAlpha
            // false, so each pixel counts as opaque.
            rgb[i] = (colR << 16) | (colG << 8) | colB;

        }//for
    }//Balans

    public void commandAction(Command c, Displayable d) {
        if(c == Main.back) {
            rgb = null;
            imageItem = null;
            Main.display.setCurrent(new OtherMenu());
        }
        // Preview only: the adjusted pixels replace item 0 of the form and img stays as it was.
        if(c == updateCmd) {
            Balans();
            imgRGB = Image.createRGBImage(rgb, imgW, imgH, false);
            rgb = null;
            imageItem = new ImageItem(null, imgRGB,
                                      ImageItem.LAYOUT_CENTER, null);
            form.set(0, imageItem);
            imgRGB = null;
        }
        // Writes the adjusted pixels over img through graf, then returns to the canvas.
        if(c == Main.ok) {
            Balans();
            graf.drawRGB(rgb, 0, imgW, 0, 0, imgW, imgH, false);
            rgb = null;
            Main.display.setCurrent(Main.point);
            retPoint();
        }
    }//commandAction

    public void Spray() {
        random = new Random();
        for(int i = 0; i < 2; i++) {
            // nextInt can be negative, so % 33 gives -32..32 and /2 gives -16..16; for example -65
            // % 33 is -32, halved to -16.
            int a = random.nextInt() % 33 / 2;
            int b = random.nextInt() % 33 / 2;
            graf.drawLine(drawX + a, drawY + b, drawX + a, drawY + b);
        }
    }//Spray

    /**
     * drawX/drawY are the image pixel under the centre cursor. When it leaves the image, posX/posY
     * are reset so the cursor is held on the edge it crossed.
     */
    public void paint (Graphics g) {
        g.setFont(font);

        // Image pixel under the screen centre. With imgW 100, centrX 120 and posX 120, drawX is
        // 50; posX 119 gives 51, so lowering posX moves the cursor right on the image.
        drawX = ((imgW / 2) - (posX - centrX));
        drawY = ((imgH / 2) - (posY - centrY));

        if(drawY >= imgH) {
            // For an even imgH this makes the next computed drawY equal imgH - 1; the drawY < 0
            // case below makes it 0.
            posY = height / 2 - imgH / 2 + 1;
        }
        if(drawY < 0) {
            posY = height / 2 + imgH / 2;
        }
        if(drawX >= imgW) {
            posX = width / 2 - imgW / 2 + 1;
        }
        if(drawX < 0) {
            posX = width / 2 + imgW / 2;
        }

        g.setColor(200, 200, 200); //фон рисовалки
        g.fillRect(0, 0, width, height);

        g.setColor(0, 0, 0); //рамка изображения
        // Frame one pixel outside the image, whose left edge sits on screen at width/2 - drawX.
        g.drawRect(width / 2 - drawX - 1, height / 2 - drawY - 1, imgW + 1,
                   imgH + 1);

        g.drawImage(img, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        if(zoom > 0) {
            // The magnified view is drawn after the image, and cursor() runs after it, so the
            // cursor stays on top.
            g.drawImage(Editor.Zoom(zoom), centrX, centrY,
                        Graphics.HCENTER | Graphics.VCENTER);
        }
        cursor(g);

        //Info sreen
        g.setColor(0, 100, 180); //main color
        g.fillRoundRect(0, -1, width, fontHeight + 1, 3, 3);
        g.fillRoundRect(0, height - fontHeight, width, fontHeight + 1, 3, 3);

        g.setColor(0, 0, 255); //border
        g.drawRoundRect(0, -1, width - 1, fontHeight + 1, 3, 3);
        g.drawRoundRect(0, height - fontHeight, width - 1, fontHeight + 1,
                        3, 3);

        //Pixel indicator
        g.setColor(Color.red, Color.green, Color.blue);
        // Swatch of the current drawing colour.
        g.fillRect(3, 3, fontHeight * 2, fontHeight / 2);

        g.setColor(150, 150, 150); //border indicator
        g.drawRect(3, 3, fontHeight * 2, fontHeight / 2);

        //pos
        g.setColor(255, 255, 255); //position
        // Cursor coordinates, centred in the top bar by measuring the same string.
        g.drawString(String.valueOf(drawX).concat(":")
                     .concat(String.valueOf(drawY)),
                     (width - font.stringWidth(String.valueOf(drawX)
                                               .concat(":").concat(String.valueOf(drawY)))) / 2, 0,
                     Graphics.TOP | Graphics.LEFT);

        //Instrument
        g.drawString(ItemMenu.items[ItemMenu.inum], 2, height - fontHeight,
                     Graphics.TOP | Graphics.LEFT);

        if(zoom > 0) {
            g.drawString("x".concat(String.valueOf(zoom)),
                         width - font.stringWidth("x".concat(String.valueOf(zoom))),
                         height - fontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }//Paint

    public void keyPressed (int ck) {
        // First press of 5 with a shape tool (index above 3) fixes the anchor at the cursor. idle
        // stays true until the key is released, so the same press cannot also reach the draw step
        // below.
        if(idle && ck == Canvas.KEY_NUM5) {
            if(ItemMenu.inum > 3) {
                anchorX = drawX;
                anchorY = drawY;
                noAnchor = false;
            }
        }
        // Each negative code moves like the digit key that shares its case. Keys 6 and 4 lower and
        // raise posX, which moves the cursor right and left on the image.
        switch(ck) {
        case -4: case Canvas.KEY_NUM6:
            posX--;
            break;
        case -3: case Canvas.KEY_NUM4:
            posX++;
            break;
        case -2: case Canvas.KEY_NUM8:
            posY--;
            break;
        case -1: case Canvas.KEY_NUM2:
            posY++;
            break;
        case Canvas.KEY_STAR:
            Main.display.setCurrent(new Color());
            break;
        case Canvas.KEY_POUND:
            Main.display.setCurrent(new ItemMenu());
            break;
        case Canvas.KEY_NUM7:
            posX++;
            posY--;
            break;
        case Canvas.KEY_NUM9:
            posX--;
            posY--;
            break;
        case Canvas.KEY_NUM1:
            posX++;
            posY++;
            break;
        case Canvas.KEY_NUM3:
            posX--;
            posY++;
            break;
        case Canvas.KEY_NUM0:
            Main.display.setCurrent(new OtherMenu());
            break;
        case -5:
            // graf is used only to split the picked pixel into red, green and blue; the line after
            // the switch sets the drawing colour again.
            graf.setColor(Editor.getPixel());
            Color.red = graf.getRedComponent();
            Color.green = graf.getGreenComponent();
            Color.blue = graf.getBlueComponent();
            break;
        case -7:
            // Steps through 0, 2, 4, 6, 8, 10; the next step, 12, wraps to 0.
            zoom = zoom + 2;
            if(zoom > 10) {
                zoom = 0;
            }
            break;
        }//switch

        // Sets the drawing colour before any tool draws, including after the picker above used
        // graf.
        graf.setColor(Color.red, Color.green, Color.blue);
        if(ItemMenu.inum == 0 && ck == Canvas.KEY_NUM5) {
            graf.drawLine(drawX, drawY, drawX, drawY); //точка
        }
        if(ItemMenu.inum == 1 && ck == Canvas.KEY_NUM5) {
            // The brush toggles on 5; while it is on, every key press and every run tick plots a
            // dot at the cursor.
            brushOn = !brushOn;
        }
        if(brushOn) {
            graf.drawLine(drawX, drawY, drawX, drawY);
        }
        if(ItemMenu.inum == 2 && ck == Canvas.KEY_NUM5) {
            Spray();
        }
        if(ItemMenu.inum == 3 && ck == Canvas.KEY_NUM5) {
            Editor.Replace();
        }
        // Second press of 5 after the anchor's release: the shape is drawn into the image and both
        // flags reset for the next shape.
        if(!idle && ck == Canvas.KEY_NUM5) {
            shapeW = Math.abs(anchorX - drawX);
            shapeH = Math.abs(anchorY - drawY);
            if(ItemMenu.inum == 4) {
                graf.drawLine(anchorX, anchorY, drawX, drawY);
            }
            if(ItemMenu.inum == 5) {
                graf.drawRect(corX(), corY(), shapeW, shapeH);
            }
            if(ItemMenu.inum == 6) {
                graf.fillRect(corX(), corY(), shapeW + 1, shapeH + 1);
            }
            if(ItemMenu.inum == 7) {
                graf.drawArc(corX(), corY(), shapeW, shapeH, 0, 360);
            }
            if(ItemMenu.inum == 8) {
                graf.fillArc(corX(), corY(), shapeW + 1, shapeH + 1, 0, 360);
            }
            idle = true;
            noAnchor = true;
        }
        repaint();
    }//keyPressed

    public void keyReleased(int ck) {
        // Arms the shape only when an anchor exists, so releasing 5 with another tool changes
        // nothing.
        if(!noAnchor && ck == Canvas.KEY_NUM5) {
            idle = false;
        }
        // Releasing any key stops the run loop's repeated movement.
        heldKey = 0;
    }

    public void keyRepeated(int kc) {
        // Only repeat events set heldKey, so continuous movement starts once the platform begins
        // repeating a key.
        heldKey = kc;
    }

    /**
     * Endless loop: moves by heldKey, checks the edges using drawX/drawY from the last paint,
     * feeds the brush and the held-5 spray, then requests a repaint.
     */
    public void run() {
        while(true) {
            switch(heldKey) {
            case -4: case Canvas.KEY_NUM6:
                posX--;
                break;
            case -3: case Canvas.KEY_NUM4:
                posX++;
                break;
            case -2: case Canvas.KEY_NUM8:
                posY--;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                posY++;
                break;
            case Canvas.KEY_NUM7:
                posX++;
                posY--;
                break;
            case Canvas.KEY_NUM9:
                posX--;
                posY--;
                break;
            case Canvas.KEY_NUM1:
                posX++;
                posY++;
                break;
            case Canvas.KEY_NUM3:
                posX--;
                posY++;
                break;
            }//switch(heldKey)
            if(drawY >= imgH) {
                posY = height / 2 - imgH / 2 + 1;
            }
            if(drawY < 0) {
                posY = height / 2 + imgH / 2;
            }
            if(drawX >= imgW) {
                posX = width / 2 - imgW / 2 + 1;
            }
            if(drawX < 0) {
                posX = width / 2 + imgW / 2;
            }
            if(ItemMenu.inum == 1 && brushOn) {
                graf.drawLine(drawX, drawY, drawX, drawY); //точка
            }
            if(ItemMenu.inum == 2 && heldKey == Canvas.KEY_NUM5) {
                Spray();
            }
            repaint();
            try {
                // The 20 ms pause paces the loop, and an interrupted sleep is ignored.
                Thread.sleep(20);
            } catch(Exception e) {
            }
        }// while
    }//run

    Thread thread;
    /**
     * Each construction rereads the screen size into the shared statics after switching to
     * full-screen mode, and clears heldKey.
     */
    public Point() {
        setFullScreenMode(true);
        updateCmd = new Command("Обновить", Command.OK, 2);
        font = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        width = getWidth();
        height = getHeight();
        centrX = width / 2;
        centrY = height / 2;
        heldKey = 0;
    }
}//public class Point
