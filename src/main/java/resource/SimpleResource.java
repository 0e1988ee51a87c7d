/*
 * Wraps a value that must not be null as a Glide Resource. Its class is the value's runtime class,
 * its size is always reported as 1, and recycling it does nothing.
 */
package resource;

import com.bumptech.glide.load.engine.Resource;

import util.Preconditions;

public class SimpleResource<T> implements Resource<T> {
  protected final T value;

  public SimpleResource(T value) {
    this.value = Preconditions.checkNotNull(value);
  }

  @Override
  public Class<T> getResourceClass() {
    return (Class<T>)this.value.getClass();
  }

  @Override
  public final T get() {
    return this.value;
  }

  @Override
  public void recycle() {
  }

  @Override
  public final int getSize() {
    return 1;
  }
}
