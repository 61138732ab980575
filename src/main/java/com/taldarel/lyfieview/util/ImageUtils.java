/*
 * Rewrites image files on disk. One method marks a JPEG as an equirectangular panorama by writing
 * new XMP metadata; the other resizes an image file in place. The panorama XML gives the cropped
 * area and the full panorama the same width and height with zero offsets, which declares the image
 * to be the whole panorama. Resizing decodes the file, stretches it onto a new bitmap of the
 * target size through scaleBitmap, and overwrites the same path.
 */
package com.taldarel.lyfieview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();

	public static void injectSphericalMetadata(String filename, int width, int height)
			throws IOException, ImageWriteException, ImageReadException {
		// The whitespace block is XMP padding, which lets a later editor grow the packet in place.
		// The closing end='w' marks the packet as writable. Width and height are inserted exactly
		// as the caller passes them.
		String panoramaXml =
				"<?xpacket begin='\uFEFF' id='W5M0MpCehiHzreSzNTczkc9d'?>\n" +
						"<x:xmpmeta xmlns:x='adobe:ns:meta/' x:xmptk='Image::ExifTool 10.20'>\n"+
						"<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>\n"+
						"\n"+
						" <rdf:Description rdf:about=''\n"+
						"  xmlns:GPano='http://ns.google.com/photos/1.0/panorama/'>\n"+
						"  <GPano:CroppedAreaImageHeightPixels>"+ height + "</GPano:CroppedAreaImageHeightPixels>\n"+
						"  <GPano:CroppedAreaImageWidthPixels>"+ width +"</GPano:CroppedAreaImageWidthPixels>\n"+
						"  <GPano:CroppedAreaLeftPixels>0</GPano:CroppedAreaLeftPixels>\n"+
						"  <GPano:CroppedAreaTopPixels>0</GPano:CroppedAreaTopPixels>\n"+
						"  <GPano:FullPanoHeightPixels>"+ height +"</GPano:FullPanoHeightPixels>\n"+
						"  <GPano:FullPanoWidthPixels>" + width + "</GPano:FullPanoWidthPixels>\n"+
						"  <GPano:ProjectionType>equirectangular</GPano:ProjectionType>\n"+
						" </rdf:Description>\n"+
						"</rdf:RDF>\n"+
						"</x:xmpmeta>\n"+
						//blank space for writing xml
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						"                                                                                                    \n" +
						//blank space for writing xml
						"<?xpacket end='w'?>";

		JpegXmpRewriter rewriter = new JpegXmpRewriter();
		// The whole file is read and rewritten in memory before the FileOutputStream on the same
		// path opens, because opening it truncates the file. A file the rewriter rejects stays as
		// it was.
		byte bytes[] = FileUtils.readFile(filename);
		ByteArrayOutputStream rewritten = new ByteArrayOutputStream();
		// The rewriter copies the JPEG into the buffer with this XML as its XMP segment. Read and
		// write failures from the rewriter propagate to the caller as the declared exceptions.
		rewriter.updateXmpXml(bytes, rewritten, panoramaXml);
		try (FileOutputStream out = new FileOutputStream(new File(filename))) {
			rewritten.writeTo(out);
		}
	}

	/**
	 * The result is always a JPEG at quality 100, whatever format the file held before, and it
	 * keeps the original path and name.
	 */
	public static void scaleBitmapFile(String filename, int targetWidth, int targetHeight) throws IOException {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(filename, bmOptions);
		Bitmap scaledBitmap = scaleBitmap(bitmap, targetWidth, targetHeight);

		File f = new File(filename);
		// createNewFile leaves an existing file alone; the stream opened next truncates it before
		// the compressed data is written.
		f.createNewFile();
		// Write the scaled bitmap back to the same file as JPEG
		FileOutputStream fos = new FileOutputStream(f);
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
	}

	// Draws the bitmap stretched to the expected size
	public static Bitmap scaleBitmap(Bitmap originalBitmap, int expectedWidth, int expectedHeight) {
		// Each axis is scaled on its own, so the aspect ratio is not kept: 4000x2000 drawn into
		// 2048x2048 gives scaleX 0.512 and scaleY 1.024.
		float originalWidth = originalBitmap.getWidth();
		float originalHeight = originalBitmap.getHeight();
		Bitmap background = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		Matrix m = new Matrix();
		float scaleX = expectedWidth / originalWidth;
		float scaleY = expectedHeight / originalHeight;
		// Because scaleY maps the whole height onto expectedHeight, the offset comes to zero apart
		// from float rounding: (2048 - 2000 * 1.024) / 2 = 0.
		float yOffset = (expectedHeight - (originalHeight * scaleY)) / 2.0f;
		m.postTranslate(0, yOffset);
		// preScale on a matrix that already holds the translation makes each point scale first and
		// shift second.
		m.preScale(scaleX, scaleY);
		Paint paint = new Paint();
		// Filtering smooths the resampling both when the bitmap shrinks and when it grows.
		paint.setFilterBitmap(true);
		paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(originalBitmap, m, paint);
		return background;
	}
}
