// Stand-in for Flutter's engine (no registry serves it). It plays the Dart side's part: it keeps
// the handlers set on channel names, delivers a method call to the handler of its channel and hands
// the answer to the caller's Result, and attaches or detaches an event sink on an event channel.
package io.flutter.plugin.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new LinkedHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new LinkedHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    public Set<String> methodChannels() {
        return methodHandlers.keySet();
    }

    public Set<String> eventChannels() {
        return streamHandlers.keySet();
    }

    /** Sends a call from the Dart side; a channel with no handler answers not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, events);
        }
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}
