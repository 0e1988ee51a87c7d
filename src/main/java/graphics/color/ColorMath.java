package graphics.color;

import android.graphics.Color;

import graphics.ColorUtils;

final class ColorMath
{

	// sRGB specification
	static final float[] WHITE_POINT_D65 = new float[]{95.047f, 100.0f, 108.883f};

	/**
	 * Converts an L* value to an ARGB representation.
	 *
	 * <p>Values below 1 give black and values above 99 give white.
	 *
	 * @param lstar L* in L*a*b*
	 * @return ARGB representation of grayscale color with lightness matching L*
	 */
	static int lstarToArgb(float lstar)
	{
		// The result is black below 1 and white above 99, without interpolation.
		if (lstar < 1.0f) {
			return 0xFF000000;
		}
		if (lstar > 99.0f) {
			return 0xFFFFFFFF;
		}
		// With fx, fy and fz equal, a* and b* are zero, so the result is a gray scaled by the D65
		// white point.
		float fy = (lstar + 16.0f) / 116.0f;
		float fx = fy;
		float fz = fy;

		// Example: lstar = 50 gives fy ≈ 0.5690, so Y ≈ 0.1842, or 18.42 after scaling.
		float xyz1 = (lstar > 8.0f ? 1 : 0) != 0 ? fy * fy * fy : lstar / 903.2963f;
		float xyz0 = fx * fx * fx > 0.008856452f ? fx * fx * fx : (116.0f * fx - 16.0f) / 903.2963f;
		float xyz2 = fz * fz * fz > 0.008856452f ? fz * fz * fz : (116.0f * fz - 16.0f) / 903.2963f;

		xyz0 *= WHITE_POINT_D65[0];
		xyz1 *= WHITE_POINT_D65[1];
		xyz2 *= WHITE_POINT_D65[2];

		return ColorUtils.xyzToRgb(xyz0, xyz1, xyz2);
	}

	/**
	 * Converts a color from ARGB to the Y component of XYZ.
	 *
	 * @param argb ARGB representation of a color.
	 * @return Y in XYZ
	 */
	static float argbToY(int argb)
	{
		float linearR = linearized(Color.red(argb));
		float linearG = linearized(Color.green(argb));
		float linearB = linearized(Color.blue(argb));

		return linearR * SRGB_TO_XYZ[1][0] + linearG * SRGB_TO_XYZ[1][1] + linearB * SRGB_TO_XYZ[1][2];
	}

	/**
	 * Converts a color from ARGB to L*.
	 *
	 * @param argb ARGB representation of a color.
	 * @return L* in L*a*b*
	 */
	static float argbToLstar(int argb)
	{
		return lstarFromY(argbToY(argb));
	}

	/**
	 * Converts a Y value to an L* value.
	 *
	 * @param y Y in XYZ
	 * @return L* in L*a*b*
	 */
	static float lstarFromY(float y)
	{
		// Y arrives on a 0..100 scale, so 18.42 maps to L* ≈ 50.
		y = y / 100.0f;
		float e = 0.008856452f;
		if (y <= e) {
			return 903.2963f * y;
		} else {
			return 116.0f * ((float) Math.cbrt(y)) - 16.0f;
		}
	}

	/**
	 * Linearizes an sRGB component.
	 *
	 * @param rgbComponent component value from 0 to 255
	 * @return linear component value scaled to 0..100
	 */
	private static float linearized(int rgbComponent)
	{
		// Decodes the sRGB curve, so 0 maps to 0 and 255 maps to 100.
		float normalized = (float) rgbComponent / 255.0f;
		if (normalized <= 0.04045f) {
			normalized = normalized / 12.92f;
		} else {
			normalized = (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4000000953674316);
		}

		return normalized * 100.0F;
	}

	/**
	 * Row 1 holds the luminance weights, so argbToY matches element 1 of argbToXyz.
	 */
	static final float[][] SRGB_TO_XYZ = {
			{0.41233894F, 0.35762063F, 0.18051042F},
			{0.2126F, 0.7152F, 0.0722F},
			{0.01932141F, 0.11916382F, 0.9503448F}};

	// Transform XYZ to 'cone'/'rgb' responses
	static final float[][] RGB_TO_CONE = {
			{0.401288f, 0.650173f, -0.051461f},
			{-0.250268f, 1.204414f, 0.045854f},
			{-0.002079f, 0.048952f, 0.953127f}};
	/**
	 * The inverse of RGB_TO_CONE, used by argbUnder to return from cone responses to XYZ.
	 */
	static final float[][] CONE_TO_RGB = {
			{1.8620678F, -1.0112547F, 0.14918678F},
			{0.38752654F, 0.62144744F, -0.00897398F},
			{-0.0158415F, -0.03412294F, 1.0499644F}};

	/**
	 * Converts L* in L*a*b* to Y in XYZ.
	 *
	 * @param lstar L* in L*a*b*
	 * @return Y in XYZ
	 */
	static float yFromLstar(float lstar)
	{
		// The inverse of lstarFromY, so 50 gives about 18.42.
		return 100.0f * ((lstar > 8.0f ? (float) Math.pow((lstar + 16.0) / 116.0, 3.0) : lstar / 903.2963f));
	}

	/**
	 * The amount is not clamped: 0 gives start, 1 gives stop, and values outside 0..1 extrapolate.
	 */
	static float lerp(float start, float stop, float amount)
	{
		return start + (stop - start) * amount;
	}

	/**
	 * Converts a color from ARGB to XYZ.
	 *
	 * @param argb ARGB representation of a color.
	 * @return A float[] with 3 elements, X, Y, and Z.
	 */
	static float[] argbToXyz(int argb)
	{
		float linearR = linearized(Color.red(argb));
		float linearG = linearized(Color.green(argb));
		float linearB = linearized(Color.blue(argb));

		return new float[]{
				linearR * SRGB_TO_XYZ[0][0] + linearG * SRGB_TO_XYZ[0][1] + linearB * SRGB_TO_XYZ[0][2],
				linearR * SRGB_TO_XYZ[1][0] + linearG * SRGB_TO_XYZ[1][1] + linearB * SRGB_TO_XYZ[1][2],
				linearR * SRGB_TO_XYZ[2][0] + linearG * SRGB_TO_XYZ[2][1] + linearB * SRGB_TO_XYZ[2][2]
		};
	}
}
