/*
 * Keeps one FlipControl per name in a process-wide static map and hands it out on request.
 * getOrCreateInstance looks the name up and only on a miss builds, registers and fills a new
 * instance with components. resetAll calls reset on every registered instance. Entries are never
 * removed from the map.
 */
package app.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;

public final class ComponentRegistry {
    private static final String TAG = "se.o";
    private static final Map<String, FlipControl> instances = new HashMap<>();

    /**
     * With orNull true, a miss returns null and registers nothing. The components list is applied
     * only when the instance is first created; a later call with the same name returns the
     * existing instance and ignores the list.
     */
    public static FlipControl getOrCreateInstance(String name, List<LifecycleComponent> components, boolean orNull)  {
        Logger.debug(TAG, "instance " + name);
        FlipControl instance = instances.get(name);
        if (instance == null) {
            if (orNull) {
                return null;
            }
            instance = new FlipControl(name);
            instances.put(name, instance);
            if (components != null && components.size() > 0) {
                for (LifecycleComponent component : components) {
                    instance.addComponent(component);
                    Logger.debug(TAG, "instance " + name + " added component");
                }
            }
            Logger.debug(TAG, "instance " + name + " initialized");
        }
        Logger.debug(TAG, "instance " + name + ": " + instance);
        return instance;
    }

    /**
     * Passes no components, so with orNull false an unknown name gets a new FlipControl to which
     * nothing is added here.
     */
    public static FlipControl getInstance(String name, boolean orNull) {
        return getOrCreateInstance(name, null, orNull);
    }

    public static void resetAll() {
        Logger.debug(TAG, "resetAll");
        Set<String> keys = instances.keySet();
        // An empty registry is not an error; it is only logged.
        if (keys.size() > 0) {
            for (String key : keys) {
                instances.get(key).reset();
            }
        } else {
            Logger.warn(TAG, "resetAll no keys");
        }
    }
}
