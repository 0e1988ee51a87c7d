package immutable

/**
 * A read-only view of a list that persists its state through a series of subsequent modifications performed on it.
 *
 * @param E the type of elements contained in the collection.
 */
public interface PersistentList<out E> : ImmutableList<E>, ImmutableCollection<E> {
    /** Returns a persistent list with the item at [index] storing [element]. */
    public fun set(index: Int, element: @UnsafeVariance E): PersistentList<E>

    /** Returns a persistent list appended with [element]. */
    public fun add(element: @UnsafeVariance E): PersistentList<E>

    /** Returns a persistent list appended with all elements of [elements]. */
    public fun addAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    /** Returns a persistent list with an item at [index] removed. */
    public fun removeAt(index: Int): PersistentList<E>

    /** Returns a persistent list with [element] inserted at [index]. */
    public fun add(index: Int, element: @UnsafeVariance E): PersistentList<E>

    /** Returns a persistent list with [element] removed. */
    public fun remove(element: @UnsafeVariance E): PersistentList<E>

    /** Returns a persistent list with all elements of [elements] removed. */
    public fun removeAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    /** Returns a persistent list with all elements matching the given [predicate] removed. */
    public fun removeMatching(predicate: (E) -> Boolean): PersistentList<E>

    /** Returns a [PersistentListBuilder] for this list. */
    public fun builder(): PersistentListBuilder<@UnsafeVariance E>

    /** A mutable list that produces a [PersistentList] through [build]. */
    public interface PersistentListBuilder<E> : MutableList<E> {
        // The builder is invariant in E because a MutableList both takes and returns elements,
        // unlike the covariant list. Changes are made in place on the builder, and build() hands
        // back its current contents as a PersistentList.
        public fun build(): PersistentList<E>
    }
}
