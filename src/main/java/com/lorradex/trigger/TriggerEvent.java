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
    // Type, name and timestamp are stored as given and may be null; only the two maps are
    // normalised.
    public TriggerEvent(String e, String n, double t, Map<String,Object> p, Map<String,Object> c) {
        this.type = e;
        this.name=n;
        this.timestamp = t;
        // A null payload becomes an empty map. Otherwise it is copied in insertion order and made
        // read-only, so later changes to the caller's map never reach the event.
        this.payload = p == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap(p));
        this.context = c == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap(c));
    }
    public Map<String, Object> getContext() {
        return this.context;
    }
    public String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("TriggerEvent{type='");
        append.append(this.type);
        StringBuilder append2 = append.append("', name='");
        append2.append(this.name);
        StringBuilder append3 = append2.append("', timestamp=").append(this.timestamp);
       append3.append(", payload=").append(this.payload);
        StringBuilder append5 = append3.append(", context=");
        append5.append(this.context);
        append5.append('}');
        return append5.toString();
    }
}
