/*
 * Captures the current OpenGL framebuffer and writes it to storage. grabPixels reads the pixels
 * into an int array. saveScreenGrab flips the rows, reorders each pixel's bytes into a Bitmap and
 * compresses it as PNG or JPEG according to the file extension. captureScreenToFile chains the two
 * under a time-stamped name, and supportsGlEs2 checks the device's OpenGL ES version once per
 * process.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File naming uses the date/time and a snappy little name.
 * Naming is applied here
 */
public class ScreenGrab {
	private static final Logger log = new Logger(ScreenGrab.class);

	private static boolean glEs2Checked = false;
	private static boolean glEs2Supported;

	/**
	 * @return true if this device supports OpenGL ES 2.0
	 */
	public static boolean supportsGlEs2() {
		// The result is cached in static fields after the first call.
		if (!glEs2Checked) {
			ActivityManager activityManager =
					(ActivityManager) SwApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
			glEs2Supported = configurationInfo.reqGlEsVersion >= 0x20000;
			glEs2Checked = true;
		}
		return glEs2Supported;
	}

	/**
	 * Grab contents of framebuffer and return as IntBuffer
	 */
	public static IntBuffer grabPixels(int screenWidth, int screenHeight) {
		IntBuffer intBuffer;
		try {
			long startTime = SystemClock.uptimeMillis();
			// One int per pixel, since glReadPixels writes four RGBA bytes for each pixel.
			int[] buffer = new int[screenWidth * screenHeight];
			intBuffer = IntBuffer.wrap(buffer);
			intBuffer.position(0);

			// Reads from the GL context current on the calling thread, so this must run on the
			// rendering thread; glFlush submits pending drawing first.
			GLES20.glFlush();
			GLES20.glReadPixels(0, 0, screenWidth, screenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
			long finishTime = SystemClock.uptimeMillis();
			log.debug("grabScreen ", screenWidth, "x", screenHeight, " in ", (finishTime - startTime), " ms");
		} catch (OutOfMemoryError e) {
			log.warn("Not enough memory to capture screenshot");
			// A null result makes saveScreenGrab report failure.
			intBuffer = null;
		}
		return intBuffer;
	}

	/**
	 * Write IntBuffer to storage
	 * @return true for success, false for IO errors
	 */
	public static boolean saveScreenGrab(int screenWidth, int screenHeight, IntBuffer intBuffer, File destination) {
		boolean saved = true;
        if (intBuffer == null) {
        	saved = false;
        } else {
        	// The extension decides both the compression format and whether a transparent or an
        	// opaque bitmap config is used.
        	boolean png = destination.getName().endsWith(".png");
			try {
				long startTime = SystemClock.uptimeMillis();
				int[] buffer = intBuffer.array();
                // Invert bytes vertically
				int temp;
				int topPtr = 0;
				// GL rows start at the bottom, so row y swaps with row height-1-y. bottomPtr steps
				// back one row before and after each row because the inner loop advances it by a
				// row; with width 2 and height 3, rows 0 and 2 swap and row 1 stays.
				int bottomPtr = buffer.length;
				for (int y = 0; y < screenHeight / 2; y++) {
					bottomPtr -= screenWidth;
					for (int x = 0; x < screenWidth; x++) {
						temp = buffer[topPtr];
						int bottomPixel = buffer[bottomPtr];
						// Each pixel swaps its lowest and third bytes and keeps the other two,
						// matching the int colour layout Bitmap.createBitmap reads.
						buffer[bottomPtr] = (temp & 0xFF00FF00) | ((temp << 16) & 0xFF0000) | ((temp >> 16) & 0xFF);
						buffer[topPtr] = (bottomPixel & 0xFF00FF00) | ((bottomPixel << 16) & 0xFF0000) | ((bottomPixel >> 16) & 0xFF);
						topPtr++;
						bottomPtr++;
					}
					bottomPtr -= screenWidth;
				}
				if (screenHeight % 2 != 0) { // middle row stays in place, only its colour channels are swapped
					topPtr = screenHeight / 2 * screenWidth;
					for (int x = 0; x < screenWidth; x++) {
						temp = buffer[topPtr];
						buffer[topPtr] = (temp & 0xFF00FF00) | ((temp << 16) & 0xFF0000) | ((temp >> 16) & 0xFF);
						topPtr++;
					}
				}
				Bitmap bmp = Bitmap.createBitmap(buffer, screenWidth, screenHeight,
						png ? StringUtil.getLowMemoryMode2().getTransparentConfig() : StringUtil.getLowMemoryMode2().getOpaqueConfig());
				if (bmp == null) {
					// Turned into an OutOfMemoryError so it is logged and reported like the other
					// memory failures.
					throw new OutOfMemoryError("createBitmap returned null " + screenWidth + "x" + screenHeight);
				}
				FileOutputStream fos = new FileOutputStream(destination);
				if (png) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				}
				fos.close();
				long finishTime = SystemClock.uptimeMillis();
				log.debug("saveScreenGrabToFile ", screenWidth, "x", screenHeight, " in ", (finishTime - startTime), " ms");
			} catch (FileNotFoundException e) {
				log.warn("Error writing file ", e);
				saved = false;
			} catch (IOException e) {
				log.warn("Error writing file ", e);
				saved = false;
			} catch (OutOfMemoryError e) {
				log.warn("Not enough memory to save screenshot ", e);
				saved = false;
			}
        }
        return saved;
	}

	/**
	 * Takes a screenshot and saves it to a file named after the given prefix and the current date/time.
	 * @return the screenshot file, else null
	 */
	public static File captureScreenToFile(int screenWidth, int screenHeight, String filename) {
		SimpleDateFormat idFormat = StringUtil.createDateFormat("yy-MM-dd_HH.mm.ss");
		// Debuggable builds save PNG and others JPEG, which saveScreenGrab detects from this
		// extension; the name is the prefix, a dot, the timestamp, then the extension.
		String baseFilename = filename + "." + idFormat.format(new Date()) + (SwApplication.isDebuggable() ? ".png" : ".jpg");
		try {
			File file = new File(StringUtil.getHiddenTempDir(),baseFilename);
			if (saveScreenGrab(screenWidth, screenHeight, grabPixels(screenWidth, screenHeight), file)) {
				return file;
			}
		} catch (IOException e) {
			log.warn("error preparing image file ",e);
		}
		return null;
	}
}
