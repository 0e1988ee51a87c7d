/*
 * Memoizes LoadPath lookups keyed on three classes, with pathCache as the shared map, guarded by
 * synchronizing on it. get returns null for a triple that was never stored. put records a null
 * path as a shared sentinel that isEmptyPath detects, so callers can tell an unknown triple from
 * one known to have no path.
 */
package app.decode;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import transcode.UnitTranscoder;
import util.MultiClassKey;

/**
 * Caches load paths by data, resource and transcode class. A missing path is stored as
 * {@link #EMPTY_PATH}.
 */
public class DecodePathCache {
  /**
   * A one-path LoadPath over Object whose DecodePath has an empty decoder list; isEmptyPath
   * compares by equals against this single instance.
   */
  private static final LoadPath<?, ?, ?> EMPTY_PATH =
      new LoadPath<>(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new DecodePath<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new UnitTranscoder<>(),
                  null)),
          null);
  private final androidx.collection.a_2<MultiClassKey, LoadPath<?, ?, ?>>
      pathCache = new androidx.collection.a_2<>();

  // One key instance is handed back and forth so lookups don't allocate a new key each time.
  private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

  private MultiClassKey obtainKey(
      Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
    // Taking the key out rather than reading it stops two threads from filling the same instance;
    // a caller that finds it taken builds a fresh one.
    MultiClassKey key = keyRef.getAndSet(null);

    if (key == null) {
      key = new MultiClassKey();
    }

    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  @SuppressWarnings("unchecked")
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass,
      Class<TResource> resourceClass,
      Class<Transcode> transcodeClass) {
    LoadPath<Data, TResource, Transcode> result;
    MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
    synchronized (pathCache) {
      result = (LoadPath<Data, TResource, Transcode>) pathCache.get(key);
    }
    // The key goes back only after the lookup finishes, so the next get can reuse it.
    keyRef.set(key);
    return result;
  }

  public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
    return EMPTY_PATH.equals(path);
  }

  public void put(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      LoadPath<?, ?, ?> path) {
    synchronized (pathCache) {
      // A new key is stored rather than the reused one, so a later obtainKey cannot rewrite a key
      // that sits inside the map.
      pathCache.put(
          new MultiClassKey(dataClass, resourceClass, transcodeClass),
              path == null ? EMPTY_PATH : path);
    }
  }
}
