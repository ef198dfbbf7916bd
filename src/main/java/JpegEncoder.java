import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * Baseline sequential JPEG encoder (ITU-T T.81). The constructor writes the whole file: SOI, JFIF
 * APP0, COM, DQT, SOF0, DHT, SOS, the entropy-coded blocks of every component as JpegInfo lays
 * them out, and EOI. The tables are those of Annex K, the quantisation ones scaled by quality.
 */
public class JpegEncoder {
    /**
     * Natural (row by row) index of each coefficient in zig-zag order.
     */
    static final int[] zigzag = {
         0,  1,  8, 16,  9,  2,  3, 10, 17, 24, 32, 25, 18, 11,  4,  5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13,  6,  7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    };
    /**
     * Tables K.1 (luminance) and K.2 (chrominance), row by row.
     */
    static final int[][] baseQuant = {
        {16, 11, 10, 16, 24, 40, 51, 61,    12, 12, 14, 19, 26, 58, 60, 55,
         14, 13, 16, 24, 40, 57, 69, 56,    14, 17, 22, 29, 51, 87, 80, 62,
         18, 22, 37, 56, 68, 109, 103, 77,  24, 35, 55, 64, 81, 104, 113, 92,
         49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99},
        {17, 18, 24, 47, 99, 99, 99, 99,    18, 21, 26, 66, 99, 99, 99, 99,
         24, 26, 56, 99, 99, 99, 99, 99,    47, 66, 99, 99, 99, 99, 99, 99,
         99, 99, 99, 99, 99, 99, 99, 99,    99, 99, 99, 99, 99, 99, 99, 99,
         99, 99, 99, 99, 99, 99, 99, 99,    99, 99, 99, 99, 99, 99, 99, 99}
    };
    /**
     * Tables K.3 to K.6: the number of codes of each length 1 to 16, then the values in code
     * order. Index 0 is luminance, 1 chrominance.
     */
    static final int[][] dcBits = {
        {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
        {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0}
    };
    /**
     * Categories 0 to 11 cover every DC difference here: with entries of at least 1, a quantised
     * DC lies in -1024..1016, so a difference needs at most 11 bits.
     */
    static final int[][] dcValues = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}
    };
    static final int[][] acBits = {
        {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d},
        {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77}
    };
    static final int[][] acValues = {
        {0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51,
         0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1,
         0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18,
         0x19, 0x1a, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
         0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57,
         0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75,
         0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92,
         0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
         0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
         0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8,
         0xd9, 0xda, 0xe1, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2,
         0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa},
        {0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07,
         0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09,
         0x23, 0x33, 0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25,
         0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38,
         0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56,
         0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74,
         0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
         0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
         0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba,
         0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6,
         0xd7, 0xd8, 0xd9, 0xda, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2,
         0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa}
    };

    JpegInfo info;
    OutputStream out;
    /**
     * Kept in natural row order for the division in writeBlock; only DQT reorders them to zig-zag.
     */
    int[][] quant = new int[2][64];
    // Code and length of each symbol, by table number, built from the tables above (Annex C).
    int[][] dcCode = new int[2][256], dcSize = new int[2][256],
            acCode = new int[2][256], acSize = new int[2][256];
    // cosine[u][x] = C(u)/2 * cos((2x+1)u*pi/16), so two passes give the 1/4 C(u)C(v) of A.3.3.
    double[][] cosine = new double[8][8];
    /**
     * Holds bitCount pending bits, highest first; writeBits flushes at 8, so bitCount stays in
     * 0..7 between calls.
     */
    int bitBuffer, bitCount;

    /**
     * quality runs from 0 to 100, 100 the best. It scales the Annex K tables by 5000/quality
     * below 50 and by 200 - 2*quality above, each entry kept within 1..255.
     */
    public JpegEncoder(Image image, int quality, OutputStream out) throws IOException {
        this.out = out;
        info = new JpegInfo(image);
        // Clamped first so that 5000 / quality can never divide by zero.
        if (quality < 1) quality = 1;
        if (quality > 100) quality = 100;
        // Quality 50 gives scale 100, which keeps the tables; 75 gives 50; 5 gives 1000; 100 gives
        // 0.
        int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 64; i++) {
                // Rounds to nearest: at quality 75 the entry 16 gives (800 + 50) / 100 = 8; at 5
                // it gives 160.
                int q = (baseQuant[t][i] * scale + 50) / 100;
                // At least 1 so that writeBlock never divides by zero, and at most 255 because DQT
                // writes 8-bit entries. At quality 100 every entry becomes 1.
                quant[t][i] = q < 1 ? 1 : (q > 255 ? 255 : q);
            }
            // Both tables must be coded before writeScan, which reads dcCode and acCode.
            makeCodes(dcBits[t], dcValues[t], dcCode[t], dcSize[t]);
            makeCodes(acBits[t], acValues[t], acCode[t], acSize[t]);
        }
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                // C(0) = 1/sqrt(2), C(u) = 1 otherwise.
                cosine[u][x] = (u == 0 ? Math.sqrt(0.5) : 1.0) / 2
                               * Math.cos((2 * x + 1) * u * Math.PI / 16);
            }
        }
        // Order is fixed: SOI and the tables must come before the scan, and EOI must come last.
        writeHeaders();
        writeScan();
        marker(0xD9); // EOI
    }

    /**
     * Gives the codes in order of length, each one more than the last, doubling at each new
     * length (Annex C).
     */
    static void makeCodes(int[] bits, int[] values, int[] code, int[] size) {
        // k walks values in code order; c is the next free code of the current length.
        int k = 0, c = 0;
        for (int len = 1; len <= 16; len++) {
            for (int i = 0; i < bits[len - 1]; i++) {
                // Indexed by symbol, not by position, so any byte symbol up to 255 fits. Luminance
                // DC: symbol 0 gets 00, symbols 1 to 5 get 010 to 110, symbol 6 gets 1110.
                code[values[k]] = c++;
                size[values[k++]] = len;
            }
            // Moving to the next length appends a 0 bit to the next free code.
            c <<= 1;
        }
    }

    void marker(int m) throws IOException {
        out.write(0xFF);
        out.write(m);
    }

    void word(int w) throws IOException {
        // Big-endian, as marker lengths and sizes require. OutputStream.write keeps only the low 8
        // bits, so w must stay below 65536.
        out.write(w >> 8);
        out.write(w & 0xFF);
    }

    void writeHeaders() throws IOException {
        marker(0xD8); // SOI
        marker(0xE0); // APP0: JFIF 1.01, no units, 1:1 density, no thumbnail
        // The length counts its own two bytes plus the 14 that follow.
        word(16);
        // Identifier and NUL, version 1.01, units 0, densities 1 and 1, no thumbnail.
        out.write(new byte[] {'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});

        // Encoded with the platform default charset. Because the length field counts itself, the
        // result must stay within 65533 bytes.
        byte[] comment = info.getComment().getBytes();
        marker(0xFE); // COM
        word(2 + comment.length);
        out.write(comment);

        marker(0xDB); // DQT, 8-bit entries in zig-zag order
        // Per table, one byte for the table number and 64 entries: 2 + 130 = 132.
        word(2 + 2 * 65);
        for (int t = 0; t < 2; t++) {
            out.write(t);
            for (int k = 0; k < 64; k++) out.write(quant[t][zigzag[k]]);
        }

        int n = info.NumberOfComponents;
        marker(0xC0); // SOF0
        // 2 length, 1 precision, 2 height, 2 width and 1 count bytes make 8, plus 3 per component;
        // 3 components give 17.
        word(8 + 3 * n);
        out.write(info.Precision);
        word(info.imageHeight);
        word(info.imageWidth);
        out.write(n);
        for (int c = 0; c < n; c++) {
            out.write(info.CompID[c]);
            out.write(info.HsampFactor[c] << 4 | info.VsampFactor[c]);
            out.write(info.QtableNumber[c]);
        }

        marker(0xC4); // DHT: the two DC tables (class 0), then the two AC tables (class 1)
        // Each table has a class/id byte and 16 counts. Chrominance has as many values as
        // luminance (12 DC, 162 AC), so the total is 2 + 68 + 24 + 324 = 418.
        word(2 + 4 * 17 + 2 * dcValues[0].length + 2 * acValues[0].length);
        for (int t = 0; t < 4; t++) {
            int[] bits = t < 2 ? dcBits[t] : acBits[t - 2];
            int[] values = t < 2 ? dcValues[t] : acValues[t - 2];
            // The class goes in the high nibble and the table number in the low one: 0x00, 0x01,
            // 0x10, 0x11.
            out.write((t / 2) << 4 | t % 2);
            for (int i = 0; i < 16; i++) out.write(bits[i]);
            for (int i = 0; i < values.length; i++) out.write(values[i]);
        }

        marker(0xDA); // SOS
        // 2 length, 1 count, and Ss, Se and Ah/Al make 6, plus 2 per component.
        word(6 + 2 * n);
        out.write(n);
        for (int c = 0; c < n; c++) {
            out.write(info.CompID[c]);
            out.write(info.DCtableNumber[c] << 4 | info.ACtableNumber[c]);
        }
        out.write(info.Ss);
        out.write(info.Se);
        // A baseline scan needs Ss 0, Se 63 and Ah/Al 0.
        out.write(info.Ah << 4 | info.Al);
    }

    /**
     * One interleaved scan: for each 8x8 block position, one block of each component in turn.
     * The last byte is padded with 1 bits.
     */
    void writeScan() throws IOException {
        // Every DC predictor starts at 0 at the start of the scan.
        int[] lastDC = new int[info.NumberOfComponents];
        double[] block = new double[64];
        // Walks component 0's block grid and takes one block of every component at each position.
        // This matches SOF0 only when every sampling factor is 1.
        for (int by = 0; by < info.BlockHeight[0]; by++) {
            for (int bx = 0; bx < info.BlockWidth[0]; bx++) {
                for (int c = 0; c < info.NumberOfComponents; c++) {
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            // Level shift for 8-bit samples: 0..255 becomes -128..127.
                            block[y * 8 + x] = info.inputPixel(by * 8 + y, bx * 8 + x, c) - 128;
                        }
                    }
                    lastDC[c] = writeBlock(block, c, lastDC[c]);
                }
            }
        }
        while (bitCount != 0) writeBits(1, 1);
    }

    /**
     * Forward DCT, quantisation and Huffman coding of one block of component c. Returns its
     * quantised DC, from which the next block of c codes its difference.
     */
    int writeBlock(double[] f, int c, int lastDC) throws IOException {
        // First pass transforms each row: rows[y*8+u] holds the sum over x. The second pass
        // transforms the columns of that result.
        double[] rows = new double[64];
        int[] q = quant[info.QtableNumber[c]];
        int[] coef = new int[64];
        for (int y = 0; y < 8; y++) {
            for (int u = 0; u < 8; u++) {
                double s = 0;
                for (int x = 0; x < 8; x++) s += cosine[u][x] * f[y * 8 + x];
                rows[y * 8 + u] = s;
            }
        }
        for (int v = 0; v < 8; v++) {
            for (int u = 0; u < 8; u++) {
                double s = 0;
                for (int y = 0; y < 8; y++) s += cosine[v][y] * rows[y * 8 + u];
                // The divisor is in natural order, matching the coefficient index.
                s /= q[v * 8 + u];
                // The cast truncates toward zero, so ±0.5 rounds half away from zero: 2.5 gives 3
                // and -2.5 gives -3.
                coef[v * 8 + u] = (int) (s < 0 ? s - 0.5 : s + 0.5);
            }
        }

        int dc = info.DCtableNumber[c], ac = info.ACtableNumber[c];
        // Previous DC 10 and this DC 7 give diff -3, category 2.
        int diff = coef[0] - lastDC, cat = category(diff);
        writeBits(dcCode[dc][cat], dcSize[dc][cat]);
        writeValue(diff, cat);
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int value = coef[zigzag[k]];
            if (value == 0) {
                run++;
                continue;
            }
            // A run is written only before a nonzero value. Each ZRL stands for 16 zeros, so a run
            // of 20 gives one ZRL and then run 4.
            for (; run > 15; run -= 16) writeBits(acCode[ac][0xF0], acSize[ac][0xF0]); // ZRL
            cat = category(value);
            // The symbol is RRRRSSSS: run 2 with category 3 is 0x23.
            writeBits(acCode[ac][run << 4 | cat], acSize[ac][run << 4 | cat]);
            writeValue(value, cat);
            run = 0;
        }
        // EOB is sent only for trailing zeros; when coefficient 63 is nonzero, run is 0 and the
        // block ends without it.
        if (run > 0) writeBits(acCode[ac][0], acSize[ac][0]); // EOB
        // This is the quantised value, not the difference, because the next block's difference is
        // taken from it.
        return coef[0];
    }

    /**
     * The number of bits that the magnitude of v takes (SSSS in F.1.2.1).
     */
    static int category(int v) {
        int n = 0;
        // 5 (101) and -5 both give 3; 0 gives 0, so nothing follows the code.
        for (int a = v < 0 ? -v : v; a != 0; a >>= 1) n++;
        return n;
    }

    /**
     * The low n bits of v, or of v - 1 when v is negative.
     */
    void writeValue(int v, int n) throws IOException {
        // v = -3 with n = 2 writes the low bits of -4, which are 00; v = 3 writes 11.
        writeBits(v < 0 ? v - 1 : v, n);
    }

    /**
     * Writes the low n bits of bits, highest first; a 0x00 follows every 0xFF byte.
     */
    void writeBits(int bits, int n) throws IOException {
        for (int i = n - 1; i >= 0; i--) {
            // bits >> i & 1 takes bit i, so the highest of the n bits goes first.
            bitBuffer = bitBuffer << 1 | (bits >> i & 1);
            if (++bitCount == 8) {
                out.write(bitBuffer);
                // The stuffed 0x00 keeps a decoder from reading the 0xFF as the start of a marker.
                if (bitBuffer == 0xFF) out.write(0);
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }
}
