/*
 * Gives immutable lists a subList that returns a view, not a copy. SubList keeps the source and an
 * offset range and maps each index by adding fromIndex. Nested views point straight back at the
 * original source.
 */
package immutable

/**
 * A read-only list whose [subList] returns an [ImmutableList] view.
 */
public interface ImmutableList<out E> : List<E>, ImmutableCollection<E> {

    public override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
        return SubList(this, fromIndex, toIndex)
    }

    private class SubList<out E>(
            private val source: ImmutableList<E>,
            private val fromIndex: Int,
            private val toIndex: Int
    ) : AbstractList<E>(), ImmutableList<E> {

        init {
            t.d_2.c(fromIndex, toIndex, source.size)
        }

        override val size: Int
            get() = toIndex - fromIndex

        override fun get(index: Int): E {
            t.d_2.a(index, size)

            return source[fromIndex + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            t.d_2.c(fromIndex, toIndex, size)

            // Offsets combine, so a view over 2..8 asked for 1..3 becomes SubList(source, 3, 5).
            return SubList(source, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }
    }
}
