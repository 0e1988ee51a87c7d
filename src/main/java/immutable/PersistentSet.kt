package immutable

/**
 * A read-only set that is also an [ImmutableCollection].
 *
 * @param E the type of elements contained in the collection.
 */
public interface PersistentSet<out E> : Set<E>, ImmutableCollection<E>
