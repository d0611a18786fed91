package de.meldalio.as.uistyle;

/**
 * Defines path and value for a font asset.
 */
public enum FontInfo {
	/**
	 * Values must stay 0–3 and unique, because XML attributes use them and getInfo maps them back.
	 */
	BOLD("fonts/tele_grotesk_fet.ttf", 0), 
	HALF("fonts/tele_grotesk_hal.ttf", 1),
	NORMAL("fonts/tele_grotesk_nor.ttf", 2),
	ULTRA("fonts/tele_grotesk_ult.ttf", 3);
	
	private final String mPath;
	private final int mValue;

	FontInfo(final String path, final int value) {
		this.mPath = path;
		this.mValue = value;
	}

	/**
	 * @return The asset path of the font
	 */
	public String getPath() {
		return this.mPath;
	}

	/**
	 * @return The value to be provided with the xml atts
	 */
	public int getValue() {
		return this.mValue;
	}

	/**
	 * Provides the font info for the given value.
	 * @param valueParam The value provided with the xml atts
	 * @return The corresponding fontInfo value. If it doesn't exist returns NORMAL.
	 */
	public static FontInfo getInfo(final int valueParam) {
		// Unknown values, including negative ones, fall back to NORMAL; for example getInfo(7)
		// returns NORMAL.
		FontInfo retVal = NORMAL;
		
		switch (valueParam) {
		case 0: {
		    retVal = FontInfo.BOLD;
		    break;
		}
		case 1: {
		    retVal = FontInfo.HALF;
		    break;
		}
		case 2: {
		    retVal = FontInfo.NORMAL;
		    break;
		}
		case 3: {
		    retVal = FontInfo.ULTRA;
		    break;
		}
		default:
			break;
		}
		
		return retVal;
	}
}
