/*
 * Recognizes a command string as a LocalCommand by trying case-insensitive whole-string patterns
 * in a fixed order and returning the first one that fits. Each list pattern contains an optional
 * determiner and an optional numbered name group. The named and listOf helpers read that name back
 * and fall back to "to-do" when it is absent. If a list or city pattern matches but yields nothing
 * usable, the function returns null at once instead of trying later patterns.
 */
package com.miritec.pa.commands

import com.miritec.pa.lists.splitItems
import com.miritec.pa.lists.usableListName

/** The determiner "the"/"my"/"our" — optional before a list's name. */
private const val THE = "(?:the\\s+|my\\s+|our\\s+)?"

private val OPTIONS = setOf(RegexOption.IGNORE_CASE)

/**
 * Both items and name match lazily. In "add milk and eggs to my shopping list", items stops at the
 * first "to", giving items "milk and eggs" and name1 "shopping".
 */
private val LIST_ADD = re("^(?:add|put|write)\\s+(?<items>.+?)\\s+(?:to|on|onto|in|into)\\s+${THE}${name(1)}list$")
/**
 * Each alternative has its own name group, name1 or name2, so listOf asks for both.
 */
private val LIST_READ = re("^(?:what'?s|what is|whats|anything)\\s+on\\s+${THE}${name(1)}list$|^(?:show|read|open|see|view|check|tell me)\\s+(?:me\\s+)?(?:out\\s+)?${THE}${name(2)}list$")
private val SHOW_LISTS = re("^(?:(?:show|open|see|view)\\s+(?:me\\s+)?(?:all\\s+)?(?:my\\s+)?lists|my lists|lists)$")
private val LIST_TICK = re("^(?:remove|delete|take|cross|tick|check|strike)(?:\\s+off)?\\s+(?<item>.+?)\\s+(?:off\\s+|from\\s+|off of\\s+|on\\s+)${THE}${name(1)}list$")
private val LIST_CLEAR = re("^(?:clear|empty|delete|wipe|erase)\\s+${THE}${name(1)}list$")
private val BRIEF = re("^(?:good morning|morning|gm|morning brief|my brief|brief me|daily brief|my day|what'?s (?:on )?my day(?: look like)?|what does my day look like|what'?s happening today|plan for today|what'?s (?:the )?plan (?:for )?today)$")
private val WEATHER = re("^(?:weather|the weather|weather today|today'?s weather|what'?s the weather(?: like)?(?: today)?|how'?s the weather(?: today)?|what is the weather(?: like)?(?: today)?|weather forecast|forecast|will it rain(?: today)?|is it going to rain(?: today)?)$")
/**
 * The city must start with a letter and be 2 to 60 characters long. SET_CITY_USE is tried before
 * this pattern.
 */
private val SET_CITY = re("^(?:my (?:weather )?city is|set (?:my )?(?:weather )?city to|change (?:my )?(?:weather )?city to|(?:set )?(?:the )?weather city(?: is| to)?)\\s+(?<city>[\\p{L}][\\p{L}\\p{M}' .,-]{1,59})$")
private val SET_CITY_USE = re("^use\\s+(?<city>.+?)\\s+for (?:the )?weather$")
private val PHOTO = re("^(?:ask about (?:a |this |my )?(?:photo|picture|pic|image)|look at (?:this|a|my) (?:photo|picture|pic|image)|(?:take|send|attach|share) (?:a )?(?:photo|picture|pic)|what'?s in (?:this|my|a) (?:photo|picture|pic|image)|scan (?:this|a) (?:photo|picture|page|document)|read (?:this|a) (?:photo|picture|page|sign))$")
private val NOTIFICATIONS = re("^(?:(?:read|check|show)\\s+(?:me\\s+)?(?:my\\s+)?(?:new\\s+)?(?:notifications|messages|texts)(?:\\s+(?:out|aloud))?|(?:any|do i have any)\\s+(?:new\\s+)?(?:notifications|messages|texts)|what did i miss|read (?:out )?my (?:new )?(?:notifications|messages)(?: aloud| out)?)$")

/** Make a case-insensitive command pattern. */
private fun re(pattern: String) = Regex(pattern, OPTIONS)

/**
 * An optional name of up to four words followed by whitespace, captured as `name<n>`. Numbered so two of
 * these can share one pattern without their capture names colliding.
 */
private fun name(n: Int) = "(?:(?<name$n>[\\p{L}\\p{N}'&-]+(?:\\s+[\\p{L}\\p{N}'&-]+){0,3}?)\\s+)?"

/**
 * The first of the named groups that captured something non-blank, trimmed, else null. A name the pattern
 * doesn't define counts as not captured.
 */
private fun MatchResult.named(vararg names: String): String? = names.firstNotNullOfOrNull {
    // Looking up a group name that the regex lacks throws, so runCatching turns that into null and
    // the next name is tried.
    runCatching { groups[it] }.getOrNull()?.value?.trim()?.takeIf(String::isNotEmpty)
}

/** The list a list-command refers to — the named one, else "to-do" — or null if the name isn't usable. */
private fun MatchResult.listOf(): String? = usableListName(named("name1", "name2") ?: "to-do")

/** The command named by [core], checked in order of precedence, or null if none matches. */
fun moreCommand(core: String): LocalCommand? {
    // Control commands are tested first, so their phrasing outranks every pattern below.
    controlIn(core)?.let { return LocalCommand.Control(it) }
    if (SHOW_LISTS.matches(core)) return LocalCommand.ShowLists

    // A return null inside these blocks leaves moreCommand itself. An unusable list name or an
    // empty item list therefore ends the search instead of falling through to later patterns.
    LIST_ADD.matchEntire(core)?.let { m ->
        val list = m.listOf() ?: return null
        val items = splitItems(m.named("items").orEmpty())
        return if (items.isNotEmpty()) LocalCommand.ListAdd(list, items) else null
    }
    // This runs before LIST_READ, which also accepts "check". "check milk on list" matches both,
    // as a tick of "milk" and as a read of a list named "milk on", and the tick wins.
    LIST_TICK.matchEntire(core)?.let { m ->
        val list = m.listOf() ?: return null
        return m.named("item")?.let { LocalCommand.ListTick(list, it) }
    }
    LIST_CLEAR.matchEntire(core)?.let { m -> return m.listOf()?.let(LocalCommand::ListClear) }
    LIST_READ.matchEntire(core)?.let { m -> return m.listOf()?.let(LocalCommand::ListRead) }

    if (BRIEF.matches(core)) return LocalCommand.Brief
    if (WEATHER.matches(core)) return LocalCommand.Weather

    (SET_CITY_USE.matchEntire(core) ?: SET_CITY.matchEntire(core))?.let { m ->
        return m.named("city")?.trim(' ', '.', ',')?.takeIf { it.isNotEmpty() }?.let { LocalCommand.SetCity(it) }
    }

    if (PHOTO.matches(core)) return LocalCommand.AskPhoto
    if (NOTIFICATIONS.matches(core)) return LocalCommand.ReadNotifications
    // Null when no pattern matched the whole string.
    return null
}
