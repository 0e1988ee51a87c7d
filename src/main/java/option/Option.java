/*
 * A named, typed setting whose identity is its key string alone: equals and hashCode ignore the
 * default value and the updater, so two options with the same key count as the same map key in
 * Options. The key's bytes are made once on demand and passed, together with a value, to the
 * updater when a disk cache key digest is built. Options made by forKey or forKeyAndValue share a
 * no-op updater, so they add nothing to the digest.
 */
package option;

import java.security.MessageDigest;

import util.Preconditions;

public final class Option<T> {
    private final T value;
    private final String key;
    private final CacheKeyUpdater<T> updater;
    /**
     * Filled on the first getKeyBytes call and reused afterwards.
     */
    private volatile byte[] keyBytes ;

    private Option(String key, T value, CacheKeyUpdater<T> updater){
        this.key = Preconditions.checkNotEmpty(key) ;
        this.value = value ;
        this.updater = Preconditions.checkNotNull(updater) ;
    }

    public static <T> Option<T> of(String key, T value, CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    /**
     * One shared no-op instance serves every T, since it never reads the value.
     */
    private static <T> CacheKeyUpdater<T> getEmptyUpdater() {
        return (CacheKeyUpdater<T>) emptyUpdater;
    }

    private static final CacheKeyUpdater<Object> emptyUpdater =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        byte[] keyBytes,
                        Object value,
                        MessageDigest messageDigest) {

                }
            }  ;

    private byte[] getKeyBytes(){
        if(keyBytes == null){
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes ;
    }

    public static <T> Option<T> forKey(String key){
        // The default value is null, so Options.get returns null for this option until a value is
        // set.
        return new Option<>(key, null, getEmptyUpdater()) ;
    }

    public static <T> Option<T> forKeyAndValue(String key, T value) {
        return new Option<>(key, value, Option.<T>getEmptyUpdater());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    public  T getValue(){
        return value ;
    }

    public void updateDiskCacheKey(T object, MessageDigest messageDigest){
        updater.update(getKeyBytes(), object, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    public interface CacheKeyUpdater<T> {

        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

}
