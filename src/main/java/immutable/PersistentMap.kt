package immutable

/**
 * A read-only map that can be turned into a [PersistentMapBuilder].
 *
 * @param K the type of map keys. The map is invariant on its key type.
 * @param V the type of map values.
 */
public interface PersistentMap<K, out V> : Map<K, V> {

    /** Returns a [PersistentMapBuilder] for this map. */
    public fun builder(): PersistentMapBuilder<K, @UnsafeVariance V>

    /** A mutable map that produces a [PersistentMap] through [build]. */
    public interface PersistentMapBuilder<K, V> : MutableMap<K, V> {
        // Invariant in V because a MutableMap both reads and writes values; build() returns the
        // current contents as a map.
        public fun build(): PersistentMap<K, V>
    }
}
