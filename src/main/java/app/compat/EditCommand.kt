package app.compat

import com.google.android.gms.internal.ads.d2_2

/** One change applied to an edit buffer. */
interface EditCommand {
    fun apply(buffer: d2_2)
}
