/*
 * Turns the chat screen's actions into work for a ChatSession, phone-side commands and contact
 * lookups, and exposes the results as Compose state. Typed text first goes through route. If the
 * phone takes it, the command runs locally; otherwise the session builds the next state and start
 * delivers it. The session reports each new conversation through onChange, which replaces state.
 * The offer and pending values are cleared together whenever a new message goes out or the shown
 * conversation changes. Card lookups and busy flags are keyed by CardPlace, which is built from a
 * message's creation time, its id and the card index.
 */
package com.miritec.pa.chat

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.miritec.pa.actions.ActionRunner
import com.miritec.pa.actions.runsAtOnce
import com.miritec.pa.brief.PhoneWeather
import com.miritec.pa.commands.LocalScreen
import com.miritec.pa.commands.Pending
import com.miritec.pa.commands.route
import com.miritec.pa.connection.ConnectionRepository
import com.miritec.pa.connection.DataStoreConnectionStore
import com.miritec.pa.connection.KeystoreBox
import com.miritec.pa.connection.ServerClient
import com.miritec.pa.contacts.Contact
import com.miritec.pa.contacts.Lookup
import com.miritec.pa.contacts.PhoneContacts
import com.miritec.pa.control.PhoneSettings
import com.miritec.pa.heard.HeardSettings
import com.miritec.pa.lists.phoneLists
import com.miritec.pa.memory.phoneMemories
import com.miritec.pa.notes.NoteDatabase
import com.miritec.pa.notes.Notes
import com.miritec.pa.notes.RoomNoteStore
import com.miritec.pa.reminders.phoneReminders
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.launch

/** Marks a question sent with a photo; the question follows after a space. */
const val PHOTO_PREFIX = "Photo:"

