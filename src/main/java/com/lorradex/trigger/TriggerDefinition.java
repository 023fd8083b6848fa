/*
 * Holds one immutable trigger definition built through a mutable Builder. Callers get a Builder
 * from newBuilder, fill it through the chained setters or by assigning its public fields directly,
 * then call build, which hands the builder to the private constructor. The constructor supplies
 * defaults, copies or wraps the collections and keeps the view only through a weak reference, so a
 * built definition does not by itself keep the view reachable.
 */
package com.lorradex.trigger;

import android.view.View;

import com.lorradex.annotation.ClassTag;
import com.lorradex.listener.TriggerListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@ClassTag(value = {0, 1, 1251, 18})
public final class TriggerDefinition {
    public final List<Map<String,Object>> actions;
    public final WeakReference<View> boundView;
    public final Map<String,Object> conditionParams;
    public final String eventHost;
    public final String eventName;
    public final String eventType;
    public final TriggerListener listener;
    public final String source;
    public final String triggerId;
    public final String framework;

    // Mutable, unsynchronized staging object. Each setter returns the same builder for chaining;
    // triggerId, source, actions and boundView have no setter and are assigned as public fields.
    @ClassTag(value = {0, 1, 1251, 177})
    public static final class Builder {
        public Map<String,Object> conditionParams;
        public String source;
        public String eventHost;
        public List<Map<String,Object>> actions;
        public TriggerListener listener;
        public String eventName;
        public String eventType;
        public String triggerId;
        public String framework;

        public View boundView;

        // Each call makes a new definition from the builder's current values, so one builder can
        // produce several definitions, and with triggerId unset each one gets a different random
        // id.
        public TriggerDefinition build() {
            return new TriggerDefinition(this);
        }

        public Builder setFramework(String framework) {
            this.framework = framework;
            return this;
        }

        public Builder setEventHost(String eventHost) {
            this.eventHost = eventHost;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setEventType(String type) {
            this.eventType = type;
            return this;
        }

        public Builder setConditionParams(Map<String,Object> conditionParams) {
            this.conditionParams = conditionParams;
            return this;
        }

        public Builder setListener(TriggerListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    public String getFramework(){
        return framework;
    }
    // Returns null either when no view was bound or after the weakly held view has been garbage
    // collected.
    public View getBoundView() {
        return this.boundView == null ? null : this.boundView.get();
    }

    // View and listener are printed only as "null" or "set" rather than through their own
    // toString, so logging a definition stays short.
    @Override
    public String toString() {
        return new StringBuilder().append("TriggerDefinition{triggerId='")
                .append(this.triggerId)
                .append("', eventType='")
                .append(this.eventType)
                .append("', eventName='")
                .append(this.eventName)
                .append("', eventHost='")
                .append(this.eventHost)
                .append("', conditionParams=")
                .append(this.conditionParams)
                .append(", actions=")
                .append(this.actions)
                .append(", source='")
                .append(this.source)
                .append("', framework='")
                .append(this.framework)
                .append("', boundView=")
                .append(getBoundView() == null ? "null" : "set")
                .append(", listener=")
                .append(this.listener == null ? "null" : "set")
                .append('}')
                .toString();
    }

    public String getTriggerId(){
        return this.triggerId;
    }
    private TriggerDefinition(Builder builder) {
        this.framework = builder.framework;
        // A missing id is replaced by a random UUID string, so triggerId is never null.
        this.triggerId = builder.triggerId == null ? UUID.randomUUID().toString() : builder.triggerId;
        this.eventType = builder.eventType;
        this.eventName = builder.eventName;
        this.eventHost = builder.eventHost;
        // Copying into a LinkedHashMap keeps the input's iteration order and stops later changes
        // to the builder's map from reaching the definition; null becomes an immutable empty map.
        this.conditionParams = builder.conditionParams == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(builder.conditionParams));
        // Wrapped without copying, so this read-only view still shows later changes made to the
        // list the builder holds.
        this.actions = builder.actions == null ? Collections.emptyList() : Collections.unmodifiableList(builder.actions);
        // A weak reference lets the view be collected while the definition is still in use.
        this.boundView = builder.boundView == null ? null : new WeakReference<>(builder.boundView);
        this.source = builder.source;
        this.listener = builder.listener;
    }
}
