/*
 * Cache key wrapping one non-null object: the digest receives the bytes of its toString in
 * CHARSET, while equals and hashCode delegate to the object itself, so two keys match exactly when
 * their wrapped objects are equal.
 */
package signature;

import java.security.MessageDigest;

import support.Checks;

import option.CacheKey;

public final class ObjectKey implements CacheKey {
  private final Object object;

  public ObjectKey(Object object) {
    this.object = Checks.notNull(object);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    messageDigest.update(object.toString().getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" +
            "object=" + object +
            '}';
  }
}
