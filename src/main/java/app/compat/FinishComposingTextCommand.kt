/*
 * An edit command that, when applied, sets the buffer's d and e fields to -1; every instance
 * compares equal and hashes alike.
 */
package app.compat

import com.google.android.gms.internal.ads.d2_2

class FinishComposingTextCommand : EditCommand {
    override fun apply(buffer: d2_2) {
        buffer.d = -1
        buffer.e = -1
    }

    override fun equals(other: Any?): Boolean = other is FinishComposingTextCommand
    override fun hashCode(): Int = FinishComposingTextCommand::class.hashCode()
    override fun toString() = "FinishComposingTextCommand()"
}
