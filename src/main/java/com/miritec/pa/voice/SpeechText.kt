/*
 * Prepares text for a voice: readable flattens lines and strips markdown marks, links and emoji;
 * speechTagFor picks a speech tag by counting characters per script; speechParts cuts text into
 * chunks no longer than a limit. All three are pure and share no state.
 */
package com.miritec.pa.voice

/** Arabic letters that Urdu spelling does not use */
private const val ARABIC_LETTERS = "\u0629\u064a\u0643\u0649\u0623\u0625\u0647"

/** Letters only Urdu spelling uses, telling Urdu apart from Arabic in Arabic script */
private const val URDU_LETTERS = "\u0679\u0688\u0691\u06ba\u06be\u06c1\u06c2\u06c3\u06cc\u06d2\u06d3\u067e\u0686\u0698\u06af\u06a9"

/**
 * Applied per line, so only a line's leading marker followed by whitespace goes: "## Title"
 * becomes "Title", while "-5" stays.
 */
private val HEADING_OR_BULLET = Regex("^\\s*(#{1,6}|[*\\-\u2022])\\s+")
private val DOUBLE_MARKS      = Regex("\\*\\*|__|`")
/**
 * Single stars count only when no word character or star touches them from outside: "*hi*" becomes
 * "hi", but "2*3*4" stays.
 */
private val EMPHASIS          = Regex("(?<![\\w*])\\*(\\S(?:[^*]*\\S)?)\\*(?![\\w*])")
/**
 * The lookbehind keeps the end mark on its sentence: "Hi. Yes" gives "Hi." and "Yes".
 */
private val SENTENCE_END      = Regex("(?<=[.!?\u0964\u061f\u06d4])\\s+")
private val LINK_WITH_WORDS   = Regex("\\[([^\\]]+)]\\((?:https?://|www\\.)[^)\\s]*\\)")
private val BARE_LINK         = Regex("(?:https?://|www\\.)\\S+")
private val SPACES            = Regex("\\s{2,}")

/**
 * What to READ ALOUD — a more readable copy of the same text. This only trims what a voice
 * gets wrong: markdown the eye hides, links, and emoji.
 */
fun readable(text: String): String {
    val flat = text.lines().joinToString(" ") { line ->
        var s = HEADING_OR_BULLET.replace(line, "")
        s = DOUBLE_MARKS.replace(s, "")
        s = EMPHASIS.replace(s, "$1")
        // Labelled links are handled first; otherwise BARE_LINK would eat the address inside the
        // parentheses and leave the brackets behind.
        s = LINK_WITH_WORDS.replace(s, "$1")
        s = BARE_LINK.replace(s, "a link")
        withoutEmoji(s).trim()
    }
    return SPACES.replace(flat, " ").trim()
}

/** Emoji are not words to speak, so they go. */
private fun withoutEmoji(text: String): String = buildString {
    // Code points rather than chars, so emoji beyond the basic plane are tested whole instead of
    // as two surrogate halves.
    text.codePoints().forEach { cp ->
        val emoji = cp in 0x1F000..0x1FAFF ||
                cp in 0x02600..0x027BF ||
                cp in 0x02300..0x023FF ||
                cp in 0x02B50..0x02B55 ||
                cp in 0xE0020..0xE007F ||
                cp == 0x200D ||
                cp == 0xFE0F ||
                cp == 0x20E3
        if (!emoji) appendCodePoint(cp)
    }
}

/**
 * The SCRIPT of [text] for a speech tag — the tag names what the TEXT is, not the
 * conversation's language. Devanagari is Hindi; Arabic script is Urdu or Arabic by its letters;
 * Latin is English; text with none of these keeps the chosen language's tag.
 */
fun speechTagFor(text: String, chosen: VoiceLanguage): String {
    var latin = 0
    var devanagari = 0
    var arabic = 0
    text.codePoints().forEach { cp ->
        when (Character.UnicodeScript.of(cp)) {
            Character.UnicodeScript.LATIN -> latin++
            Character.UnicodeScript.DEVANAGARI -> devanagari++
            Character.UnicodeScript.ARABIC -> if (Character.isLetter(cp)) arabic++   // not harakat
            else -> {}
        }
    }
    // Ties follow the order of the checks below: 3 Latin and 3 Devanagari letters give Hindi.
    val dominant = maxOf(latin, devanagari, arabic)
    return when {
        dominant == 0 -> chosen.tag
        dominant == devanagari -> VoiceLanguage.HINDI.tag
        dominant == arabic -> urduOrArabic(text, chosen).tag
        else -> VoiceLanguage.ENGLISH.tag
    }
}

/** Urdu when Urdu-only letters are at least as many as Arabic-only ones; with neither, Urdu only
 *  if it was chosen. */
private fun urduOrArabic(text: String, chosen: VoiceLanguage): VoiceLanguage {
    // Two Urdu-only and two Arabic-only letters give Urdu; with neither kind, the chosen language
    // decides.
    val urdu = text.count { it in URDU_LETTERS }
    val arabic = text.count { it in ARABIC_LETTERS }
    return when {
        urdu > 0 && urdu >= arabic -> VoiceLanguage.URDU
        arabic > 0 -> VoiceLanguage.ARABIC
        chosen == VoiceLanguage.URDU -> VoiceLanguage.URDU
        else -> VoiceLanguage.ARABIC
    }
}

/** The text cut into speakable pieces of at most [max] characters, on sentence ends where it can. */
fun speechParts(text: String, max: Int): List<String> {
    val parts = mutableListOf<String>()
    var part = ""
    for (sentence in text.split(SENTENCE_END)) {
        // A part closes when the sentence will not fit after a joining space: with max 10, part
        // "Hi." and sentence "Okay now." need 3+1+9=13, so "Hi." is flushed.
        if (part.isEmpty() || part.length + 1 + sentence.length > max) {
            if (part.isNotEmpty()) parts.add(part)
            // A single sentence can outgrow a part; cut it at a space where possible
            var rest = sentence
            while (rest.length > max) {
                // Searching back from index max keeps each piece at most max long; a space at
                // index 0 would cut nothing, so max is used instead.
                val space = rest.lastIndexOf(' ', max)
                val cut = if (space > 0) space else max
                parts.add(rest.substring(0, cut))
                rest = rest.substring(cut).trimStart()
            }
            part = rest
        } else {
            part = "$part $sentence"
        }
    }
    // Empty text splits into one empty sentence and so yields an empty list.
    if (part.isNotEmpty()) parts.add(part)
    return parts
}
