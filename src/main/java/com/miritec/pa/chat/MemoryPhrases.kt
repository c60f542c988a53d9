/*
 * Decides whether a chat message asks the assistant to remember something, in English, Hinglish,
 * Urdu, Hindi or Arabic. asksToRemember normalizes the message once, then tries each pattern in
 * turn and stops at the first match. Only the Urdu pattern sees the text after asUrdu rewrites
 * Arabic letter forms.
 */
package com.miritec.pa.chat

// Phrases asking the assistant to remember something, per language.
private val ENGLISH_AT_START = Regex(
    "^[^\\p{L}\\p{N}]*(?:(?:hey|hi|ok|okay)[\\s,]+)?" +
        "(?:(?:hayz|haze|hays|hayes|p\\.?\\s?a)\\b\\.?[\\s,]*)?" +
        "(?:(?:please|pls|plz|kindly|just|can you|could you|will you|would you)[\\s,]+)*" +
        "(?:remember|rmbr|don'?t forget|do not forget|never forget|memori[sz]e" +
        "|what do you remember|do you remember)\\b",
)

// English catches buried in a chatty message.
private val ENGLISH_LATER = Regex(
    "(?:[.,;:!?\\n]|\\band\\b|\\bplease\\b)\\s*(?:remember|don'?t forget)\\s+(?:this|that|it|these)\\b",
)
/**
 * Matches romanized "yad rakh" with any number of a's and optional spaces between the words,
 * anywhere in the text, so "yaad rakhna" counts.
 */
private val HINGLISH = Regex("ya+d\\s*rakh")

// Urdu, matched against text whose letters [asUrdu] has normalized.
private val URDU = Regex("\u06cc\u0627\u062f\\s*\u0631\u06a9\u06be")
/**
 * Devanagari form, also unanchored, with optional whitespace between the two words.
 */
private val HINDI = Regex("याद\\s*रख")

// Arabic "remember" and "don't forget", optionally after a polite opener or a question word.
private val ARABIC = Regex(
    "^[^\\p{L}]*(?:(?:من فضلك|رجاء|ارجوك|أرجوك|لو سمحت|هل)\\s+)*" +
        "(?:تذكر(?:ي|وا|ن)?|تتذكر(?:ي|ين)?|لا تنس(?:ى|ي|وا)?)(?!\\p{L})",
)

// Arabic diacritics, the superscript alef and the tatweel, dropped before matching.
private val ARABIC_MARKS = Regex("[\u064b-\u065f\u0670\u0640]")

// Rewrites Arabic letter forms into the Urdu ones the Urdu pattern is written with.
private fun asUrdu(text: String): String = text
    .replace('\u064a', '\u06cc')    // Arabic yeh → Urdu yeh
    .replace('\u0643', '\u06a9')    // Arabic kaf → Urdu kaf
    .replace('\u0647', '\u06be')    // heh → heh doachashmee
    .replace('\u06c1', '\u06be')    // heh goal → heh doachashmee

fun asksToRemember(message: String): Boolean {
    // Lowercasing lets the English patterns be written in lowercase only, the apostrophe swap lets
    // a curly "don’t" meet "don'?t", and dropping the marks lets vowelled Arabic match the bare
    // letters.
    val text = message.lowercase().replace('\u2019', '\'').replace(ARABIC_MARKS, "")
    return ENGLISH_AT_START.containsMatchIn(text)
        || ENGLISH_LATER.containsMatchIn(text)
        || HINGLISH.containsMatchIn(text)
        || URDU.containsMatchIn(asUrdu(text))
        || HINDI.containsMatchIn(text)
        || ARABIC.containsMatchIn(text)
}
