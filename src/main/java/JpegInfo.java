/*
 * Wraps an Image for a JPEG encoder. The constructor records the width and height, sets a starting
 * comment and runs computeComponentSizes, which fills the per-component padded sizes, block counts
 * and dummy flags from the sampling factors. inputPixel then reads single pixels through the
 * shared values buffer and converts each to the requested Y, Cb or Cr level. The size arrays are
 * allocated from NumberOfComponents when the fields are initialized, so they only fit a component
 * count of 3.
 */
import javax.microedition.lcdui.Image;

public class JpegInfo {
  public Image imageobj;
	String Comment; public int[] values = new int[1];
  public int imageHeight, imageWidth;
  /**
   * Appends to the existing text, so Comment must already be non-null; the constructor sets it
   * before anything else can call this.
   */
  public void setComment(String Comment) {this.Comment = this.Comment.concat(Comment);}
  public String getComment() {return Comment;}
  public int Precision = 8; /* size of data element, 8 or 12 bits*/
	public int NumberOfComponents = 3; /* number of components */
	public int[] CompID = { 1, 2, 3 }; /* component IDs */
	public int[] HsampFactor = { 1, 1, 1 };
	public int[] VsampFactor = { 1, 1, 1 };
	public int[] QtableNumber = { 0, 1, 1 };
	public int[] DCtableNumber = { 0, 1, 1 };
	public int[] ACtableNumber = { 0, 1, 1 };

	/* Variables for progressive */
	public int Ss = 0, Se = 63, Ah = 0, Al = 0;

	public int[] compWidth = new int[NumberOfComponents],
			compHeight = new int[NumberOfComponents],
			BlockWidth = new int[NumberOfComponents],
			BlockHeight = new int[NumberOfComponents];
	public int MaxHsampFactor, MaxVsampFactor;
	public boolean[] lastColumnIsDummy = { false, false, false },
			lastRowIsDummy = { false, false, false };
  static void computeComponentSizes(JpegInfo coder) {
		int tmp;
		coder.MaxHsampFactor = 1;
		coder.MaxVsampFactor = 1;
		for (int i = 0; i < coder.NumberOfComponents; i++) {
			coder.MaxHsampFactor = Math.max(coder.MaxHsampFactor,
					coder.HsampFactor[i]);
			coder.MaxVsampFactor = Math.max(coder.MaxVsampFactor,
					coder.VsampFactor[i]);
		}
		for (int i = 0; i < coder.NumberOfComponents; i++) {
			// Width is rounded up to a multiple of 8 before subsampling. For a width of 100 with
			// all factors 1, tmp is 104 and compWidth is 104. That differs from 100, so
			// lastColumnIsDummy is set, and BlockWidth is 13.
			tmp = ((coder.imageWidth % 8 == 0) ? coder.imageWidth : (int) Math
					.ceil(coder.imageWidth / 8.0) * 8);
			coder.compWidth[i] = tmp / coder.MaxHsampFactor * coder.HsampFactor[i];

			if (coder.compWidth[i] != (coder.imageWidth / coder.MaxHsampFactor)
					* coder.HsampFactor[i])
				coder.lastColumnIsDummy[i] = true;

			coder.BlockWidth[i] = (int) Math.ceil(((double) coder.compWidth[i]) / 8);

			tmp = ((coder.imageHeight % 8 == 0) ? coder.imageHeight : (int) Math
					.ceil(coder.imageHeight / 8.0) * 8);
			coder.compHeight[i] = tmp / coder.MaxVsampFactor * coder.VsampFactor[i];

			if (coder.compHeight[i] != (coder.imageHeight / coder.MaxVsampFactor)
					* coder.VsampFactor[i])
				coder.lastRowIsDummy[i] = true;

			coder.BlockHeight[i] = (int) Math
					.ceil(((double) coder.compHeight[i]) / 8);
		}
	}
  /**
   * Coordinates outside the image return 0 without reading the Image, so the padding rows and
   * columns past imageWidth and imageHeight read as zero.
   */
  public float inputPixel(int line, int pos, int component) {
		if ((pos < 0) || (pos >= (imageWidth)) || (line < 0)
				|| (line >= (imageHeight)))
			return 0.0f;

		int r, g, b;
		float result = 0.0f;

		imageobj.getRGB(values, 0, imageWidth, pos, line, 1, 1);
		r = (values[0] >> 16) & 0xff;
		g = (values[0] >> 8) & 0xff;
		b = values[0] & 0xff;

		/* convert to the corresponding YCbCr value */
		switch (component) {
		case 0: /* Y */
			result = (float) (0.29900 * r + 0.58700 * g + 0.11400 * b);
			break;

		case 1: /* Cb */
			result = 128.0f + (float) (-0.16874 * r - 0.33126 * g + 0.50000 * b);
			break;

		case 2: /* Cr */
			result = 128.0f + (float) (0.50000 * r - 0.41869 * g - 0.08131 * b);
			break;
		}
		return result;
	}
  public JpegInfo(Image imageobj) {
		this.imageobj = imageobj;
		imageWidth = imageobj.getWidth();
		imageHeight = imageobj.getHeight();
		Comment = "ShotPaint by Mira  ";
		computeComponentSizes(this);
	}
}
