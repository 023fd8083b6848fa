/*
 * Holds one scheduled reminder and serializes it to JSON.
 */
package app.astro.widget

import org.json.JSONObject

data class CelestialReminderDescriptor(
        val id: Int,
        val title: String,
        val body: String,
        val scheduledAtUtcMillis: Long,
        val payload: String,
        val locationRevision: String,
        val rulesVersion: Int,
        val maxLatenessMillis: Long,
        val policyValidUntilUtcMillis: Long,
) {
    /**
     * Writes all nine fields under snake_case keys, for example scheduledAtUtcMillis under
     * "scheduled_at_utc_millis" and policyValidUntilUtcMillis under
     * "policy_valid_until_utc_millis".
     */
    fun toJson(): JSONObject {
        return JSONObject()
            .put("id", id)
            .put("title", title)
            .put("body", body)
            .put("scheduled_at_utc_millis", scheduledAtUtcMillis)
            .put("payload", payload)
            .put("location_revision", locationRevision)
            .put("rules_version", rulesVersion)
            .put("max_lateness_millis", maxLatenessMillis)
            .put("policy_valid_until_utc_millis", policyValidUntilUtcMillis)
    }
}
