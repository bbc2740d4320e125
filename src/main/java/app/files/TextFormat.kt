package app.files

object TextFormat {
    /**
     * "1 item", "3 items".
     */
    fun plural(count: Int, word: String): String = if (count == 1) "$count $word" else "$count ${word}s"
}
