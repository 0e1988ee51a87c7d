package graphics;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import util.ValuePair;

/**
 * Methods for distinguishing glyphs (characters or glyph sequences) from each other.
 */
public final class PaintGlyphs {

    /**
     * Similar to {@link Paint#hasGlyph(String)}.
     *
     * On older versions of Android, we use our own simple character-based checks
     * to try to replicate the behavior without fully supporting char sequences.
     *
     * @param paint Paint containing font information
     * @param string String
     * @return if string contains glyph.
     */
    public static boolean hasGlyph(Paint paint, String string) {
        // Paint.hasGlyph exists from API 23 (M); older versions use the width heuristics below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(string);
        }

        int stringLength = string.length();
        // A lone whitespace is accepted here so the zero-width test below never rejects it.
        if (stringLength == 1 && Character.isWhitespace(string.charAt(0))) {
            return true;
        }

        // The reference string is measured once per call and compared against the string's width
        // and bounds below.
        float tofuWidth = paint.measureText("\uDB3F\uDFFD");
        float emWidth = paint.measureText("m");
        float stringWidth = paint.measureText(string);

        // Zero width means nothing is drawn, so no glyph.
        if (stringWidth == 0) return false;

        if (string.codePointCount(0, string.length()) > 1) {
            // Heuristic to determine whether a string of more than one code point has a glyph:
            // it must not be too wide and must be narrower than the sum of its code points.

            if (stringWidth > emWidth * 2) return false;

            float sumWidth = 0;
            int offset = 0;
            while (offset < stringLength) {
                int codepoint = string.codePointAt(offset);
                offset += Character.charCount(codepoint);
                // Each code point is measured over its own char range, so a surrogate pair counts
                // once. A sequence drawn as one glyph is narrower than its parts, so an equal or
                // larger width means it was not combined.
                sumWidth += paint.measureText(string, offset - Character.charCount(codepoint), offset);
            }

            if (stringWidth >= sumWidth) return false;
        }

        // If the width is equal to a single tofu character, probably it's that tofu character
        if (stringWidth == tofuWidth) {
            // Equal width alone is not decisive; the bounds must also match before returning
            // false.
            ValuePair<Rect, Rect> pair = obtainRectPair(); 

            paint.getTextBounds("\uDB3F\uDFFD", 0, 2, pair.first);
            paint.getTextBounds(string, 0, stringLength, pair.second);
    
            if (pair.first.equals(pair.second)) return false;
        }
        // Otherwise it's a glyph
        return true;
    }


    /**
     * One pair per thread, emptied on reuse so earlier bounds never enter a comparison; callers
     * must not keep it across calls.
     */
    private static ValuePair<Rect, Rect> obtainRectPair() {
        ThreadLocal<ValuePair<Rect, Rect>> ref = boundsCache;
        ValuePair<Rect, Rect> pair = ref.get();
        if (pair == null) {
            pair = new ValuePair<Rect, Rect>(new Rect(), new Rect());
            ref.set(pair);
        } else {
            pair.first.setEmpty();
            pair.second.setEmpty();
        }
        return pair;
    }

    private static final ThreadLocal<ValuePair<Rect, Rect>> boundsCache = new ThreadLocal<>();
}
