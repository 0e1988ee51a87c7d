/*
 * A map from Option to value that answers a lookup with the option's default when no value was
 * set, and that feeds every set value into a MessageDigest to build cache keys. Equality and hash
 * come from the map, so two Options with the same entries compare equal.
 */
package option;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.security.MessageDigest;

import util.CustomArrayMap;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CustomArrayMap<>() ;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Entries are digested in map index order, each through its own option's updater.
        for(int i = 0; i < values.size(); i++){
            Option<?> key = values.keyAt(i) ;
            Object value = values.valueAt(i) ;
            updateKey(key, value, messageDigest);
        }
    }

    /**
     * The generic helper binds T so the stored Object can be passed to the option's typed updater.
     */
    private static <T> void updateKey(Option<T> key, Object value, MessageDigest messageDigest) {
        key.updateDiskCacheKey((T) value, messageDigest);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option){
        return values.containsKey(option)
                ? (T) values.get(option) : option.getValue() ;
    }

    public void putAll(Options options){
        values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    public <T> Options set(Option<T> option, T value){
        // Setting an option whose key is already present replaces its value.
        values.put(option, value) ;
        return this ;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
