// Stand-in for the Pushy SDK (it would connect to an outside push service): its checked exception.
package me.pushy.sdk.util.exceptions;

public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
