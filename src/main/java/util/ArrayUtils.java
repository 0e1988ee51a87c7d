/*
 * Small array helpers: concatenating object arrays and linear membership tests for int and object
 * arrays, where a null array simply contains nothing.
 */
package util;

import java.lang.reflect.Array;
import java.util.Arrays;

import common.ObjectUtils;

public final class ArrayUtils {
  public static <T> T[] concat(T[]... elements) {
    if (elements.length == 0) {
      return (T[]) Array.newInstance(elements.getClass(), 0);
    }

    int totalLength = 0;
    for (int i = 0; i < elements.length; i++) {
      totalLength += elements[i].length;
    }

    // Every inner array must be non-null. copyOf keeps the first array's runtime type, so later
    // elements must be storable in it; e.g. {a,b},{c},{d,e} gives length 5 and
    // [a,b,null,null,null], then c lands at offset 2 and d,e at 3 and 4.
    T[] concatenatedSegments =
            (T[]) Arrays.copyOf(elements[0], totalLength);
    int concatenateOffset = elements[0].length;

    for (int i = 1; i < elements.length; i++) {
      int elementLength = elements[i].length;

      System.arraycopy(elements[i], 0, concatenatedSegments, concatenateOffset, elementLength);
      concatenateOffset += elementLength;
    }

    return concatenatedSegments;
  }

  public static boolean containsInt(int[] haystack, int needle) {
    if (haystack != null) {
      for (int i = 0; i < haystack.length; i++) {
        if (haystack[i] == needle) {
          return true;
        }
      }
    }

    return false;
  }

  public static <T> boolean containsItem(T[] haystack, T needle) {
    int length = haystack != null ? haystack.length : 0;
    for (int i = 0; i < length; i++) {
      T item = haystack[i];
      if (ObjectUtils.equal(item, needle)) {
        return i >= 0;
      }
    }

    return false;
  }
}
