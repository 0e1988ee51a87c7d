package com.tornevan.core.model;

/**
 * The name some screens use for {@link AsyncDataObserver}.
 */
public abstract class AsyncDataListener extends AsyncDataObserver {
}
