// Stand-in for the Mixpanel SDK (it would send to an outside host): keeps identity, super
// properties and people properties in memory; tracked events go to the local log only.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI.API";
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private String distinctId = "$device:" + UUID.randomUUID();
    private boolean identified;
    private final Map<String, Object> superProperties = new HashMap<>();
    private final Map<String, Object> peopleProperties = new HashMap<>();
    private final People people = new PeopleImpl();

    private MixpanelAPI() {
    }

    /** One instance per project token, as the SDK keeps them. */
    public static MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        synchronized (INSTANCES) {
            MixpanelAPI api = INSTANCES.get(token);
            if (api == null) {
                api = new MixpanelAPI();
                INSTANCES.put(token, api);
            }
            return api;
        }
    }

    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> all = new HashMap<>(superProperties);
        if (properties != null) {
            all.putAll(properties);
        }
        Log.v(TAG, "track " + eventName + " distinct_id=" + distinctId + " " + all);
    }

    public synchronized void registerSuperPropertiesMap(Map<String, Object> superPropertiesMap) {
        if (superPropertiesMap != null) {
            superProperties.putAll(superPropertiesMap);
        }
    }

    /** Nothing is queued for upload here, so there is nothing to send. */
    public void flush() {
    }

    public synchronized void identify(String newDistinctId) {
        if (newDistinctId == null) {
            return;
        }
        distinctId = newDistinctId;
        identified = true;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public People getPeople() {
        return people;
    }

    public interface People {
        void increment(String name, double increment);

        void set(String propertyName, Object value);

        void setOnce(String propertyName, Object value);

        void setMap(Map<String, Object> properties);

        @Deprecated
        void identify(String distinctId);

        boolean isIdentified();
    }

    private class PeopleImpl implements People {
        @Override
        public void increment(String name, double increment) {
            synchronized (MixpanelAPI.this) {
                Object old = peopleProperties.get(name);
                double base = old instanceof Number ? ((Number) old).doubleValue() : 0;
                peopleProperties.put(name, base + increment);
            }
        }

        @Override
        public void set(String propertyName, Object value) {
            synchronized (MixpanelAPI.this) {
                peopleProperties.put(propertyName, value);
            }
        }

        @Override
        public void setOnce(String propertyName, Object value) {
            synchronized (MixpanelAPI.this) {
                if (!peopleProperties.containsKey(propertyName)) {
                    peopleProperties.put(propertyName, value);
                }
            }
        }

        @Override
        public void setMap(Map<String, Object> properties) {
            synchronized (MixpanelAPI.this) {
                if (properties != null) {
                    peopleProperties.putAll(properties);
                }
            }
        }

        @Override
        public void identify(String distinctId) {
            MixpanelAPI.this.identify(distinctId);
        }

        @Override
        public boolean isIdentified() {
            synchronized (MixpanelAPI.this) {
                return identified;
            }
        }
    }
}
