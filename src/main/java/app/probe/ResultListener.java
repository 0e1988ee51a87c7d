/*
 * A callback that receives one Availability result per onResult call.
 */
package app.probe;

public interface ResultListener {
    void onResult(Availability avail);
}
