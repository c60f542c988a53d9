/*
 * Turns parsed list commands and heard-message results into the reply text for each command,
 * calling PhoneSide for every read and write. Each list handler treats a null or false answer from
 * the phone as a failure and returns a fixed sentence without going further. Read-outs stop at
 * MAX_READ entries and then say how many were left out. Adding and ticking return an Undo.
 * Clearing only asks the question and hands the targets back in toDelete, so it deletes nothing
 * itself.
 */
package com.miritec.pa.commands

import com.miritec.pa.heard.HeardMessages
import com.miritec.pa.lists.matchingItems

/** Most items or messages read out in one reply. */
private const val MAX_READ = 10

/** Items joined for speech. */
private fun quoted(items: List<String>): String = when (items.size) {
    // Three or more items get commas, with "and" before the last, so milk, eggs and bread read as
    // "milk, eggs and bread".
    1 -> items[0]
    2 -> "${items[0]} and ${items[1]}"
    else -> items.dropLast(1).joinToString(", ") + " and " + items.last()
}

suspend fun listAdd(command: LocalCommand.ListAdd, phone: PhoneSide): LocalReply {
    val ids = phone.addListItems(command.list, command.items)
        ?: return LocalReply("That couldn’t be added. Each item can be 200 characters at most.")
    // Only as many items as the phone returned ids for are named. The undo keeps the first id
    // apart from the rest.
    val what = quoted(command.items.take(ids.size))
    return LocalReply(
        "Added $what to your ${command.list} list.",
        undo = Undo(ItemKind.LIST_ITEM, ids.first(), ids.drop(1)),
    )
}

suspend fun listRead(list: String, phone: PhoneSide): LocalReply {
    val items = phone.listItems()
        ?: return LocalReply("Your lists couldn’t be read.")
    // Done items are skipped, so a list holding only ticked items reads as empty.
    val open = items.filter { it.list == list && !it.done }
    if (open.isEmpty()) return LocalReply("Your $list list is empty.")

    val shown = open.take(MAX_READ)
    val lines = shown.joinToString("\n") { "• ${it.text}" }
    // For example, 13 open items read out 10 and add "And 3 more on the Lists screen."
    val more = if (open.size > MAX_READ) "\nAnd ${open.size - MAX_READ} more on the Lists screen." else ""
    val count = if (open.size == 1) "1 thing" else "${open.size} things"
    return LocalReply("Your $list list has $count:\n$lines$more")
}

suspend fun listTick(command: LocalCommand.ListTick, phone: PhoneSide): LocalReply {
    val items = phone.listItems()
        ?: return LocalReply("Your lists couldn’t be read.")
    // Matching is limited to the named list, so the same text on another list is never ticked and
    // never makes the match ambiguous.
    val inList = items.filter { it.list == command.list }
    val hits = matchingItems(inList, command.item)

    if (hits.isEmpty()) {
        return LocalReply("“${command.item}” isn’t on your ${command.list} list.")
    }
    // With two or more matches, nothing is ticked and every match is read back so the user can say
    // one whole item.
    if (hits.size > 1) {
        return LocalReply(
            "More than one item matches: ${quoted(hits.map { it.text })}. Say the whole item.",
        )
    }
    if (!phone.tickListItems(listOf(hits[0].id))) {
        return LocalReply("That couldn’t be ticked off. Try on the Lists screen.")
    }
    // Unlike the undo from listAdd, this one is marked untick for the single ticked id.
    return LocalReply(
        "Ticked ${hits[0].text} off your ${command.list} list.",
        undo = Undo(ItemKind.LIST_ITEM, hits[0].id, untick = true),
    )
}

suspend fun listClear(list: String, phone: PhoneSide): LocalReply {
    val items = phone.listItems()
        ?: return LocalReply("Your lists couldn’t be read.")
    // Unlike listRead, done items are kept here, so the question covers every item on the list.
    val targets = items
        .filter { it.list == list }
        .map { FoundItem(ItemKind.LIST_ITEM, it.id, it.text) }
    if (targets.isEmpty()) return LocalReply("Your $list list is already empty.")

    val shown = targets.take(MAX_READ).joinToString("\n") { "• ${it.text}" }
    val more = if (targets.size > MAX_READ) "\nAnd ${targets.size - MAX_READ} more." else ""
    val question = if (targets.size == 1) "Delete the 1 item on your $list list?"
        else "Delete all ${targets.size} items on your $list list?"
    // Deletion waits on whatever handles toDelete after the user answers the question.
    return LocalReply(
        "$question It can’t be undone.\n$shown$more",
        toDelete = targets,
    )
}

/** Reply that reads heard messages aloud. */
fun heardText(heard: HeardMessages): LocalReply = when (heard) {
    HeardMessages.Off ->
        LocalReply(
            "Reading messages is off. Open Tools, then Messages, to switch it on " +
                "and pick the apps. They stay on this phone.",
            open = LocalScreen.MESSAGES,
        )
    HeardMessages.NotInThisVersion ->
        LocalReply(
            "This version of Hayz can’t read your messages. Google blocks apps " +
                "downloaded from a website from seeing notifications, so reading " +
                "messages aloud waits for the Play Store version.",
        )
    HeardMessages.Unreadable -> LocalReply("The messages couldn’t be read.")
    is HeardMessages.Found -> {
        // An empty Found result gets its own sentence rather than a count of zero.
        if (heard.messages.isEmpty()) {
            LocalReply("No new messages from the apps you picked.")
        } else {
            val shown = heard.messages.take(MAX_READ)
            val lines = shown.joinToString("\n") { m ->
                val who = m.sender?.let { "$it on ${m.app}" } ?: m.app
                "• $who: ${m.text}"
            }
            val more = if (heard.messages.size > MAX_READ) {
                "\nAnd ${heard.messages.size - MAX_READ} more."
            } else {
                ""
            }
            val count = if (heard.messages.size == 1) "1 new message"
                else "${heard.messages.size} new messages"
            LocalReply(
                "$count:\n$lines$more\n" +
                    "They’re cleared from Hayz now. To answer, say “text” or " +
                    "“WhatsApp” and the name.",
            )
        }
    }
}
