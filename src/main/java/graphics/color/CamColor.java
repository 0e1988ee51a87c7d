package graphics.color;

import graphics.ColorUtils;

/**
 * A color in the CAM16 color appearance model, with conversions from and to ARGB and a search for
 * a color with a given hue, chroma and L*.
 */
class CamColor
{
	private final float mHue;
	private final float mChroma;
	private final float mJ;
	private final float mJStar;
	private final float mAStar;
	private final float mBStar;

	// q, m and s are accepted but not kept
	CamColor(
			float hue,
			float chroma,
			float j,
			float q,
			float m,
			float s,
			float jstar,
			float astar,
			float bstar) {
		mHue = hue;
		mChroma = chroma;
		mJ = j;
		mJStar = jstar;
		mAStar = astar;
		mBStar = bstar;
	}

	// Binary search over J for a color with the given hue and chroma whose L* is close to lstar
	private static CamColor findCam(float hue, float chroma, float lstar)
	{
		// J is searched over 0..100 and stops once the interval is under 0.01, which takes 14
		// halvings (100/2^14 ≈ 0.006).
		float low = 0.0f;
		float high = 100.0f;
		CamColor output = null;
		// Starting at 1000 means the early exit can only fire once a candidate with zero delta and
		// zero distance has been stored.
		float bestDelta = 1000f;
		float bestDistance = 1000f;

		while (Math.abs(low - high) > 0.01f) {
			float j = (high - low) / 2.0f + low;

			final int candidateInViewingConditions = fromJch(j, chroma, hue).toArgb();

			final float candidateLstar = ColorMath.argbToLstar(candidateInViewingConditions);
			float delta = Math.abs(lstar - candidateLstar);

			// closeness to lstar plus how well the candidate survives a round trip through CAM16
			if (delta < 0.2f) {
				// Each candidate that passes both tests replaces the previous output.
				final CamColor candidateCam = fromArgb(candidateInViewingConditions);
				final CamColor recreated =
						fromJch(candidateCam.getJ(), candidateCam.getChroma(), hue);
				final float recreationDistance = candidateCam.distanceTo(recreated);
				if (recreationDistance <= 1.0f) {
					output = candidateCam;
					bestDelta = delta;
					bestDistance = recreationDistance;
				}
			}

			if (bestDelta == 0 && bestDistance == 0) {
				break;
			}

			// Assumes a candidate's L* rises with J, so the half that still contains lstar is
			// kept.
			if (candidateLstar < lstar) {
				low = j;
			} else {
				high = j;
			}
		}

		// Null when no J in the search gave both L* within 0.2 and a round-trip distance within
		// 1.0.
		return output;
	}

	/**
	 * @param argb ARGB representation of a color in sRGB
	 * @return a CAM16 color
	 */
	static CamColor fromArgb(int argb)
	{
		return CamColor.fromArgbUnder(argb, ViewingConditions.DEFAULT);
	}

