/*
 * Holds a matched pattern's value, its range and two result points from start to end on one row.
 * Equality and hash use only the value, so matches with different ranges or positions compare
 * equal.
 */
package barcode.pattern;

import com.google.zxing.ResultPoint;

public final class PatternMatch {

  private final int points;
  private final int[] range;
  private final ResultPoint[] value;


  public PatternMatch(int points, int[] range, int start, int end, int row) {
    this.points = points;
    this.range = range;
    value = new ResultPoint[]{
        new ResultPoint(start, row),
        new ResultPoint(end, row)};
  }

  public ResultPoint[] getResultPoints() {
    return value;
  }

  public int[] getRange() {
    return range;
  }

  public int getValue() {
    return points;
  }


  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PatternMatch)) {
      return false;
    }
    PatternMatch match = (PatternMatch) o;
    return points == match.points;
  }

  @Override
  public int hashCode() {
    return points;
  }

}
