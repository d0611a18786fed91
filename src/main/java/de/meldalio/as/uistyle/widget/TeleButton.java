package de.meldalio.as.uistyle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import de.meldalio.as.uistyle.FontInfo;
import de.meldalio.as.uistyle.R;

public class TeleButton extends Button {

	public static final String LOG_TAG = TeleButton.class.getSimpleName();

	private final Context mContext;

	public TeleButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// This must be assigned before setFontType runs below, because setFontType reads the
		// assets through mContext.
		this.mContext = context;

		// The fontType attribute selects the font. When it is absent the default is NORMAL, and
		// unknown values also map to NORMAL.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TeleTextView);
		if (a != null) {
			final FontInfo fontInfo = FontInfo.getInfo(a.getInt(R.styleable.TeleTextView_fontType, FontInfo.NORMAL.getValue()));
			setFontType(fontInfo);
			a.recycle();
		}
	}

	/**
	 * Applies a font to the TeleButton. If the font can't be loaded, a warning is logged
	 * and the standard font is kept.
	 * @param fontInfo The font you want to be set in the TextView.
	 */
	public void setFontType(final FontInfo fontInfo) throws RuntimeException {
		// If the current typeface is bold, the asset font is applied with Typeface.BOLD, which
		// synthesizes bold when the font file has none.
		try {
			final Typeface typeFace = getTypeface();
			if (typeFace != null && typeFace.isBold()) {
				setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), fontInfo.getPath()), Typeface.BOLD);
			} else {
				setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), fontInfo.getPath()));
			}
		} catch (final RuntimeException re) {
			// A missing or unreadable asset only logs a warning; the previous typeface stays and
			// inflation continues.
			Log.w(LOG_TAG, "Font " + fontInfo.name() + " couldn't be loaded by accessing: " + fontInfo.getPath() + " - Do you have the font inside your app's asset/fonts folder?\nAndroid standard font is used instead!\n" + re.getMessage());
		}
	}
}
