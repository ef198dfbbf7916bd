/*
 * Stand-in for zipme's CRC32 (net.sf.zipme), a library that no package registry serves.
 * PNGCoder uses it for the chunk checksums; java.util.zip.CRC32 does the work.
 */
package net.sf.zipme;

public class CRC32 extends java.util.zip.CRC32 {
}
