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

        public TriggerDefinition build() {
            return new TriggerDefinition(this);
        }

        public Builder setFramework(String f) {
            this.framework = f;
            return this;
        }

        public Builder setEventHost(String event) {
            this.eventHost = event;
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

        public Builder setConditionParams(Map<String,Object> p) {
            this.conditionParams = p;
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
    // Returns null both when no view was bound and when the bound view has been collected.
    public View getBoundView() {
        WeakReference<View> weakReference = this.boundView;
        return weakReference == null ? null : weakReference.get();
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("TriggerDefinition{triggerId='");
        append.append(this.triggerId);
        StringBuilder append2 = append.append("', eventType='");
        append2.append(this.eventType);

        StringBuilder append6 = append2.append("', eventName='");
        append6.append(this.eventName);
        StringBuilder append7 = append6.append("', eventHost='");
        append7.append(this.eventHost);

        StringBuilder append8 = append7.append("', conditionParams=");
        append8.append(this.conditionParams);
        StringBuilder append9 = append8.append(", actions=");
        append9.append(this.actions);
        StringBuilder append10 = append9.append(", source='");
        append10.append(this.source);
        StringBuilder append11 = append10.append("', framework='");
        append11.append(this.framework);
        StringBuilder append12 = append11.append("', boundView=");
        // Only whether a view or listener is present is printed, never their own string forms.
        append12.append(getBoundView() == null ? "null" : "set");
        StringBuilder append13 = append12.append(", listener=");
        append13.append(this.listener == null ? "null" : "set");
        append13.append('}');
        return append13.toString();
    }

    public String getTriggerId(){
        return this.triggerId;
    }
    private TriggerDefinition(Builder b) {
        this.framework = b.framework;
        // With no triggerId on the builder, each build() draws a fresh random UUID, so two builds
        // from one builder get different ids.
        this.triggerId = b.triggerId == null ? UUID.randomUUID().toString() : b.triggerId;
        this.eventType = b.eventType;
        this.eventName = b.eventName;
        this.eventHost = b.eventHost;
        // Condition params are copied in insertion order, so changing the builder's map after
        // build() does not affect this definition.
        this.conditionParams = b.conditionParams == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap(b.conditionParams));
        // The list is wrapped, not copied: callers cannot modify it through the definition, but
        // later changes to the builder's list still show through.
        this.actions = b.actions == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(b.actions);
        // The view is held weakly so a definition never keeps it alive after it is discarded.
        this.boundView = b.boundView == null ? null : new WeakReference(b.boundView);
        this.source = b.source;
        this.listener = b.listener;
    }
}