	/**
	 * @param argb ARGB representation of a color in sRGB
	 * @param viewingConditions the viewing conditions under which the ARGB color is seen
	 * @return a CAM16 color
	 */
	static CamColor fromArgbUnder(int argb, ViewingConditions viewingConditions)
	{
		// Transform ARGB int to XYZ
		float[] xyz = ColorMath.argbToXyz(argb);

		// Transform XYZ to 'cone'/'rgb' responses
		float red = xyz[0] * ColorMath.RGB_TO_CONE[0][0] + xyz[1] * ColorMath.RGB_TO_CONE[0][1] + xyz[2] * ColorMath.RGB_TO_CONE[0][2];
		float green = xyz[0] * ColorMath.RGB_TO_CONE[1][0] + xyz[1] * ColorMath.RGB_TO_CONE[1][1] + xyz[2] * ColorMath.RGB_TO_CONE[1][2];
		float blue = xyz[0] * ColorMath.RGB_TO_CONE[2][0] + xyz[1] * ColorMath.RGB_TO_CONE[2][1] + xyz[2] * ColorMath.RGB_TO_CONE[2][2];

		// Discount illuminant
		float redD = viewingConditions.getRgbD()[0] * red;
		float greenD = viewingConditions.getRgbD()[1] * green;
		float blueD = viewingConditions.getRgbD()[2] * blue;

		// Chromatic adaptation
		float redAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(redD) / 100.0, 0.42);
		float greenAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(greenD) / 100.0, 0.42);
		float blueAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(blueD) / 100.0, 0.42);

		float redA = Math.signum(redD) * 400.0f * redAF / (redAF + 27.13f);
		float greenA = Math.signum(greenD) * 400.0f * greenAF / (greenAF + 27.13f);
		float blueA = Math.signum(blueD) * 400.0f * blueAF / (blueAF + 27.13f);

		// Redness-greenness and yellowness-blueness
		float a = (float) (11.0 * redA + -12.0 * greenA + blueA) / 11.0f;
		float b = (float) (redA + greenA - 2.0 * blueA) / 9.0f;
		float u = (20.0f * redA + 20.0f * greenA + 21.0f * blueA) / 20.0f;
		float p2 = (40.0f * redA + 20.0f * greenA + blueA) / 20.0f;

		float atanDegrees = (float) Math.atan2(b, a) * 180.0f / (float) Math.PI;

		// Keeps hue in [0, 360).
		float hue = atanDegrees < 0.0f ? atanDegrees + 360.0f : atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees;
		float hueRadians = (float) Math.PI * hue / 180.0f;
		float hueCorrected = hue < 20.14 ? hue + 360.0f : hue;

		float eHue = (float) (Math.cos(hueCorrected * Math.PI / 180.0 + 2.0) + 3.8) * 0.25f;

		float j = 100.0f * (float) Math.pow(p2 * viewingConditions.getNbb() / viewingConditions.getAw(), viewingConditions.getC() * viewingConditions.getZ());
		float q = viewingConditions.getFlRoot() * (4.0F / viewingConditions.getC() * (float) Math.sqrt(j / 100.0F) * (viewingConditions.getAw() + 4.0F));

		float t = eHue * 3846.1538F * viewingConditions.getNc() * viewingConditions.getNcb() * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
		float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.getN()), 0.73) * (float) Math.pow(t, 0.9);

		float chroma = alpha * (float) Math.sqrt(j / 100.0);
		float m = chroma * viewingConditions.getFlRoot();
		float s = 50.0F * (float) Math.sqrt(alpha * viewingConditions.getC() / (viewingConditions.getAw() + 4.0F));
		// Example: j = 50 gives 1.7·50 / (0.35 + 1) ≈ 62.96.
		float jstar = 1.7F * j / (0.007F * j + 1.0F);

		// Colorfulness is compressed logarithmically, and m = 0 gives mStar = 0.
		float mStar = (float) Math.log(0.0228F * m + 1.0F) * 43.85965F;
		float ahat = mStar * (float) Math.cos(hueRadians);
		float bhat = mStar * (float) Math.sin(hueRadians);

		return new CamColor(hue, chroma, j, q, m, s, jstar, ahat, bhat);
	}

	/**
	 * @param j CAM16 lightness
	 * @param c CAM16 chroma
	 * @param h CAM16 hue
	 */
	private static CamColor fromJch(float j, float c, float h)
	{
		return CamColor.fromJchUnder(j, c, h, ViewingConditions.DEFAULT);
	}

	/**
	 * Takes j, c and h as given, without clamping or wrapping the hue.
	 */
	private static CamColor fromJchUnder(float j, float c, float h, ViewingConditions viewingConditions) {
		float q = 4.0F / viewingConditions.getC() * (float) Math.sqrt(j / 100.0) * (viewingConditions.getAw() + 4.0F) * viewingConditions.getFlRoot();
		float m = c * viewingConditions.getFlRoot();
		float s = 50.0F * (float) Math.sqrt(c / (float) Math.sqrt(j / 100.0) * viewingConditions.getC() / (viewingConditions.getAw() + 4.0F));
		float jstar = 1.7F * j / (0.007F * j + 1.0F);

		float mStar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965F;
		float hueRadians = 3.1415927F * h / 180.0F;
		float ahat = mStar * (float) Math.cos(hueRadians);
		float bhat = mStar * (float) Math.sin(hueRadians);

		return new CamColor(h, c, j, q, m, s, jstar, ahat, bhat);
	}

	/**
	 * @param hue CAM16 hue
	 * @param chroma CAM16 chroma
	 * @param lstar L*, from L*a*b*
	 * @return ARGB representation of color, assuming the color was viewed in default viewing
	 *     conditions.
	 */
	static int argbFromJch(float hue, float chroma, float lstar)
	{
		return CamColor.argbFromJchUnder(hue, chroma, lstar, ViewingConditions.DEFAULT);
	}

	/**
	 * @param hue CAM16 hue
	 * @param chroma CAM16 chroma
	 * @param lstar L*, from L*a*b*
	 * @param viewingConditions Information about the environment where the color was observed.
	 * @return ARGB representation of color
	 */
	static int argbFromJchUnder(
			float hue, float chroma, float lstar, ViewingConditions viewingConditions)
	{
		// Low chroma, or an L* that rounds to 0 or 100, returns a gray. For example, 99.6 rounds
		// to 100 and gives white.
		if (chroma < 1.0 || Math.round(lstar) <= 0.0 || Math.round(lstar) >= 100.0)
			return ColorMath.lstarToArgb(lstar);

		// Hue is clamped, not wrapped, so -10 becomes 0 rather than 350.
		hue = hue < 0.0f ? 0.0f : Math.min(360.0f, hue);

		float low = 0.0f;
		float high = chroma;
		CamColor answer = null;
		boolean isFirstLoop = true;
		float accuracy = 0.4f;

		// Binary search over chroma; chroma itself serves as the upper bound
		while (Math.abs(low - chroma) >= accuracy) {
			final CamColor possibleAnswer = findCam(hue, high, lstar);

			if (isFirstLoop) {
				if (possibleAnswer != null) {
					return possibleAnswer.argbUnder(viewingConditions);
				} else {
					isFirstLoop = false;
				}
			} else if (possibleAnswer == null) {
				// No match at this chroma, so it becomes the new upper bound.
				chroma = high;
			} else {
				// A match raises the lower bound and is kept as the best answer so far.
				low = high;
				answer = possibleAnswer;
			}
			high = (chroma - low) / 2f + low;
		}

		// Falls back to gray when no tried chroma matched.
		if (answer == null) {
			return ColorMath.lstarToArgb(lstar);
		}

		return answer.argbUnder(viewingConditions);
	}

	/**
	 * Converts this color to ARGB under the default viewing conditions.
	 *
	 * @return sRGB representation of the color
	 */
	int toArgb()
	{
		return argbUnder(ViewingConditions.DEFAULT);
	}

	int argbUnder(ViewingConditions viewingConditions)
	{
		// Zero chroma or zero J gives alpha 0, which avoids dividing by sqrt(0).
		float alpha = (getChroma() == 0.0 || getJ() == 0.0) ? 0.0f : getChroma() / (float) Math.sqrt(getJ() / 100.0);
		// The exponent 1.1111 is 1/0.9 and undoes the t^0.9 step in fromArgbUnder.
		float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.getN()), 0.73), 1.1111111111111112);

		float radians = getHue() * 3.1415927f / 180.0f;
		float eHue = (float) (Math.cos(2.0 + radians) + 3.8) * 0.25f;

		float A = viewingConditions.getAw() * (float) Math.pow(getJ() / 100.0, 1.0 / viewingConditions.getC() / viewingConditions.getZ());

		float p1 = eHue * 3846.1538F * viewingConditions.getNc() * viewingConditions.getNcb();
		float p2 = A / viewingConditions.getNbb();

		float sin = (float) Math.sin(radians);
		float cos = (float) Math.cos(radians);

		float gamma = (0.305f + p2) * 23.0f * t / (p1 * 23.0f + 11.0f * t * cos + t * 108.0f * sin);
		float a = cos * gamma;
		float b = gamma * sin;

		float p2Scaled = p2 * 460.0f;
		float r = (451.0f * a + p2Scaled + 288.0f * b) / 1403.0f;
		float g = (p2Scaled - 891.0f * a - 261.0f * b) / 1403.0f;
		float bb = (p2Scaled - a * 220.0f - b * 6300.0f) / 1403.0f;

		// This inverts the 400·x/(x+27.13) compression, and the exponent 2.38095 is 1/0.42. The
		// max keeps the base non-negative for Math.pow when |r| exceeds 400.
		float rA = (float) Math.max(0.0, Math.abs(r) * 27.13 / (400.0 - Math.abs(r)));
		float rAF = Math.signum(r) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(rA, 2.380952380952381);
		float gA = (float) Math.max(0.0, Math.abs(g) * 27.13 / (400.0 - Math.abs(g)));
		float gAF = Math.signum(g) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(gA, 2.380952380952381);
		float bA = (float) Math.max(0.0, Math.abs(bb) * 27.13 / (400.0 - Math.abs(bb)));
		float bAF = Math.signum(bb) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(bA, 2.380952380952381);

		// Dividing by rgbD undoes the illuminant discount applied in fromArgbUnder.
		float rD = rAF / viewingConditions.getRgbD()[0];
		float gD = gAF / viewingConditions.getRgbD()[1];
		float bD = bAF / viewingConditions.getRgbD()[2];

		float[] rgbd = new float[]{rD, gD, bD};
		float[] xyz =
				new float[]{
						rgbd[0] * ColorMath.CONE_TO_RGB[0][0] + rgbd[1] * ColorMath.CONE_TO_RGB[0][1] + rgbd[2] * ColorMath.CONE_TO_RGB[0][2],
						rgbd[0] * ColorMath.CONE_TO_RGB[1][0] + rgbd[1] * ColorMath.CONE_TO_RGB[1][1] + rgbd[2] * ColorMath.CONE_TO_RGB[1][2],
						rgbd[0] * ColorMath.CONE_TO_RGB[2][0] + rgbd[1] * ColorMath.CONE_TO_RGB[2][1] + rgbd[2] * ColorMath.CONE_TO_RGB[2][2]};
		return ColorUtils.xyzToRgb(xyz[0], xyz[1], xyz[2]);
	}

	/**
	 * Returns the distance between this color and another one in J*a*b* space.
	 *
	 * @param other a CAM point
	 * @return the color difference
	 */
	float distanceTo(CamColor other)
	{
		float dJ = getJStar() - other.getJStar();
		float dA = getAStar() - other.getAStar();
		float dB = getBStar() - other.getBStar();

		double dEPrime = Math.sqrt(dJ * dJ + dA * dA + dB * dB);
		// Example: a J*a*b* distance of 1 gives 1.41, and a distance of 0 gives 0.
		float dE = (float) (Math.pow(dEPrime, 0.63) * 1.41);
		return dE;
	}

	/** Hue (in CAM16). */
	float getHue()
	{
		return mHue;
	}

	/** Chroma (in CAM16). */
	float getChroma()
	{
		return mChroma;
	}

	/** Lightness (in CAM16). */
	float getJ()
	{
		return mJ;
	}

	/** The J* lightness, derived from J. */
	float getJStar()
	{
		return mJStar;
	}

	/** The a* axis derived from hue and M. */
	float getAStar()
	{
		return mAStar;
	}

	/** The b* axis derived from hue and M. */
	float getBStar()
	{
		return mBStar;
	}

}
