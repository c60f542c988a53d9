/*
 * Turns each PhoneAction into either a call to the injected save lambdas or an Android activity
 * launch, and reports the outcome as an ActionStatus. run dispatches on the action type. Actions
 * aimed at a contact go through reach, which checks the runtime permission to choose between
 * acting directly and handing over to a system app. WhatsApp first converts the number to digits,
 * then tries each package in turn. Every launch passes through start, which turns exceptions into
 * statuses, and handOver relabels a successful launch as HANDED.
 */
package com.miritec.pa.actions

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import com.miritec.pa.contacts.Contact
import java.util.Locale

/**
 * Runs a [PhoneAction]: sets a timer or alarm on the system clock app, opens an app,
 * opens directions in the map app, opens the calendar on a new event, saves a note or
 * a reminder, or reaches a contact by call, text or WhatsApp.
 *
 * The runner coordinates, it does not store: saving goes through the two lambdas
 * handed in, which own the storage.
 */
class ActionRunner(
    private val context: Context,
    private val saveNote: suspend (text: String) -> Boolean,
    private val saveReminder: suspend (text: String, atMillis: Long) -> Boolean,
) {
    /**
     * Built once per runner from the same context; used only for texts sent directly when SEND_SMS
     * is granted.
     */
    private val sms = SmsSender(context)

    /** @param contact the person the action targets, for the actions that reach one. */
    suspend fun run(action: PhoneAction, contact: Contact? = null): ActionStatus = when (action) {
        is PhoneAction.Note ->
            if (saveNote(action.text)) ActionStatus.DONE else ActionStatus.FAILED

        is PhoneAction.Reminder ->
            if (saveReminder(action.text, action.atMs)) ActionStatus.DONE else ActionStatus.FAILED

        is PhoneAction.Timer -> start(Intent(AlarmClock.ACTION_SET_TIMER)
            .putExtra(AlarmClock.EXTRA_LENGTH, action.seconds)
            .putExtra(AlarmClock.EXTRA_MESSAGE, action.label)
            .putExtra(AlarmClock.EXTRA_SKIP_UI, false))

        is PhoneAction.Alarm -> start(Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_HOUR, action.hour)
            .putExtra(AlarmClock.EXTRA_MINUTES, action.minute)
            .putExtra(AlarmClock.EXTRA_MESSAGE, action.label)
            .putExtra(AlarmClock.EXTRA_SKIP_UI, false))

        is PhoneAction.OpenApp -> open(action.name)

        is PhoneAction.Directions -> start(
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(action.destination)}"))
        )

        is PhoneAction.CalendarEvent -> start(
            Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, action.startMs)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, action.endMs)
                .putExtra(CalendarContract.Events.TITLE, action.title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, action.location)
        )

        // Actions that reach another person need the contact to reach.
        is PhoneAction.ToContact ->
            if (contact == null) ActionStatus.FAILED else reach(action, contact)
    }

    /**
     * Reach another person. A call is placed directly when the call permission is
     * granted, otherwise the dialer opens with the number. A text is sent directly
     * when the SMS permission is granted, otherwise the messaging app opens with
     * the body filled in. WhatsApp opens the chat with the body as a draft.
     */
    private suspend fun reach(action: PhoneAction.ToContact, contact: Contact): ActionStatus {
        // Percent-escapes the number so the tel: and smsto: URIs carry it whole, for example "+1
        // 555" becomes "%2B1%20555". The SMS sender still receives the raw number.
        val number = Uri.encode(contact.number)
        return when (action) {
            is PhoneAction.Call -> {
                // ACTION_CALL needs CALL_PHONE, so checking first avoids a SecurityException that
                // start would report as FAILED.
                if (allowed(Manifest.permission.CALL_PHONE)) {
                    start(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
                } else {
                    // The dialer needs no permission, and the person still has to press call, so
                    // the result is HANDED rather than DONE.
                    handOver(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
                }
            }

            is PhoneAction.TextMessage ->
                if (allowed(Manifest.permission.SEND_SMS)) {
                    // Whatever status the sender returns becomes the result unchanged.
                    sms.send(contact.number, action.body)
                } else {
                    // Without the send permission the system app opens the
                    // composed text; the human's tap sends.
                    handOver(
                        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
                            .putExtra("sms_body", action.body)
                    )
                }

            is PhoneAction.WhatsApp -> whatsApp(contact.number, action.body)
        }
    }

    /**
     * Open the contact's WhatsApp chat with the body as a draft, through the wa.me
     * link. Each WhatsApp package is tried in turn with an explicit package, so no
     * app chooser appears; the human reviews and taps send.
     */
    private fun whatsApp(number: String, body: String): ActionStatus {
        // The lambda runs only when the stored number has no leading '+'. A null from
        // formatNumberToE164, which it returns for a number it cannot parse, ends here with
        // NO_NUMBER.
        val digits = internationalDigits(number) { local ->
            // E.164 rewriting needs a country: the SIM's, else the default locale's.
            val country = context.getSystemService(TelephonyManager::class.java)
                ?.simCountryIso?.takeIf { it.isNotEmpty() }
                ?: Locale.getDefault().country
            // simCountryIso is lower case, so a SIM value of "de" is passed as "DE".
            PhoneNumberUtils.formatNumberToE164(local, country.uppercase())
        } ?: return ActionStatus.NO_NUMBER
        // wa.me takes the digits without '+'. The body is encoded so that spaces and '&' stay
        // inside the text parameter, for example "hi there" becomes "hi%20there".
        val chat = Uri.parse("https://wa.me/$digits?text=${Uri.encode(body)}")
        // Packages are tried in WHATSAPPS order, consumer app first, then business.
        for (pkg in WHATSAPPS) {
            // setPackage limits resolution to this one package, so if it is absent the launch
            // throws ActivityNotFoundException, which start reports as NO_APP.
            val intent = Intent(Intent.ACTION_VIEW, chat).setPackage(pkg)
            // Goes through handOver, so an opened chat reports HANDED, because the person still
            // sends the message.
            val status = handOver(intent)
            // NO_APP here means that variant isn't installed: try the next one.
            // Any other result is final.
            if (status != ActionStatus.NO_APP) return status
        }
        // Reached only when every package gave NO_APP.
        return ActionStatus.NO_APP
    }

    /**
     * Checked on every call, so a permission granted or revoked while the app runs applies to the
     * next action.
     */
    private fun allowed(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Find the installed launchable app the owner named (see [matchApp]). An ambiguous
     * name reaches the owner as several candidates instead of opening the wrong app.
     */
    private fun open(name: String): ActionStatus {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Pairs each launcher activity with its visible label. Labels can repeat across apps.
        val apps = pm.queryIntentActivities(intent, 0).map {
            it.loadLabel(pm).toString() to it.activityInfo
        }
        // matchApp sees only the labels. For One, the first activity in query order with that
        // exact label is chosen, and the copied MAIN/LAUNCHER intent is pinned to its package and
        // class so nothing else can resolve it.
        return when (val match = matchApp(name, apps.map { it.first })) {
            // No label matched, so nothing is launched.
            AppMatch.None -> ActionStatus.NOT_FOUND
            // More than one label matched, so nothing is launched and the caller can ask the
            // owner.
            AppMatch.Several -> ActionStatus.SEVERAL
            is AppMatch.One -> start(
                Intent(intent).setClassName(
                    apps.first { it.first == match.label }.second.packageName,
                    apps.first { it.first == match.label }.second.name,
                )
            )
        }
    }

    /** For actions that hand off to a system app: "opened" is not "done". */
    private fun handOver(intent: Intent): ActionStatus = when (val status = start(intent)) {
        // Only a successful launch is relabelled. NO_APP and FAILED pass through unchanged, which
        // whatsApp relies on to tell a missing package from a real failure.
        ActionStatus.DONE -> ActionStatus.HANDED
        else -> status
    }

    /**
     * The single launch point for every intent in this class.
     */
    private fun start(intent: Intent): ActionStatus = try {
        // startActivity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Means only that the launch was accepted, not that the person finished anything in the
        // opened app.
        ActionStatus.DONE
    } catch (_: ActivityNotFoundException) {
        // No installed activity resolves the intent, or the pinned package is absent.
        ActionStatus.NO_APP
    } catch (_: SecurityException) {
        // Raised when the target needs a permission this app lacks, for example CALL_PHONE for
        // ACTION_CALL.
        ActionStatus.FAILED
    }
}

/*
 * Keeps the WhatsApp package order and the number-to-digits step outside the runner class, so the
 * conversion runs with any completing lambda.
 */
/** The WhatsApp packages, in the order they are tried. */
internal val WHATSAPPS = listOf("com.whatsapp", "com.whatsapp.w4b")

/**
 * The E.164 digit string a WhatsApp `wa.me` link needs from whatever was stored,
 * or `null` when no digit survives. A number already in international form
 * (leading `+`) is used as typed; one that is not is normalized through
 * [complete], which holds the only Android dependency of this conversion.
 */
fun internationalDigits(number: String, complete: (local: String) -> String?): String? {
    // Trimming is only for the check; spaces left in are removed below.
    val e164 = if (number.trim().startsWith("+")) number else complete(number)
    // Every non-digit is dropped, so "+44 (20) 7946-0000" gives "442079460000". A null result, or
    // one without digits, gives null.
    return e164?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() }
}
