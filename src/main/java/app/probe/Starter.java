/*
 * A single hook that begins an operation, taking no arguments and returning nothing.
 */
package app.probe;

public interface Starter {
    void start();
}
