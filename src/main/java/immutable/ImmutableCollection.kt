package immutable

/**
 * A read-only view of a collection containing elements of type [E].
 */
public interface ImmutableCollection<out E> : Collection<E>
