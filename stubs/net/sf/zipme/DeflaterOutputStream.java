/*
 * Stand-in for zipme's DeflaterOutputStream (net.sf.zipme), a library that no package registry
 * serves. PNGCoder writes the PNG's IDAT data through it; java.util.zip.DeflaterOutputStream does
 * the work.
 */
package net.sf.zipme;

import java.io.OutputStream;

public class DeflaterOutputStream extends java.util.zip.DeflaterOutputStream {
    public DeflaterOutputStream(OutputStream out, Deflater deflater) {
        super(out, deflater);
    }
}
