/*
 * Plain JUnit tests, without Robolectric, of TriggerDefinition's builder, TriggerEvent and
 * FinishComposingTextCommand. They check that maps passed in are copied, that each build gets its
 * own trigger id, and what toString prints.
 */
package com.lorradex.trigger

import app.compat.EditCommand
import app.compat.FinishComposingTextCommand
import com.google.android.gms.internal.ads.d2_2
import com.lorradex.listener.TriggerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPartsTest {
    @Test
    fun aBuiltDefinitionKeepsItsValuesAndCopiesItsParams() {
        val params = mutableMapOf<String, Any>("zoom" to 2)
        val builder = TriggerDefinition.newBuilder().setEventType("tap").setEventName("moon").setEventHost("sky")
            .setFramework("flutter").setConditionParams(params).setListener(object : TriggerListener {})
        val definition = builder.build()
        // Changing the source map after build leaves the definition's params at 2, so build copies
        // the map.
        params["zoom"] = 3
        assertEquals(mapOf("zoom" to 2), definition.conditionParams)
        assertEquals("flutter", definition.getFramework())
        // Building twice from one builder yields different trigger ids.
        assertNotEquals(definition.getTriggerId(), builder.build().getTriggerId())
        // An unset source prints as 'null' in quotes, and the listener prints only as set.
        assertEquals(
            "TriggerDefinition{triggerId='${definition.triggerId}', eventType='tap', eventName='moon', " +
                "eventHost='sky', conditionParams={zoom=2}, actions=[], source='null', framework='flutter', " +
                "boundView=null, listener=set}",
            definition.toString(),
        )
    }

    @Test
    fun anEventCopiesItsMapsAndANullMapIsEmpty() {
        val payload = mutableMapOf<String, Any>("phase" to "full")
        val event = TriggerEvent("tap", "moon", 1.5, payload, null)
        payload["phase"] = "new"
        assertEquals(mapOf("phase" to "full"), event.payload)
        // A null context argument yields an empty map.
        assertTrue(event.getContext().isEmpty())
        assertEquals("TriggerEvent{type='tap', name='moon', timestamp=1.5, payload={phase=full}, context={}}", event.toString())
    }

    @Test
    fun finishComposingClearsBothCompositionBounds() {
        val buffer = d2_2().apply {
            d = 2
            e = 5
        }
        val command: EditCommand = FinishComposingTextCommand()
        command.apply(buffer)
        // Applying the command sets both d and e to -1, starting from 2 and 5.
        assertEquals(-1, buffer.d)
        assertEquals(-1, buffer.e)
        // Two separate instances compare equal.
        assertEquals(FinishComposingTextCommand(), command)
    }
}
