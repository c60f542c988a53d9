/*
 * The app shell. It keeps the saveable back stack, shows the screen on top of it with the view
 * model that feeds it, floats the bottom bar over the bar screens, and lays the listening screen
 * and the photo dialog over everything when they are wanted. It follows the chat's and the
 * connection's wishes to open a screen, refreshes a screen's view model when it opens and when the
 * app comes back, and derives the cat's mood from the connection, the chat and the voice.
 */
package com.miritec.pa.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.miritec.pa.R
import com.miritec.pa.actions.askFor
import com.miritec.pa.actions.firstToAsk
import com.miritec.pa.actions.phoneActionOf
import com.miritec.pa.chat.ChatMessage
import com.miritec.pa.chat.ChatViewModel
import com.miritec.pa.chat.LocalOffer
import com.miritec.pa.commands.LocalScreen
import com.miritec.pa.connection.ConnectionViewModel
import com.miritec.pa.heard.MessagesViewModel
import com.miritec.pa.lists.ListsViewModel
import com.miritec.pa.memory.MemoryViewModel
import com.miritec.pa.notes.NotesViewModel
import com.miritec.pa.photo.forgetCameraPhotos
import com.miritec.pa.photo.preparePhoto
import com.miritec.pa.photo.cameraTarget
import com.miritec.pa.reminders.RemindersViewModel
import com.miritec.pa.ui.cat.REST_AFTER_MS
import com.miritec.pa.ui.cat.catMood
import com.miritec.pa.ui.chat.CardActions
import com.miritec.pa.ui.chat.ChatScreen
import com.miritec.pa.ui.chat.OfferUi
import com.miritec.pa.ui.common.BottomBar
import com.miritec.pa.ui.common.sayBriefly
import com.miritec.pa.ui.heard.MessagesScreen
import com.miritec.pa.ui.history.HistoryScreen
import com.miritec.pa.ui.home.HomeScreen
import com.miritec.pa.ui.lists.ListsScreen
import com.miritec.pa.ui.memory.MemoryScreen
import com.miritec.pa.ui.navigation.BackStack
import com.miritec.pa.ui.navigation.Screen
import com.miritec.pa.ui.notes.NotesScreen
import com.miritec.pa.ui.photo.PhotoAsk
import com.miritec.pa.ui.photo.PhotoStep
import com.miritec.pa.ui.reminders.RemindersScreen
import com.miritec.pa.ui.settings.ConnectionActions
import com.miritec.pa.ui.settings.SettingsScreen
import com.miritec.pa.ui.setup.SetupScreen
import com.miritec.pa.ui.signin.SignInActions
import com.miritec.pa.ui.signin.SignInScreen
import com.miritec.pa.ui.tools.ToolsScreen
import com.miritec.pa.ui.voice.ListeningScreen
import com.miritec.pa.ui.voice.VoiceUi
import com.miritec.pa.voice.SpokenAnswer
import com.miritec.pa.voice.VoiceLanguage
import com.miritec.pa.voice.VoiceViewModel
import com.miritec.pa.wake.WakeGate
import com.miritec.pa.wake.handsFree
import com.miritec.pa.wake.setHandsFree

/** The screens the bottom bar floats over. */
private val BAR_SCREENS = setOf(Screen.HOME, Screen.HISTORY, Screen.TOOLS, Screen.SETTINGS)

/** The stack saved as its screens' names. */
private val StackSaver = listSaver<BackStack, String>({ it.save() }, { BackStack.restore(it) })

/**
 * Every view model is passed in by the caller. inView gates the wake-word listen and the cat's
 * rest timer. Each change of timesOpened refreshes the view model of the screen already open.
 */
