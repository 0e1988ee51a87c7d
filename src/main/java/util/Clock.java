package util;

/**
 * Three time sources behind one interface, so callers can take time from any implementation.
 */
public interface Clock {
  long elapsedRealtime();
  long currentTimeMillis();
  long nanoTime();
}
