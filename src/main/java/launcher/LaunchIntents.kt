package launcher

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object LaunchIntents {
    /** An immutable PendingIntent that opens the app's launch activity, with [payload] if given. */
    @JvmStatic
    @JvmOverloads
    fun openApp(context: Context, requestCode: Int = 0, payload: String? = null): PendingIntent {
        val intent = (
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (payload != null) intent.putExtra("payload", payload)
        return PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
