package graphics;

import android.graphics.Color;

/**
 * A set of color-related utility methods, building upon those available in {@code Color}.
 */
public final class ColorUtils {

    /**
     * Composite two potentially translucent colors over each other and returns the result.
     */
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // Alpha of the result, e.g. two alphas of 128 give 255 - 127*127/255 = 255 - 63 = 192; an
        // opaque background always gives 255.
        int a = screenAlpha(fgAlpha, bgAlpha);

        int r = compositeChannel(Color.red(foreground), fgAlpha,
                Color.red(background), bgAlpha, a);
        int g = compositeChannel(Color.green(foreground), fgAlpha,
                Color.green(background), bgAlpha, a);
        int b = compositeChannel(Color.blue(foreground), fgAlpha,
                Color.blue(background), bgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    /**
     * Returns a luminance value from a color, in the 0.0 to 1.0 range.
     */
    public static double colorToLuminance(int color) {
        // The buffer is per thread, so concurrent calls do not share it; Y runs 0..100, e.g. white
        // gives 100, so the result is 1.0.
        double[] xyz = getXyzBuffer();
        colorToXyz(color, xyz);
        return xyz[1] / 100.0;
    }

    /**
     * Creates a color from specified hue, saturation, and lightness values.
     * <p>
     * The hue value is expected in the 0.0 to 360.0 range, saturation and lightness
     * in the 0.0 to 1.0 range. The resulting channel values are clamped to the
     * [0, 255] range when creating the returned RGB color.
     */
    public static int hslToColor(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];

        // c is chroma, m the base added to every channel, o the middle channel. Example h=120,
        // s=1, l=0.5: c=1, m=0, o=0, giving pure green.
        float c = (1.0f - Math.abs(2 * l - 1.0f)) * s;
        float m = l - 0.5f * c;
        float o = c * (1.0f - Math.abs((h / 60.0f % 2.0f) - 1.0f));
        // h=360 gives segment 6, handled like 5; a hue below 0 or above 360 matches no case and
        // leaves r, g and b at 0.
        int hueSegment = (int) h / 60;

        int r = 0, g = 0, b = 0;

        switch (hueSegment) {
            case 0:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * (o + m));
                b = Math.round(255 * m);
                break;
            case 1:
                r = Math.round(255 * (o + m));
                g = Math.round(255 * (c + m));
                b = Math.round(255 * m);
                break;
            case 2:
                r = Math.round(255 * m);
                g = Math.round(255 * (c + m));
                b = Math.round(255 * (o + m));
                break;
            case 3:
                r = Math.round(255 * m);
                g = Math.round(255 * (o + m));
                b = Math.round(255 * (c + m));
                break;
            case 4:
                r = Math.round(255 * (o + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (c + m));
                break;
            case 5:
            case 6:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (o + m));
                break;
        }

        // Saturation or lightness outside 0..1 can push channels past 0..255; clamping keeps
        // Color.rgb arguments in range.
        r = clampInt(r, 0, 255);
        g = clampInt(g, 0, 255);
        b = clampInt(b, 0, 255);

