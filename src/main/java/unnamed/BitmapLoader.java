package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	private static final Logger log = new Logger(BitmapLoader.class);

	/** Loads a bitmap, throws if it does not load successfully.  No resampling. */
	public static final Bitmap load(ResourceSource source)
	{
		return loadBitmap(source, 1);
	}
	
	/** Loads a bitmap, throws if it does not load successfully.  Resampling factor should be typically 1, 2, 4, or 8. */
	public static final Bitmap loadSampled(ResourceSource source, int resamplingFactor)
	{
		return loadBitmap(source, resamplingFactor);
	}


	public static final Bitmap loadResource(int drawableId)
	{
		return BitmapFactory.decodeResource(SwApplication.getContext().getResources(), drawableId);
	}

	private static final Bitmap loadBitmap(ResourceSource source, int resamplingFactor)
	{
		// Non-local sources are copied once to a cache file, and this and later loads decode from
		// that file.
		if (!source.isLocal())
		{
			// Copy the asset to a local cache file first, then decode from that file.

			File cacheFile = new File(source.getCachePath());
			// An existing cache file is reused as is. A failed copy deletes the partial file, so
			// the exists() check below skips the cache and the direct read is used.
			if (!cacheFile.exists())
			{
				InputStream iStream = null;
				FileOutputStream oStream = null;
				try
				{
					iStream = source.openStreamWithAssets();
					oStream = new FileOutputStream(cacheFile);

					byte[] buffer = new byte[4096];
					int len;
					while ((len = iStream.read(buffer)) != -1)
						oStream.write(buffer, 0, len);
				}
				catch (IOException caught)
				{
					// Fail over to just using normal stream instead of caching.
					cacheFile.delete();
					log.error("Failed to copy "+source.path+" to local storage", caught);
				}
				finally
				{
					if (iStream != null)  { try {   iStream.close(); } catch (IOException ignored) {} }
					if (oStream != null)  { try {   oStream.close(); } catch (IOException ignored) {} }
				}
			}

			// A cached file that cannot be decoded is deleted, and the asset is read directly.

			if (cacheFile.exists())
			{
				InputStream iStream = null;
				try
				{
					iStream = new FileInputStream(cacheFile);
					Bitmap bitmap = decodeStream(source, iStream, resamplingFactor);
					if (bitmap != null)
						return bitmap;
				}
				catch (IOException caught)
				{
					log.error("Failed to read cached file "+cacheFile.getAbsolutePath(), caught);
				}
				catch (OutOfMemoryError caught)
				{
					log.warn("Failed to decode cached file "+cacheFile.getAbsolutePath());
				}
				finally
				{
					if (iStream!=null)  { try {  iStream.close(); } catch (IOException ignored) {} }
				}
				log.warn("Deleting corrupt cache file "+cacheFile.getAbsolutePath());
				// Reached when the cached file could not be opened, read or decoded. Deleting it makes the
				// next load copy the asset again.
				cacheFile.delete();
			}
		}

		// Open stream directly to the asset.

		try
		{
			InputStream iStream = source.openStreamWithAssets();
			Bitmap bitmap = decodeStream(source, iStream, resamplingFactor);
			if (bitmap != null)
			{
				try {  iStream.close(); } catch (IOException ignored) {}
				return bitmap;
			}
			iStream.close();
		}
		catch (IOException caught)
		{
			log.error("Could not open asset", caught);
		}
		// Thrown only after both the cache and the direct read failed to yield a bitmap.
		throw new FatalException("Failed to load bitmap asset "+source.path);
	}

	/** Decodes a stream into a bitmap, with optional resampling and quality goodies. */
	private static Bitmap decodeStream(ResourceSource source, InputStream iStream, int resamplingFactor)
	{
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// inSampleSize 2 halves each dimension, so a 1024x1024 image decodes to 512x512, a quarter
		// of the memory.
		bitmapOptions.inSampleSize = resamplingFactor;

		QualityLevel quality = StringUtil.getLowMemoryMode2();
		bitmapOptions.inPreferredConfig = source.hasAlpha() ? quality.getTransparentConfig() : quality.getOpaqueConfig();

		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, bitmapOptions);
			// A null result becomes an OutOfMemoryError, which is logged and rethrown below, so
			// this method never returns null.
			if (bitmap == null)
				throw new OutOfMemoryError("BitmapFactory.decodeStream() returned null, treating as out of memory");

			// Fewer than 4 bytes per pixel: a 100-pixel-wide ARGB_8888 row takes 400 bytes, while
			// a 565 or 4444 row takes 200.
			boolean convertedTo16bpp = (bitmap.getRowBytes() < bitmap.getWidth() * 4);
			if (convertedTo16bpp)
				log.debug("memory: converted to 565/4444 ", source, " shrink ", resamplingFactor, " width ", bitmap.getWidth(), " rowBytes ", bitmap.getRowBytes());
			return bitmap;
		}
		catch (OutOfMemoryError xMemory)
		{
			log.warn("readBitmap out-of-memory ", source);
			throw xMemory;
		}
	}

}
