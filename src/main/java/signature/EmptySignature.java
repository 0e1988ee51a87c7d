package signature;

import java.security.MessageDigest;

import option.CacheKey;

/**
 * Singleton cache key that adds no bytes to a digest; with the constructor private, identity
 * equality inherited from Object is enough for equals.
 */
public final class EmptySignature implements CacheKey {
  private static final EmptySignature INSTANCE = new EmptySignature();

  private EmptySignature() { }

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
