package net.lanranor.util

/** Text fixes for formatted dates. */
object DateFormatter {
    /**
     * Matches "am", "a.m.", "p. m" and similar forms in any case, only as whole words.
     */
    private val AM_PM = Regex("\\b[ap]\\.?\\s?m\\b\\.?", RegexOption.IGNORE_CASE)

    /** Upper-cases the am/pm markers of a formatted time ("9:00 am" -> "9:00 AM"). */
    @JvmStatic
    fun correctTime(text: String): String = text.replace(AM_PM) { it.value.toUpperCase() }
}
