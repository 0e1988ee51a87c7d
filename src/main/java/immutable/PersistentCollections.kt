package immutable

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableList.persistentVectorOf

/** Returns an empty read-only persistent map. */
public fun <K, V> emptyPersistentMap(): PersistentMap<K, V> = r.d_2.w.a()

/** Returns an empty read-only persistent list. */
public fun <E> emptyPersistentList(): PersistentList<E> = persistentVectorOf()

/** Returns an empty read-only persistent set. */
public fun <E> emptyPersistentSet(): q.g_2<E> = s.b_2.y.a()
