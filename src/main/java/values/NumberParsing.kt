package values

object NumberParsing {
    /** A Number as Double, text that parses as a number as Double, anything else null. */
    @JvmStatic
    fun toDoubleOrNull(value: Any?): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }
}
