/*
 * Base for ZXing one-dimensional readers that decode patterns from run-length counts. It owns
 * fixed scratch arrays that subclasses fill and read through the final getters, which return the
 * arrays themselves. Static helpers adjust counts by rounding error, test finder-pattern
 * proportions and pick a pattern by variance. The arrays live for the life of the instance, so
 * each decode overwrites earlier contents.
 */
package barcode.pattern;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class AbstractPatternReader extends OneDReader {

  private final int[] counters = new int[4];
  private final int[] wideCounters = new int[8];
  private final float[] evenRoundingErrors = new float[4];
  private final float[] oddRoundingErrors = new float[4];
  private final int[] evenCounts = new int[wideCounters.length / 2];
  private final int[] oddCounts = new int[wideCounters.length / 2];

  protected AbstractPatternReader() {

  }

  /**
   * Decrements the counter whose error is smallest, taking the first index on ties; with errors
   * {0.1, -0.3, 0.2, -0.3}, index 1 is decremented.
   */
  protected static void decrementMinimum(int[] counters, float[] errors) {
    int iterMin = 0;
    float min = errors[0];
    for (int i = 1, length = counters.length; i < length; i++) {
      if (errors[i] < min) {
        min = errors[i];
        iterMin = i;
      }
    }
    counters[iterMin]--;
  }

  protected static void incrementMaximum(int[] counters, float[] errors) {
    int iterMax = 0;
    float max = errors[0];
    for (int i = 1, length = counters.length; i < length; i++) {
      if (errors[i] > max) {
        max = errors[i];
        iterMax = i;
      }
    }
    counters[iterMax]++;
  }

  protected static boolean isFinderPattern(int[] counters) {
    int firstTwoSum = counters[0] + counters[1];
    float ratio = (float) firstTwoSum / (float) (firstTwoSum + counters[2] + counters[3]);
    // Accepts when the first two counts make up between 0.7916667 and 0.89285713 of the total and
    // every count stays below ten times the smallest. {8,3,1,1} gives 11/13 ≈ 0.846 and 8 < 10, so
    // true. {10,1,1,1} passes the ratio but fails because 10 is not below 10.
    if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
      // Check if any of the individual module is too big compared to the smallest
      int maxValue = Integer.MIN_VALUE;
      int minValue = Integer.MAX_VALUE;
      for (int counter : counters) {
        if (counter > maxValue) {
          maxValue = counter;
        }
        if (counter < minValue) {
          minValue = counter;
        }
      }
      return maxValue < 10 * minValue;

    }

    return false;
  }

  protected static int findBestPatternIndex(int[] counters, int[][] patterns) throws NotFoundException {

    for (int x = 0; x < patterns.length; x++) {
      // Returns the first pattern with variance under 0.2, not the lowest one, using 0.45 as the
      // per-element limit; no match throws NotFoundException.
      if (patternMatchVariance(counters, patterns[x], 0.45f) < 0.2f) {
        return x;
      }
    }

    throw NotFoundException.getNotFoundInstance();

  }

  protected final int[] getWideCounters() {
    return wideCounters;
  }

  protected final int[] getCounters() {
    return counters;
  }

  protected final int[] getOddCounts() {
    return oddCounts;
  }

  protected final float[] getOddRoundingErrors() {
    return oddRoundingErrors;
  }

  protected final int[] getEvenCounts() {
    return evenCounts;
  }

  protected final float[] getEvenRoundingErrors() {
    return evenRoundingErrors;
  }

}
