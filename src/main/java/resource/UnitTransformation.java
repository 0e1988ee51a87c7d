/*
 * Provides one shared Transformation that returns the resource unchanged and adds nothing to the
 * disk cache key. getInstance casts that single instance to the caller's type, which works for any
 * type because transform only passes the resource back.
 */
package resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import option.Transformation;

public final class UnitTransformation<T> implements Transformation<T> {
  private static final Transformation<?> instance = new UnitTransformation<>();

  private UnitTransformation() {
  }

  public static <T> UnitTransformation<T> getInstance() {
    return (UnitTransformation<T>)instance;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest digest) {
  }

  @Override
  public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }
}
