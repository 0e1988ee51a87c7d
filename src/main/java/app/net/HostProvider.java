/*
 * Contract for any type that supplies a store.Store object to callers.
 */
package app.net;

public interface HostProvider {
    public store.Store getStore();
}