        return Color.rgb(r, g, b);
    }

    /**
     * Convert RGB color components to the HSL (hue-saturation-lightness) color space.
     * <p>
     * The hue is in [0, 360), saturation and lightness are in [0, 1].
     * </p>
     *
     * @param r the red component value [0, 255]
     * @param g the green component value [0, 255]
     * @param b the blue component value [0, 255]
     * @param outHsl 3-element array which holds the resulting HSL (hue-saturation-lightness)
     *               components, in that order.
     */
    public static void rgbToHsl(int r, int g, int b, float[] outHsl) {
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;

        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float c = max - min;
        float h, s, l = (max + min) / 2.0f;

        if (max == min) {
            // Monochromatic
            h = s = 0.0f;
        } else {
            if (max == rf) {
                // Java % keeps the sign, so this is negative when green is below blue; it is
                // wrapped at line 608. Example r=255, g=0, b=128: h = -0.502, times 60 is -30.1,
                // plus 360 is 329.9.
                h = ((gf - bf) / c) % 6.0f;
            } else if (max == gf) {
                h = ((bf - rf) / c) + 2.0f;
            } else {
                h = ((rf - gf) / c) + 4.0f;
            }

            // The denominator is zero only at l = 0 or 1, which need max == min, already handled
            // above.
            s = c / (1.0f - Math.abs((2.0f * l) - 1.0f));
        }

        h = (h * 60.0f) % 360.0f;
        if (h < 0) {
            h += 360.0f;
        }

        outHsl[0] = clampFloat(h, 0.0f, 360.0f);
        outHsl[1] = clampFloat(s, 0.0f, 1.0f);
        outHsl[2] = clampFloat(l, 0.0f, 1.0f);
    }

    /**
     * Returns a set of HSL values from a color.
     */
    public static void colorToHsl(int color, float[] hslOutput) {
        rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), hslOutput);
    }

    /**
     * Converts a color to its CIE XYZ representative components.
     * <p>
     * The resulting XYZ representation will use the D65 illuminant and the CIE
     * 2° Standard Observer (1931).
     * </p>
     *
     * @param color the ARGB color to convert. The alpha component is ignored
     * @param outXyz 3-element array which holds the resulting XYZ components.
     */
    public static void colorToXyz(int color, double[] outXyz) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
    }

    /**
     * Converts RGB color components to its CIE XYZ representative components.
     * <p>
     * The resulting XYZ representation will use the D65 illuminant and the CIE
     * 2° Standard Observer (1931).
     * </p>
     *
     * @param r the red component value [0, 255]
     * @param g the green component value [0, 255]
     * @param b the blue component value [0, 255]
     * @param outXyz 3-element array which holds the resulting XYZ components.
     */
    public static void rgbToXyz(int r, int g, int b, double[] outXyz) {
        // Checked only here; the buffer from getXyzBuffer always has length 3.
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        double sr = r / 255.0;
        // sRGB linearization, e.g. 128/255 = 0.502 becomes about 0.216.
        sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = g / 255.0;
        sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = b / 255.0;
        sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

        // Now convert to XYZ matrix multipication.
        outXyz[0] = 100 * (0.4124 * sr + 0.3576 * sg + 0.1805 * sb);
        // Scaled by 100; for white the three rows give about 95.05, 100 and 108.9, matching the
        // ranges xyzToRgb documents.
        outXyz[1] = 100 * (0.2126 * sr + 0.7152 * sg + 0.0722 * sb);
        outXyz[2] = 100 * (0.0193 * sr + 0.1192 * sg + 0.9505 * sb);
    }

    /**
     * Converts XYZ representative components to a RGB color.
     * <p>
     * The source XYZ representation should use the D65 illuminant and the CIE
     * 2° Standard Observer (1931).
     *
     * @param x Resulting XYZ x component value. [0...95.047]
     * @param y Resulting XYZ y component value. [0...100]
     * @param z Resulting XYZ z component value. [0...108.883]
     * @return ARGB representation of color.
     */
    public static int xyzToRgb(double x, double y, double z) {
        // Inverse of the matrix in rgbToXyz; dividing by 100 returns linear values near 0..1.
        double vr = (3.2406 * x + (-1.5372 * y) + (-0.4986 * z)) / 100;
        double vg = (-0.9689 * x + 1.8758 * y + 0.0415 * z) / 100;
        double vb = (0.0557 * x + (-0.2040 * y) + 1.0570 * z) / 100;

        // Negative linear values take the linear branch and stay negative, then clamp to 0; values
        // above 1 clamp to 255.
        vr = vr > 0.0031308 ? 1.055 * Math.pow(vr, 1 / 2.4) - 0.055 : 12.92 * vr;
        vg = vg > 0.0031308 ? 1.055 * Math.pow(vg, 1 / 2.4) - 0.055 : 12.92 * vg;
        vb = vb > 0.0031308 ? 1.055 * Math.pow(vb, 1 / 2.4) - 0.055 : 12.92 * vb;

        return Color.rgb(clampInt((int) Math.round(vr * 255), 0, 255),
                clampInt((int) Math.round(vg * 255), 0, 255),
                clampInt((int) Math.round(vb * 255), 0, 255));
    }

    private static int compositeChannel(int fgC, int fgA, int bgC, int bgA, int a) {
        if (a == 0) return 0;
        // a is 0 only when both inputs are fully transparent, so 0 is returned instead of dividing
        // by zero. Example: red 255 at alpha 128 over opaque black gives 255*255*128 / (255*255) =
        // 128. Integer division truncates.
        return ((255 * fgC * fgA) + (bgC * bgA * (255 - fgA))) / (a * 255);
    }

    /**
     * Allocated lazily once per thread and reused, so callers must not keep the array across
     * calls.
     */
    private static double[] getXyzBuffer() {
        double[] buffer = xyzBuffer.get();
        if (buffer == null) {
            buffer = new double[3];
            xyzBuffer.set(buffer);
        }
        return buffer;
    }

    /**
     * Calculates the screen alpha component value
     * @param a first alpha component value
     * @param b second alpha component value
     * @return screen alpha component value.
     */
    private static int screenAlpha(int a, int b) {
        // Integer math, e.g. a=128, b=0 gives 255 - 127*255/255 = 128.
        return 255 - ((255 - a) * (255 - b) / 255);
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    public static int setAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // RGB bits are kept and the alpha replaced, e.g. 0xFF336699 with alpha 0x80 gives
        // 0x80336699.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    private static float clampFloat(float v, float min, float max) {
        if (v < min) {
            return min;
        } else if (v > max) {
            return max;
        }
        return v;
    }

    private static int clampInt(int v, int min, int max) {
        if (v < min) {
            return min;
        } else if (v > max) {
            return max;
        }
        return v;
    }

    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();
}
