/*
 * Contract for a connection's lifecycle (start/stop, connect/disconnect), plus session access and
 * registration of a listener, handler and config.
 */
package app.net;

import app.controller.ControllerListener;
import events.EventHandler;
import identity.Validatable;
import session.Session;

public interface ConnectionManager {
    Session getSession();
    void addListener(Validatable v);
    void setHandler(EventHandler handler);
    void setConfig(ControllerListener o);
    void start();
    void stop();
    void connect();
    void disconnect();
}