/**
 * Backs the chat screen: the conversation, its history, the phone's own
 * commands and the contact lookups of the cards.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One repository feeds the sender's credentials, keyRejected and aiOn functions and the weather loader.
     */
    private val connection = ConnectionRepository(
        DataStoreConnectionStore(application), KeystoreBox(), ServerClient(),
    )
    /**
     * now stamps each message with the current time, cut to whole seconds, in ISO offset form;
     * newId gives a fresh random UUID string on every call.
     */
    private val sender = ChatSender(
        api = ChatClient(),
        credentials = CredentialsSource(connection),
        keyRejected = KeyRejector(connection),
        now = { OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) },
        newId = { UUID.randomUUID().toString() },
        aiOn = AiOnCheck(connection),
    )

    /**
     * onChange is the only writer of state, because the state setter is private.
     */
    internal val session = ChatSession(
        store = RoomChatStore(ChatDatabase.of(application).chats()),
        deliver = ChatSend(sender),
        clock = SessionClock,
        onChange = { state = it; if (it.messages.isEmpty()) liveSince = 1 },
    )

    /**
     * Note state changes are ignored here; these notes exist only to be handed to the runner.
     */
    internal val notes = Notes(
        store = RoomNoteStore(NoteDatabase.of(application).notes()),
        clock = NotesClock,
        onChange = { },
    )

    internal val reminders = phoneReminders(application)
    internal val memories = phoneMemories(application)
    internal val lists = phoneLists(application)
    internal val settings = PhoneSettings(application)
    internal val heard = HeardSettings(application)
    val weather = PhoneWeather(application, connection::weatherAiOn)
    private val contacts = PhoneContacts(application)

    /**
     * The reminders callback reports success as a non-null result from add, and bumps
     * remindersMade only in that case.
     */
    internal val runner = ActionRunner(
        context = application,
        saveNote = NotesAdder(notes),
        saveReminder = { text, at ->
            val added = reminders.add(text, at)
            if (added != null) remindersMade++
            added != null
        },
    )
    internal val phone = ChatViewModelPhone(this)
    /**
     * Passed to route as context for the next typed command, and reset to null before every send,
     * photo, new chat or forgotten offer.
     */
    internal var pending: Pending? = null

    /** The phone's own offer, holding what a tap confirms. */
    var offer: LocalOffer? by mutableStateOf(null)
        /**
         * The setter is internal, so module functions that are handed this view model can write
         * it.
         */
        internal set

    /** A screen the last tool asked to be opened, or null once it was. */
    var wanted: LocalScreen? by mutableStateOf(null)
        internal set

    /** How many reminders the phone added. */
    var remindersMade by mutableIntStateOf(0)
        internal set

    /** Which contact cards are busy, by card. */
    internal val busy = mutableStateMapOf<CardPlace, Boolean>()

    /** The conversation on screen. */
    var state: ChatState by mutableStateOf(ChatState())
        private set

    /** How many sends have failed. */
    var failures by mutableIntStateOf(0)
        private set

    /**
     * Only asks route, so it runs nothing, and unlike handleOnPhone it does not consult
     * session.canTakeLocal.
     */
    fun handledOnPhone(typed: String): Boolean =
        route(typed, ZonedDateTime.now(), pending) != null

    /**
     * Runs [typed] on the phone when it is a command the phone takes itself,
     * and says whether it was.
     */
    private fun handleOnPhone(typed: String, onReply: (ChatMessage) -> Unit): Boolean {
        // A single timestamp is shared by route and runOnPhone, so both read the command against
        // the same moment.
        val now = ZonedDateTime.now()
        val command = route(typed, now, pending) ?: return false
        // When the session refuses a local command, pending and offer stay as they were, and send
        // falls through to the server path.
        if (!session.canTakeLocal(typed)) return false
        pending = null
        offer = null
        // The launch returns at once, so true means the command was taken, not that it has
        // finished.
        viewModelScope.launch { handleOnPhone(command, now, typed, onReply) }
        return true
    }

    /**
     * Id of the first message this run can add to the shown chat. Cards on older messages were
     * shown before and are no longer live; an empty chat starts again from id 1.
     */
    var liveSince by mutableLongStateOf(Long.MAX_VALUE)
        private set

    /** Makes only the messages added from now on live. */
    private fun markLive() {
        liveSince = (state.messages.maxOfOrNull { it.id } ?: 0) + 1
    }

    init {
        // Loading starts with construction; the loaded conversation reaches state through onChange.
        viewModelScope.launch { session.load(); markLive() }
    }

    /** Whether the chat is on screen. */
    var inView = false

    /**
     * Local commands win over sending. Pending is cleared even when session.send returns null and
     * false is returned.
     */
    fun send(typed: String, onReply: (ChatMessage) -> Unit = {}): Boolean {
        if (handleOnPhone(typed, onReply)) return true
        pending = null
        val next = session.send(typed) ?: return false
        offer = null
        return start(next, onReply)
    }

    /** One picture and its question, sent as one question. */
    fun sendPhoto(question: String, jpeg: ByteArray, onReply: (ChatMessage) -> Unit = {}): Boolean {
        pending = null
        // The question is trimmed and prefixed, so "  what is this " is sent as "Photo: what is
        // this" together with the JPEG bytes.
        val next = session.send("$PHOTO_PREFIX ${question.trim()}", jpeg) ?: return false
        offer = null
        return start(next, onReply)
    }

    /**
     * A null from session.retry makes start return false, which is ignored here; no reply callback
     * is passed.
     */
    fun retry(id: Long) {
        start(session.retry(id))
    }

    fun newChat() {
        // The offer survives when the session reports that no new chat was started.
        if (session.newChat()) {
            pending = null
            offer = null
        }
    }

    fun clearHistoryProblem() {
        historyProblem = null
    }

    /** The saved conversations, or null before the first read. */
    var history: List<ChatSummary>? by mutableStateOf(null)
        private set

    /** What went wrong with the history, if anything. */
    var historyProblem: HistoryProblem? by mutableStateOf(null)
        private set

    fun refreshHistory() {
        viewModelScope.launch { readHistory() }
    }

    fun open(id: Long, onOpened: () -> Unit) {
        viewModelScope.launch {
            // The shown id is captured before open, because open can change state; the offer is
            // kept only when the same conversation is reopened.
            val showing = state.conversationId
            if (session.open(id)) {
                if (id != showing) { forgetOffer(); markLive() }
                historyProblem = null
                onOpened()
            } else {
                // After a failed open, the list is read again so it shows what is actually stored.
                historyProblem = HistoryProblem.NOT_OPENED
                readHistory()
            }
        }
    }

    fun delete(id: Long) {
        viewModelScope.launch { afterDeleting(session.delete(id)) }
    }

    fun deleteAll() {
        viewModelScope.launch { afterDeleting(session.deleteAll()) }
    }

    /** Forgets the fetched weather and the heard settings. */
    fun eraseExtras(): Boolean {
        // Always reports true, since neither call returns a result.
        weather.forget()
        heard.forget()
        return true
    }

    /** Takes the conversations off the phone, and says whether they are off. */
    suspend fun eraseChats(): Boolean {
        // The offer is dropped and the list reread even when the deletion failed.
        val ok = session.deleteAll()
        forgetOffer()
        readHistory()
        return ok
    }

    /**
     * Drops the offer when its message is gone, records whether the removal
     * worked and reads the list again.
     */
    private suspend fun afterDeleting(ok: Boolean) {
        // With no offer, offer?.messageId is null and no Long id equals it, so forgetOffer runs
        // and clears pending too.
        if (state.messages.none { it.id == offer?.messageId }) forgetOffer()
        historyProblem = if (ok) null else HistoryProblem.NOT_DELETED
        readHistory()
    }

    private fun forgetOffer() {
        offer = null
        pending = null
    }

    private suspend fun readHistory() {
        val read = session.history()
        // A null read keeps the previous list. A successful read clears only UNREADABLE, so
        // NOT_OPENED and NOT_DELETED stay until cleared.
        if (read == null) {
            historyProblem = HistoryProblem.UNREADABLE
        } else {
            history = read
            if (historyProblem == HistoryProblem.UNREADABLE) historyProblem = null
        }
    }

    /** What each card got back from a contact lookup. */
    internal val lookups = mutableStateMapOf<CardPlace, Lookup>()

    /** What a card got back for this name, if a lookup was run. */
    fun lookupFor(messageId: Long, index: Int): Lookup? = lookups[place(messageId, index)]

    /** Whether this card is doing something. */
    fun isBusy(messageId: Long, index: Int): Boolean = busy[place(messageId, index)] == true

    /** Looks up the contact named in the card's suggestion and keeps the answer beside the card. */
    suspend fun lookUp(messageId: Long, index: Int): Lookup? {
        val here = place(messageId, index)
        // Returns null without touching lookups when the card is missing or its arguments hold no
        // "name".
        val name = state.suggestion(messageId, index)?.args?.get("name") ?: return null
        val found = contacts.find(name)
        // Replaces any earlier lookup or chosen contact for this card.
        lookups[here] = found
        return found
    }

    /** Runs [lookUp] in the background. */
    fun find(messageId: Long, index: Int) {
        // The result is dropped; the screen reads it through lookupFor.
        viewModelScope.launch { lookUp(messageId, index) }
    }

    /** Keeps the chosen contact as the card's lookup. */
    fun choose(messageId: Long, index: Int, contact: Contact) {
        // A chosen contact becomes a Found with that one contact, replacing a list of several
        // matches.
        lookups[place(messageId, index)] = Lookup.Found(listOf(contact))
    }

    /** Accepts or declines one suggestion card. */
    fun answerSuggestion(messageId: Long, index: Int, yes: Boolean) {
        // The card key is fixed at tap time, before the session call suspends.
        val here = place(messageId, index)
        viewModelScope.launch {
            // The session supplies the suggestion; the answerSuggestion extension combines it
            // with yes and this card's place.
            session.answerSuggestion(messageId, index) { suggestion ->
                answerSuggestion(yes, here, suggestion)
            }
        }
    }

    /** Declines every suggestion on the message. */
    fun dismissRest(messageId: Long) {
        // An unknown message gives a count of 0, so nothing is declined; each index starts its own
        // coroutine.
        val count = state.messages.firstOrNull { it.id == messageId }?.suggestions?.size ?: 0
        for (index in 0 until count) answerSuggestion(messageId, index, yes = false)
    }

    /**
     * Accepts the first suggestion of the last reply that runs at once,
     * while the chat is in view.
     */
    private fun openAtOnce() {
        // Only the newest message is checked. indexOfFirst gives -1 when no suggestion's tool runs
        // at once.
        val reply = state.messages.lastOrNull() ?: return
        val index = reply.suggestions.indexOfFirst { spec -> runsAtOnce(spec.tool) }
        if (!inView || index < 0) return
        answerSuggestion(reply.id, index, yes = true)
    }

    /** Undoes the phone's own last move, under whatever it offered to undo. */
    fun undo() {
        // Only a CanUndo offer can be undone. The offer is cleared before the launch, so a second
        // tap finds nothing to undo.
        val undo = (offer as? LocalOffer.CanUndo)?.undo ?: return
        offer = null
        viewModelScope.launch { runUndo(undo) }
    }

    /** Answers the open offer to delete. */
    fun answerDelete(yes: Boolean) {
        // The offer is cleared before the launch, so the delete is answered only once.
        val items = (offer as? LocalOffer.CanDelete)?.items ?: return
        offer = null
        viewModelScope.launch { answerDelete(yes, items) }
    }

    /** Clears the screen-change hint once the screen is open. */
    fun screenOpened() {
        wanted = null
    }

    private fun place(messageId: Long, index: Int): CardPlace {
        // If the message is no longer in state, createdAt falls back to 0. For example, card 2 of
        // message 7 created at 1000 becomes CardPlace(1000, 7, 2).
        val created = state.messages.firstOrNull { it.id == messageId }?.createdAt ?: 0L
        return CardPlace(created, messageId, index)
    }

    // -- Sending -------------------------------------------------------------

    /**
     * Delivers [next], hands the reply to [onReply] and opens whatever must
     * run at once, or counts a failure.
     */
    private fun start(next: ChatState?, onReply: (ChatMessage) -> Unit = {}): Boolean {
        // Returns true as soon as delivery is launched; a failed delivery is counted later, inside
        // the coroutine.
        next ?: return false
        viewModelScope.launch {
            // A null result changes nothing. A Reply hands onReply whatever message is last in
            // state once deliver returns, then checks for a suggestion that runs at once.
            when (val result = session.deliver(next)) {
                is ChatResult.Reply -> {
                    state.messages.lastOrNull()?.let(onReply)
                    openAtOnce()
                }
                is ChatResult.Failed -> failures++
                null -> {}
            }
        }
        return true
    }
}
