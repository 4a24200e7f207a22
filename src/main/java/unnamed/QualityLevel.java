package unnamed;

import android.graphics.Bitmap;

import com.garvinex.swords.R;

/**
 * Describes image quality settings and provides related functions like
 * quality-related naming, scaling divisors, and size and color formats.
 */
public enum QualityLevel
{
	NORMAL, LOW, PATHETIC;

	/**
	 * NORMAL, LOW and PATHETIC give 1, 2 and 4.
	 */
	public int getDivisor()
	{
		return this == NORMAL? 1 : this == LOW? 2 : 4;
	}

	public int getSampleDivisor()
	{
		return this == NORMAL? 1 : this == LOW? 2 : 4;
	}

	public Bitmap.Config getOpaqueConfig()
	{
		/*
		 * The lowest quality uses RGB_565; the other levels use ARGB_8888.
		 */
		return this != NORMAL && this != LOW?
				Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
	}

	public Bitmap.Config getTransparentConfig()
	{
		// PATHETIC prefers ARGB_4444, else ARGB_8888; the other levels prefer ARGB_8888, else
		// ARGB_4444.
		return this != NORMAL && this != LOW?
				(RenderNode.supportsArgb4444()?
						Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888) :
				RenderNode.supportsArgb8888()?
						Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444;
	}

	/**
	 * Gets the name of the quality setting for display.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public String getLabel()
	{
		// Labels sit one step higher than the names: NORMAL shows high, PATHETIC low.
		return this == NORMAL? StringUtil.getString(R.string.quality_high) :
			this == LOW? StringUtil.getString(R.string.quality_medium) :
				StringUtil.getString(R.string.quality_low);
	}
}
