package com.lorradex.listener;

/** Listener that a TriggerDefinition carries for whoever fires it. */
public interface TriggerListener {
}
