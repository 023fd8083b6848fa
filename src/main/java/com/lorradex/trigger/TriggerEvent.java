/*
 * Carries one immutable event record: a type, a name, a numeric timestamp, and payload and context
 * maps that the constructor takes snapshots of.
 */
package com.lorradex.trigger;

import com.lorradex.annotation.ClassTag;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@ClassTag(value = {0, 1, 1251, 27})
public final class TriggerEvent {
    public final Map<String, Object> context;
    public final double timestamp;
    public final String type;
    public final String name;
    public final Map<String,Object> payload;
    // Both maps are copied into LinkedHashMaps and wrapped read-only, so later changes by the
    // caller are not seen and insertion order is kept; null becomes an empty map, so getContext
    // never returns null.
    public TriggerEvent(String type, String name, double timestamp, Map<String,Object> payload, Map<String,Object> context) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.payload = payload == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(payload));
        this.context = context == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(context));
    }
    public Map<String, Object> getContext() {
        return this.context;
    }
    public String getType() {
        return this.type;
    }

    // Both maps print through their own toString, so entries appear in insertion order.
    @Override
    public String toString() {
        return new StringBuilder().append("TriggerEvent{type='")
                .append(this.type)
                .append("', name='")
                .append(this.name)
                .append("', timestamp=").append(this.timestamp)
                .append(", payload=").append(this.payload)
                .append(", context=")
                .append(this.context)
                .append('}')
                .toString();
    }
}
