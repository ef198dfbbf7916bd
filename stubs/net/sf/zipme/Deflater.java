/*
 * Stand-in for zipme's Deflater (net.sf.zipme), a library that no package registry serves.
 * PNGCoder uses it to compress the image data; java.util.zip.Deflater does the work.
 */
package net.sf.zipme;

public class Deflater extends java.util.zip.Deflater {
    public Deflater(int level, boolean nowrap) {
        super(level, nowrap);
    }
}