@Composable
fun PaApp(
    link: ConnectionViewModel,
    chat: ChatViewModel,
    voice: VoiceViewModel,
    notes: NotesViewModel,
    reminders: RemindersViewModel,
    memory: MemoryViewModel,
    lists: ListsViewModel,
    messages: MessagesViewModel,
    inView: Boolean,
    animationsOn: Boolean,
    timesOpened: Int,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // StackSaver stores the stack as screen names, so it survives configuration changes and
    // process recreation.
    var stack by rememberSaveable(stateSaver = StackSaver) { mutableStateOf(BackStack()) }
    // open and back return a new BackStack. Reassigning stack is what recomposes the screen and
    // restarts the effects keyed on stack.current.
    val open = { screen: Screen -> stack = stack.open(screen) }
    val back = { stack = stack.back() }
    // Back is taken here only while the stack can go back; at the root it is left to the activity.
    BackHandler(enabled = stack.canGoBack, onBack = back)

    val info = link.info
    // English is used until connection info with a voice language has arrived.
    val language = info?.voiceLanguage ?: VoiceLanguage.ENGLISH
    // One saveable draft is shared by Home and Chat, so text typed on one shows on the other. send
    // clears it only when the chat takes the line.
    var draft by rememberSaveable { mutableStateOf("") }

    // Speaks the reply; after a spoken turn, a card that asks is put as a question instead.
    fun reply(message: ChatMessage, spoken: Boolean) {
        val now = System.currentTimeMillis()
        // A card is looked for only after a spoken turn; a typed turn keeps index null and the
        // reply text is answered.
        val index = if (spoken) firstToAsk(message.suggestions, now) else null
        val action = index?.let { phoneActionOf(message.suggestions[it], now) }
        // Both must be present. A suggestion that firstToAsk picks but phoneActionOf cannot turn
        // into an action falls back to answering with the text. readAloud counts as off while info
        // is null.
        if (index != null && action != null) {
            voice.confirm(askFor(action, chat.lookupFor(message.id, index)), message.suggestions[index], message.id, index, language) {
                // Only a spoken YES accepts the suggestion; any other answer declines it.
                chat.answerSuggestion(it.messageId, it.index, it.answer == SpokenAnswer.YES)
            }
        } else {
            voice.answer(message.text, language, info?.readAloud == true)
        }
    }

    // Sends a line to the chat and shows the chat.
    fun send(text: String, spoken: Boolean = false) {
        // chat.send returns false when it does not take the line. The draft and the screen then
        // stay as they are, so nothing typed is lost.
        if (chat.send(text) { reply(it, spoken) }) {
            draft = ""
            open(Screen.CHAT)
        }
    }

    // The microphone: asked for first when not allowed yet; then what waited for it runs.
    var afterMic by remember { mutableStateOf<(() -> Unit)?>(null) }
    // On a grant the waiting action runs; a refusal is reported to voice. afterMic is cleared in
    // both cases, so an old action cannot run on a later grant.
    val micAsk = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) afterMic?.invoke() else voice.refused()
        afterMic = null
    }
    fun withMic(then: () -> Unit) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            then()
        } else {
            // Only one action waits at a time; a second request before the answer replaces the
            // first.
            afterMic = then
            micAsk.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    // Whether the current listen shows the full listening screen (the orb and the wake word).
    var talking by remember { mutableStateOf(false) }
    fun listen(full: Boolean) {
        // Set before the permission check. ListeningScreen also needs voice.state.listening, so a
        // refused request shows nothing.
        talking = full
        // The draft getter and setter let recognition fill the text field as it hears. The final
        // words are sent as a spoken turn, which lets reply ask a card's question aloud.
        withMic { voice.listen(language, { draft }, { draft = it }) { send(it, spoken = true) } }
    }
    // The mic button cancels a listen already running; otherwise it starts a listen without the
    // full listening screen.
    val voiceUi = VoiceUi(
        state = voice.state,
        language = language,
        onMic = { if (voice.state.listening) voice.cancel() else listen(full = false) },
        onStopSpeaking = voice::stopSpeaking,
        onLanguage = link::setVoiceLanguage,
        onPhoneSettings = voice::openPhoneSettings,
    )
    // Restarts whenever the wake gate's wish or visibility changes. A wish that comes while the
    // app is out of view waits until inView turns true, and listenOpened is called before
    // listening starts.
    LaunchedEffect(WakeGate.listenWanted, inView) {
        if (WakeGate.listenWanted && inView) {
            WakeGate.listenOpened()
            listen(full = true)
        }
    }

    // The photo dialog: its step (null while closed), the question and the camera's file.
    var photoStep by remember { mutableStateOf<PhotoStep?>(null) }
    var question by remember { mutableStateOf("") }
    // rememberSaveable keeps the file's uri across activity recreation while the camera app is in
    // front, so the TakePicture result can still find it.
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    val needsAi = sayBriefly(R.string.photo_needs_ai)
    val defaultQuestion = stringResource(R.string.photo_default_question)
    fun openPhoto() {
        // The check is true only when info is known and AI is off; with no info yet, the dialog
        // opens.
        if (info?.aiOn == false) needsAi() else photoStep = PhotoStep.Choose
    }
    fun prepare(uri: Uri?) {
        // A null uri, as from a cancelled picker, leaves the dialog as it is.
        if (uri == null) return
        photoStep = PhotoStep.Reading
        // Reading shows while preparePhoto runs. A null result becomes Unreadable, so the dialog
        // never stays stuck on Reading.
        scope.launch { photoStep = preparePhoto(context, uri)?.let { PhotoStep.Ready(it) } ?: PhotoStep.Unreadable }
    }
    fun closePhoto() {
        photoStep = null
        question = ""
        // Closing also forgets the camera's photo files, whether or not one was sent.
        forgetCameraPhotos(context)
    }
    // Only a picture actually taken is prepared. cameraUri was set in onTake just before the
    // camera launched.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) prepare(cameraUri)
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { prepare(it) }

    // Permissions and system settings the screens ask for.
    var contactsFor by remember { mutableStateOf<Pair<Long, Int>?>(null) }
    // contactsFor records which card asked. On a grant that card's lookup runs via chat.find; a
    // refusal only clears the record.
    val contactsAsk = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        contactsFor?.let { (id, index) -> if (granted) chat.find(id, index) }
        contactsFor = null
    }
    val notificationsAsk = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // Whatever the answer, reminders re-checks its permissions.
        reminders.checkPermissions()
    }
    // Shows off until the hands-free setting's first value arrives.
    val handsFreeOn by remember { handsFree(context) }.collectAsState(false)

    // The cat lies down once no press came for REST_AFTER_MS while the app is in view.
    var presses by remember { mutableIntStateOf(0) }
    var resting by remember { mutableStateOf(false) }
    // Every press changes presses and restarts this effect, so resting resets to false and the
    // wait starts over. Out of view the wait is skipped, so the cat only lies down while the app
    // is seen.
    LaunchedEffect(presses, inView) {
        resting = false
        if (inView) {
            delay(REST_AFTER_MS)
            resting = true
        }
    }
    // Thinking means the chat is waiting for a reply; aiOff is true only when info says AI is off.
    val mood = catMood(
        connection = link.health,
        resting = resting,
        thinking = chat.state.waitingFor != null,
        failure = chat.state.latestFailure,
        aiOff = info?.aiOn == false,
        listening = voice.state.listening,
        speaking = voice.state.speaking,
    )
    val catMoves = animationsOn

    // Wishes to open a screen, and the refresh of the screen that opens.
    LaunchedEffect(chat.wanted) {
        val wanted = chat.wanted ?: return@LaunchedEffect
        // Any wish other than PHOTO is turned into a Screen by name, so valueOf throws if no
        // Screen has that name.
        if (wanted == LocalScreen.PHOTO) openPhoto() else open(Screen.valueOf(wanted.name))
        chat.screenOpened()
    }
    LaunchedEffect(link.setupWanted) {
        if (link.setupWanted) {
            open(Screen.SETUP)
            link.setupOpened()
        }
    }
    // Also keyed on timesOpened, so coming back to the app refreshes the screen already open.
    // Opening History first clears its old problem.
    LaunchedEffect(stack.current, timesOpened) {
        when (stack.current) {
            Screen.HISTORY -> { chat.clearHistoryProblem(); chat.refreshHistory() }
            Screen.NOTES -> notes.refresh()
            Screen.REMINDERS -> reminders.refresh()
            Screen.MEMORY -> memory.refresh()
            Screen.LISTS -> lists.refresh()
            Screen.MESSAGES -> messages.refresh()
            else -> {}
        }
    }
    // Keyed only on the screen, so setup and sign-in start when their screen opens, not each time
    // the app comes back.
    LaunchedEffect(stack.current) {
        if (stack.current == Screen.SETUP) link.startSetup()
        if (stack.current == Screen.SIGN_IN) link.startSignIn()
    }

    // Each card gets actions bound to its message id and suggestion index. allowContacts stores
    // the pair before launching, so the permission callback knows which card to retry.
    val cardActions: @Composable (Long, Int) -> CardActions = { id, index ->
        CardActions(
            lookup = chat.lookupFor(id, index),
            busy = chat.isBusy(id, index),
            find = { chat.find(id, index) },
            allowContacts = {
                contactsFor = id to index
                contactsAsk.launch(Manifest.permission.READ_CONTACTS)
            },
            choose = { chat.choose(id, index, it) },
            yes = { chat.answerSuggestion(id, index, true) },
            no = { chat.answerSuggestion(id, index, false) },
        )
    }
    // The chat's offer maps to undo, or to delete-or-keep, for the message it names; no offer
    // gives null.
    val offer = when (val made = chat.offer) {
        is LocalOffer.CanUndo -> OfferUi(made.messageId, undo = chat::undo)
        is LocalOffer.CanDelete ->
            OfferUi(made.messageId, delete = { chat.answerDelete(true) }, keep = { chat.answerDelete(false) })
        null -> null
    }
    val barSpace = PaAppSlots.bottomBarSpaceContent

    // pointerInput(Unit) installs one handler for the life of this Box. Each press it reports
    // increments presses, which keeps the cat awake.
    Box(Modifier.fillMaxSize().pointerInput(Unit) { awaitPointerEventScope { awaitPressEvents { presses++ } } }) {
        when (stack.current) {
            Screen.HOME -> HomeScreen(
                setUp = info?.setUp == true,
                status = link.status,
                mood = mood,
                catMoves = catMoves,
                draft = draft,
                onDraftChange = { draft = it },
                onSend = { send(draft) },
                canSend = chat.state.waitingFor == null,
                voice = voiceUi,
                onSetUp = { open(Screen.SETUP) },
                onWords = { send(it) },
                onNotes = { open(Screen.NOTES) },
                bottomBar = barSpace,
            )
            Screen.CHAT -> ChatScreen(
                chat = chat.state,
                setUp = info?.setUp == true,
                aiOn = info?.aiOn != false,
                mood = mood,
                catMoves = catMoves,
                draft = draft,
                onDraftChange = { draft = it },
                onSend = { send(draft) },
                onRetry = chat::retry,
                onNewChat = chat::newChat,
                onSetUp = { open(Screen.SETUP) },
                onSettings = { open(Screen.SETTINGS) },
                onBack = back,
                voice = voiceUi,
                liveSince = chat.liveSince,
                cardActions = cardActions,
                status = link.status,
                onHistory = { open(Screen.HISTORY) },
                offer = offer,
            )
            Screen.HISTORY -> HistoryScreen(
                chats = chat.history,
                currentId = chat.state.conversationId,
                waiting = chat.state.waitingFor != null,
                problem = chat.historyProblem,
                mood = mood,
                catMoves = catMoves,
                onOpen = { id -> chat.open(id) { open(Screen.CHAT) } },
                onDelete = chat::delete,
                onDeleteAll = chat::deleteAll,
                onBack = back,
                bottomBar = barSpace,
            )
            // Arguments are passed by position, so their order must follow NotesScreen's
            // parameters.
            Screen.NOTES -> NotesScreen(notes.state, mood, catMoves, notes::save, notes::delete, notes::deleteAll, back)
            Screen.TOOLS -> ToolsScreen(
                onWords = { send(it) },
                onNotes = { open(Screen.NOTES) },
                onReminders = { open(Screen.REMINDERS) },
                onMemory = { open(Screen.MEMORY) },
                onLists = { open(Screen.LISTS) },
                onPhoto = ::openPhoto,
                onMessages = { open(Screen.MESSAGES) },
                onBack = back,
                bottomBar = barSpace,
            )
            // In onDeleteAll, Kotlin's infix and evaluates both sides. Every erase in a group runs
            // even after one returns false, and the group reports true only if all return true.
            Screen.SETTINGS -> SettingsScreen(
                info = info,
                status = link.status,
                notice = link.notice,
                deleted = link.deleted,
                addressRejected = link.addressRejected,
                working = link.working,
                handsFree = handsFreeOn,
                connection = ConnectionActions(
                    check = link::checkAgain,
                    setUp = { open(Screen.SETUP) },
                    disconnect = link::disconnect,
                    saveAddress = link::changeAddress,
                    addressEdited = link::addressEdited,
                ),
                onAi = link::setAi,
                onAcceptAiNotice = link::acceptAiNotice,
                onReadAloud = link::setReadAloud,
                onHandsFree = { on ->
                    if (on) withMic { scope.launch { setHandsFree(context, true) } }
                    else scope.launch { setHandsFree(context, false) }
                },
                onSignIn = { open(Screen.SIGN_IN) },
                onDeleteAll = {
                    link.deleteEverything(
                        deleteChats = {
                            forgetCameraPhotos(context)
                            chat.eraseChats() and chat.eraseExtras() and messages.erase()
                        },
                        deleteNotes = notes::eraseNotes,
                        deleteReminders = reminders::eraseReminders,
                        deleteMemories = { memory.eraseMemories() and lists.eraseLists() },
                        onComplete = {},
                    )
                },
                onClearNotice = link::clearNotice,
                bottomBar = barSpace,
            )
            Screen.SETUP -> SetupScreen(
                progress = link.setupProgress,
                setUp = info?.setUp == true,
                notice = link.notice,
                catMoves = catMoves,
                onConnect = link::setUp,
                onClose = back,
            )
            // The Google sign-in needs the current activity; with none, the tap does nothing.
            Screen.SIGN_IN -> SignInScreen(
                state = link.signIn,
                available = true,
                actions = SignInActions(
                    google = { activity?.let(link::signInWithGoogle) },
                    email = link::signInWithEmail,
                    create = link::createAccount,
                    reset = link::resetPassword,
                    checkVerified = link::checkVerified,
                    sendAgain = link::sendVerificationAgain,
                    usePairingCode = { open(Screen.SETUP) },
                ),
                onClose = back,
            )
            // onAllowOnTime opens the system page for exact alarms, aimed at this app's package.
            Screen.REMINDERS -> RemindersScreen(
                state = reminders.state,
                canNotify = reminders.canNotify,
                onTime = reminders.onTime,
                mood = mood,
                catMoves = catMoves,
                onAllowNotifications = { notificationsAsk.launch(Manifest.permission.POST_NOTIFICATIONS) },
                onAllowOnTime = {
                    context.startActivity(
                        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", context.packageName, null)),
                    )
                },
                onDelete = reminders::delete,
                onDeletePast = reminders::deletePast,
                onBack = back,
            )
            // Arguments are passed by position, so their order must follow MemoryScreen's
            // parameters.
            Screen.MEMORY -> MemoryScreen(memory.state, mood, catMoves, memory::save, memory::delete, memory::deleteAll, back)
            Screen.LISTS -> ListsScreen(
                state = lists.state,
                mood = mood,
                catMoves = catMoves,
                onAdd = lists::add,
                onSetDone = lists::setDone,
                onDelete = lists::delete,
                onClearDone = lists::clearDone,
                onDeleteList = lists::deleteList,
                onBack = back,
            )
            // onAllowAccess opens the system notification-listener settings, where the user can
            // give HeardListener the access that HeardSettings.accessAllowed checks.
            Screen.MESSAGES -> MessagesScreen(
                on = messages.on,
                accessAllowed = messages.accessAllowed,
                apps = messages.apps,
                picked = messages.picked,
                waiting = messages.waiting,
                onSwitch = messages::switch,
                onAllowAccess = { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) },
                onPick = messages::pick,
                onClear = messages::clear,
                onBack = back,
            )
        }
        // Drawn after the screen so it floats over it. A tab replaces the whole stack with Home
        // plus that tab.
        if (stack.current in BAR_SCREENS) {
            BottomBar(
                current = stack.current,
                // A tab starts from Home, so Back from any tab returns there.
                onOpen = { stack = BackStack().open(it) },
                onOrb = { listen(full = true) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .safeDrawingPadding()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // Drawn over the screen and the bar, and shown only during a full listen that is actually
        // running.
        if (talking && voice.state.listening) ListeningScreen(voiceUi)
        // Drawn last so the photo dialog sits above everything, including the listening screen.
        photoStep?.let { step ->
            PhotoAsk(
                step = step,
                question = question,
                onQuestionChange = { question = it },
                onTake = {
                    val (_, uri) = cameraTarget(context)
                    cameraUri = uri
                    camera.launch(uri)
                },
                onChoose = { picker.launch("image/*") },
                onAsk = {
                    val jpeg = (step as? PhotoStep.Ready)?.jpeg
                    if (jpeg != null && chat.sendPhoto(question.ifBlank { defaultQuestion }, jpeg) { reply(it, false) }) {
                        // Reached only when the photo is Ready and sendPhoto accepted it. A blank
                        // question was replaced by the default one.
                        closePhoto()
                        open(Screen.CHAT)
                    }
                },
                onCancel = ::closePhoto,
            )
        }
    }
}
