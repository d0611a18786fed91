/*
 * Forces one typeface onto the text paint, so a span of text is measured and drawn in that font.
 */
package de.meldalio.pde.codelibrary.ui.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class PDETypefaceSpan extends MetricAffectingSpan{
    private final Typeface typeface;
    public PDETypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Setting the font in the measure pass keeps line breaks and widths in step with the drawn
     * glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }
}
