package com.miritec.pa.start

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.os.Process
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.miritec.pa.Contacts
import com.miritec.pa.MainActivity
import com.miritec.pa.heard.HeardListener
import com.miritec.pa.heard.HeardSettings
import com.miritec.pa.recognized
import com.miritec.pa.voice.VoiceLanguage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.firebase.StandInMail

/**
 * The phone's part of the start, through Robolectric: what it holds (Ali in the address book,
 * Camera and YouTube, a battery at 80% and charging, speech recognition, read-aloud voices, a
 * microphone), and how it answers the app: permission dialogs, settings pages, the services the app
 * starts, the recognizer, the camera and gallery, alarms, a restart, other apps' messages. After
 * each step [report] prints what the app asked for, opened, started or posted.
 */
class StartPhone(private val scenario: () -> ActivityScenario<MainActivity>) {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val looks = shadowOf(app.getSystemService(UiModeManager::class.java))
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private val seen = mutableSetOf<Any>()
    /** The permission dialog the app opened, until it is answered. */
    private var asked: Intent? = null
    private var settingsPage: String? = null

    /** The microphone's sound still to be heard; quiet once it has run out, at the pace of speech. */
    @Volatile private var sound = ShortArray(0)
    private var heard = 0

    init {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        for ((label, pkg) in listOf("Camera" to "com.android.camera2", "YouTube" to "com.google.android.youtube")) {
            val packages = shadowOf(app.packageManager)
            packages.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
            val main = ComponentName(pkg, "$pkg.Main")
            packages.addActivityIfNotPresent(main).nonLocalizedLabel = label
            packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        shadowOf(app.getSystemService(BatteryManager::class.java)).apply {
            setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
            setIsCharging(true)
        }
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        for (tag in VoiceLanguage.entries.map { it.tag }.distinct()) {
            ShadowTextToSpeech.addVoice(Voice("$tag-local", Locale.forLanguageTag(tag), Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        }
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInShorts / 16L)
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = sound.getOrElse(heard++) { 0 }
                return sizeInShorts
            }
        })
    }

    /** Grants or refuses the last permission asked for, or, after a settings page, what it allows. */
    fun answer(allow: Boolean) {
        val request = asked
        if (request == null) {
            check(allow) { "nothing was asked" }
            when (settingsPage) {
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS ->
                    notifications.setNotificationListenerAccessGranted(ComponentName(app, HeardListener::class.java), true)
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM -> ShadowAlarmManager.setCanScheduleExactAlarms(true)
                else -> error("no settings page to allow in")
            }
            println("  allowed in the settings page: $settingsPage")
            settingsPage = null
            // The person comes back from the settings page to the app.
            moveTo(Lifecycle.State.CREATED)
            moveTo(Lifecycle.State.RESUMED)
            return
        }
        asked = null
        val permissions = request.getStringArrayExtra(NAMES).orEmpty()
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val results = Intent().putExtra(NAMES, permissions).putExtra(RESULTS, IntArray(permissions.size) { result })
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, results)
        println("  ${if (allow) "allowed" else "denied"}: ${permissions.joinToString()}")
    }

    /** Sends the app to the background (CREATED) or brings it back (RESUMED). */
    fun moveTo(state: Lifecycle.State) {
        scenario().moveToState(state)
    }

    private fun activity(): Activity {
        var activity: Activity? = null
        scenario().onActivity { activity = it }
        return activity!!
    }

    /** Hands [words] to the listening recognizer as what it heard. */
    fun say(words: String) {
        val ears = ShadowSpeechRecognizer.getLatestSpeechRecognizer() ?: error("nothing is listening")
        shadowOf(ears).triggerOnResults(recognized(words))
    }

    /** Opens the link of the last mail the sign-in stand-in sent. */
    fun openMail() {
        val mail = StandInMail.sent.lastOrNull() ?: error("no mail")
        println("  mail to ${mail.to}: ${mail.kind}")
        if (mail.kind == StandInMail.VERIFY_EMAIL) FirebaseAuth.getInstance().applyActionCode(mail.code)
    }

    /** Fires the earliest alarm the app has set, as the clock does when its time comes. */
    fun fireAlarm() {
        val next = alarms.peekNextScheduledAlarm() ?: error("no alarm set")
        println("  alarm for ${java.time.Instant.ofEpochMilli(next.triggerAtTime)}")
        alarms.fireAlarm(next)
    }

    /** A phone's restart, for the app: its alarms and services are gone, then BOOT_COMPLETED comes. */
    fun restart() {
        val manager = app.getSystemService(AlarmManager::class.java)!!
        alarms.scheduledAlarms.forEach { alarm -> alarm.operation?.let(manager::cancel) }
        services.values.forEach { it.destroy() }
        services.clear()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
    }

    /** Answers the camera or the gallery with a small picture. */
    fun photo() {
        val asked = generateSequence { shadowOf(activity()).nextStartedActivityForResult }
            .firstOrNull { it.intent.action != REQUEST_PERMISSIONS } ?: error("no camera or gallery open")
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 120, 200)) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val data = if (asked.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            val out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java) ?: error("no file for the photo")
            app.contentResolver.openOutputStream(out)!!.use { it.write(picture) }
            null
        } else {
            Uri.parse("content://com.android.providers.media.documents/document/image%3A1").also { uri ->
                shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(picture) }
            }.let { Intent().setData(it) }
        }
        shadowOf(activity()).receiveResult(asked.intent, Activity.RESULT_OK, data)
    }

    /** "APP: TEXT": a message notification from the app of that name, handed to the app's listener. */
    fun message(line: String) {
        val (name, text) = line.split(':', limit = 2).map { it.trim() }.takeIf { it.size == 2 } ?: error("give APP: TEXT")
        val pm = app.packageManager
        val pkg = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .firstOrNull { it.loadLabel(pm).toString().equals(name, ignoreCase = true) }?.activityInfo?.packageName ?: name
        if (!HeardSettings(app).accessAllowed()) {
            println("  (the app has no notification access, so the phone does not hand it the message)")
            return
        }
        val note = Notification.Builder(app, "messages").setContentText(text).build()
        Robolectric.setupService(HeardListener::class.java)
            .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, note, Process.myUserHandle(), System.currentTimeMillis()))
    }

    /** Quiet, then a loud burst, into the microphone. */
    fun wake() {
        heard = 0
        sound = ShortArray(16_000 + 4_800) { if (it < 16_000) 0 else if (it % 2 == 0) 16_000 else -16_000 }
    }

    /**
     * Gives the app the night or the day configuration its night mode asks for, recreating the
     * activity as a phone does. MODE_NIGHT_AUTO follows the phone's own setting, which is day here.
     */
    private fun showAppearance() {
        val night = looks.applicationNightMode == UiModeManager.MODE_NIGHT_YES
        val shown = app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        if (night == shown) return
        RuntimeEnvironment.setQualifiers(if (night) "+night" else "+notnight")
        scenario().recreate()
    }

    /** What the phone does between steps: shows the app's appearance, starts what was asked, then prints what the app did. */
    fun report() {
        showAppearance()
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.takeIf { seen.add(it) }
            ?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
        ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.takeIf { seen.add(it) }
            ?.let { shadowOf(it).triggerOnReadyForSpeech(Bundle()) }
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed().forEach { intent ->
            if (intent.action == REQUEST_PERMISSIONS) {
                asked = intent
                println("  asks: ${intent.getStringArrayExtra(NAMES).orEmpty().joinToString()}")
                return@forEach
            }
            if (intent.action?.startsWith("android.settings.") == true) settingsPage = intent.action
            println("  opened: ${describe(intent)}")
        }
        generateSequence { shadowOf(app).nextStartedService }.toList().reversed().forEach { intent ->
            println("  started: ${describe(intent)}")
            val name = intent.component?.takeIf { it.packageName == app.packageName }?.className ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            controller.withIntent(intent).startCommand(0, 1)
        }
        generateSequence { shadowOf(app).nextStoppedService }.forEach { intent ->
            services.remove(intent.component?.className)?.destroy()
        }
        notifications.allNotifications.filter { seen.add(it) }.forEach {
            println("  notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
    }

    private fun describe(intent: Intent): String = listOfNotNull(
        intent.action,
        intent.component?.flattenToShortString(),
        intent.dataString,
        intent.extras?.let { extras -> extras.keySet().sorted().joinToString(" ") { "${it.substringAfterLast('.').lowercase()}=${extras.get(it)}" } },
    ).filter { it.isNotEmpty() }.joinToString(" ")
}

/** The permission dialog's intent and its extras, as the phone's package installer reads them. */
private const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
