/*
 * Turns a spoken phrase into a PhoneControl, and turns the result of carrying it out into the
 * sentence spoken back. controlIn tries a fixed sequence of anchored, case-insensitive patterns
 * against the whole phrase and returns the first that matches, so where two patterns could accept
 * the same words the earlier one decides. The small string constants are spliced into several
 * patterns, so editing one changes every pattern built from it. controlText chooses its wording by
 * the result first and by the control second.
 */
package com.miritec.pa.commands

// An optional "the" or "my".
private const val THE = "(?:the\\s+|my\\s+)?"

// The music/media nouns the playback commands act on.
private const val PLAYING = "(?:music|song|songs|track|podcast|audio|video|playback)"

// The torch: "torch", "flashlight" (or "flash light"), or "flash".
private const val LIGHT = "(?:torch|flash ?light|flash)"

// "put the phone on ...", "switch my phone to ...", "turn phone into ...".
private const val PHONE = "(?:put|set|switch|turn)\\s+(?:the\\s+|my\\s+)?(?:phone\\s+)?(?:on|to|into)\\s+"

/** Take one fully-matched phone-control phrase out of [core] as a [PhoneControl] intent, or null. */
fun controlIn(core: String): PhoneControl? {
    // Exactly one of on, on2 or on3 is set, depending on which word order matched; e.g. "Torch ON"
    // captures on3 = "ON", lowercased to "on", giving Torch(true), while "turn off the flashlight"
    // gives Torch(false).
    TORCH.matchEntire(core)?.let { return PhoneControl.Torch(it.word("on", "on2", "on3") == "on") }
    VOLUME.matchEntire(core)?.let {
        // Which anchor carried the direction. "louder" has no direction group of its own, so it is
        // caught by its own group; "quieter"/"softer" fall to the else branch.
        val up = it.word("d1", "d2", "d3") == "up"
        val loud = it.groups["loud"]?.value != null
        // Example: "make it quieter" sets no direction group and no loud group, so it yields DOWN;
        // "turn it down" yields DOWN through d3.
        return PhoneControl.Volume(
            if (up) {
                VolumeChange.UP
            } else if (loud) {
                VolumeChange.UP
            } else {
                VolumeChange.DOWN
            },
        )
    }
    // Tried after VOLUME, so "volume up" stays UP; "volume up to max" fails VOLUME, whose pattern
    // must end right after the direction, and lands here as MAX.
    if (VOLUME_MAX.matches(core)) return PhoneControl.Volume(VolumeChange.MAX)
    // \d{1,3} admits 0 to 999, so the range check does the real limiting: "set the volume to 150"
    // makes controlIn return null at once, without trying the ringer, battery or media patterns.
    VOLUME_SET.matchEntire(core)?.let {
        // An unparseable or out-of-range level is not a phone control.
        val pct = it.word("n")?.toIntOrNull()?.takeIf { n -> n in 0..100 } ?: return null
        return PhoneControl.Volume(VolumeChange.SET, pct)
    }
    // The match ignores case, so the verb is lowercased before comparing; "Unmute the music" gives
    // UNMUTE.
    MUTE.matchEntire(core)?.let {
        return PhoneControl.Volume(if (it.word("verb") == "mute") VolumeChange.MUTE else VolumeChange.UNMUTE)
    }
    // Turning silent or vibrate mode off is phrased with "off" and is accepted only by RING, so it
    // never reaches SILENT or VIBRATE by mistake.
    if (SILENT.matches(core)) return PhoneControl.Ringer(RingerMode.SILENT)
    if (VIBRATE.matches(core)) return PhoneControl.Ringer(RingerMode.VIBRATE)
    if (RING.matches(core)) return PhoneControl.Ringer(RingerMode.RING)
    if (BATTERY.matches(core)) return PhoneControl.Battery
    if (WIFI.matches(core)) return PhoneControl.WifiPanel
    if (BLUETOOTH.matches(core)) return PhoneControl.BluetoothPanel
    // PLAY runs before NEXT and PREVIOUS, yet "play the next song" still reaches NEXT because
    // PLAYING has no "next" or "previous" noun.
    if (PLAY.matches(core)) return PhoneControl.Media(MediaKey.PLAY)
    if (PAUSE.matches(core)) return PhoneControl.Media(MediaKey.PAUSE)
    if (NEXT.matches(core)) return PhoneControl.Media(MediaKey.NEXT)
    if (PREVIOUS.matches(core)) return PhoneControl.Media(MediaKey.PREVIOUS)
    return null
}

/** The outcome of running a [PhoneControl], in the words the assistant speaks back. */
fun controlText(
    control: PhoneControl,
    result: ControlResult,
): String = when (result) {
    // These inner whens are expressions over sealed types, so they must stay exhaustive: a new
    // PhoneControl variant needs its own wording here.
    ControlResult.Done ->
        when (control) {
            is PhoneControl.Torch -> if (control.on) "Torch on." else "Torch off."
            is PhoneControl.Volume ->
                when (control.change) {
                    VolumeChange.UP -> "Volume up."
                    VolumeChange.DOWN -> "Volume down."
                    VolumeChange.MAX -> "Volume at the maximum."
                    VolumeChange.MUTE -> "Media sound muted."
                    VolumeChange.UNMUTE -> "Media sound back on."
                    // percent is the 0 to 100 level checked in controlIn; the other changes do not
                    // show it.
                    VolumeChange.SET -> "Volume set to ${control.percent}%."
                }
            is PhoneControl.Ringer ->
                when (control.mode) {
                    RingerMode.SILENT -> "Silent mode on."
                    RingerMode.VIBRATE -> "Vibrate mode on."
                    RingerMode.RING -> "Ringer on."
                }
            is PhoneControl.Media ->
                when (control.key) {
                    MediaKey.PLAY -> "Asked your music app to play."
                    MediaKey.PAUSE -> "Asked your music app to pause."
                    MediaKey.NEXT -> "Asked your music app for the next track."
                    MediaKey.PREVIOUS -> "Asked your music app for the previous track."
                }
            // These three get only a generic word here; their specific wording comes from the
            // BatteryLevel and PanelOpened results.
            PhoneControl.Battery, PhoneControl.WifiPanel, PhoneControl.BluetoothPanel -> "Done."
        }
    is ControlResult.BatteryLevel ->
        "The battery is at ${result.percent}%" + if (result.charging) ", and charging." else "."
    // Only BluetoothPanel gets the Bluetooth sentence; every other control that reports
    // PanelOpened gets the Wi-Fi wording.
    ControlResult.PanelOpened ->
        when (control) {
            PhoneControl.BluetoothPanel ->
                "Android only lets you switch Bluetooth yourself, so I opened its settings."
            else -> "Android only lets you switch Wi-Fi yourself, so I opened its panel."
        }
    ControlResult.NoTorch -> "This phone has no torch I can use."
    ControlResult.NeedsAccess ->
        "Android asks you to allow Do Not Disturb access for Hayz first. " +
            "I opened that page; switch Hayz on there and ask again."
    ControlResult.Failed ->
        when (control) {
            is PhoneControl.Torch -> "The torch couldn’t be switched. The camera may be in use."
            is PhoneControl.Media -> "No music or video app answered."
            else -> "That didn’t work on this phone."
        }
}

/** A case-insensitive pattern; each shape is anchored so only a whole phrase matches. */
private fun re(pattern: String): Regex = Regex(pattern, setOf(RegexOption.IGNORE_CASE))

/** The first of the named groups that matched, lowercased, or null if none did. */
private fun MatchResult.word(vararg names: String): String? = names.firstNotNullOfOrNull { groups[it]?.value }?.lowercase()

/**
 * Three word orders, each anchored on its own: verb before state ("switch on my torch"), state
 * after the light ("turn the flash light off"), and light then state ("flashlight on"). Named
 * groups cannot repeat within one pattern, so each order keeps its state in its own group.
 */
private val TORCH = re(
    "^(?:turn|switch|put)\\s+(?<on>on|off)\\s+" + THE + LIGHT + "$" +
        "|^(?:turn|switch)\\s+" + THE + LIGHT + "\\s+(?<on2>on|off)$" +
        "|^$LIGHT\\s+(?<on3>on|off)$",
)

// d1/d2/d3 carry "up" or "down" for the three anchors that have a direction.
private val VOLUME = re(
    "^(?:turn\\s+(?:the\\s+)?volume\\s+(?<d1>up|down)" +
        "|volume\\s+(?<d2>up|down)" +
        "|turn\\s+it\\s+(?<d3>up|down)" +
        "|(?:make\\s+it\\s+)?(?<loud>louder)" +
        "|(?:make\\s+it\\s+)?(?<quiet>quieter|softer))$",
)

// "maximum volume", "full volume", "volume to the max". A bare "full" is not matched.
private val VOLUME_MAX = re(
    "^(?:max(?:imum)?\\s+volume" +
        "|full\\s+volume" +
        "|(?:turn\\s+|set\\s+)?(?:the\\s+)?volume\\s+(?:up\\s+)?(?:to\\s+)?(?:max|maximum|full))$",
)

// "set the volume to 30", "put the volume at 30 percent".
private val VOLUME_SET = re("^(?:set|turn|put)\\s+(?:the\\s+)?volume\\s+(?:to|at)\\s+(?<n>\\d{1,3})\\s*(?:%|percent|per cent)?$")

private val MUTE = re("^(?<verb>mute|unmute)(?:\\s+(?:the\\s+)?(?:volume|sound|music|media|audio))?$")

// "silent mode", "turn on silent mode", "put the phone on silent", "silence the phone", "go silent".
private val SILENT = re(
    "^(?:(?:turn|switch)\\s+on\\s+)?silent(?:\\s+mode)?$" +
        "|^${PHONE}silent(?:\\s+mode)?$" +
        "|^silence\\s+" + THE + "(?:phone)$" +
        "|^go\\s+silent$",
)

/**
 * Accepts both "vibrate" and "vibration" with the same prefixes as SILENT, e.g. "put my phone on
 * vibration mode".
 */
private val VIBRATE = re(
    "^(?:(?:turn|switch)\\s+on\\s+)?vibrat(?:e|ion)(?:\\s+mode)?$" +
        "|^${PHONE}vibrat(?:e|ion)(?:\\s+mode)?$",
)

// Getting out of silent or vibrate mode back to the ringer.
private val RING = re(
    "^(?:turn|switch)\\s+off\\s+(?:silent|vibrat(?:e|ion))(?:\\s+mode)?$" +
        "|^(?:ring|ringer|normal|sound)\\s+mode$" +
        "|^(?:turn|switch)\\s+(?:the\\s+)?ringer\\s+on$" +
        "|^(?:put|set|switch|turn)\\s+(?:the\\s+|my\\s+)?(?:phone\\s+)?(?:on|to|back to|back on)\\s+(?:ring|normal|sound)(?:\\s+mode)?$" +
        "|^unsilence(?:\\s+" + THE + "(?:phone))?$",
)

/**
 * Words here are separated by exactly one space rather than \s+, and the apostrophe is optional,
 * so "whats my battery at" matches.
 */
private val BATTERY = re(
    "^(?:battery" +
        "|battery (?:level|status|percentage|left)" +
        "|how much battery(?: (?:do i have(?: left)?|is left|left|have i got))?" +
        "|what'?s my battery(?: level| at| percentage)?" +
        "|what is my battery(?: level| at)?" +
        "|how'?s my battery" +
        "|is my phone charging" +
        "|is the phone charging" +
        "|am i charging)$",
)

// Android won't let an app switch Wi-Fi or Bluetooth itself, so these only open a panel.
private val WIFI = re(
    "^(?:(?:turn|switch)\\s+(?:on|off)\\s+(?:the\\s+)?wi-?fi" +
        "|(?:turn|switch)\\s+(?:the\\s+)?wi-?fi\\s+(?:on|off)" +
        "|wi-?fi(?:\\s+(?:on|off|settings))?" +
        "|open\\s+wi-?fi(?:\\s+settings)?)$",
)

/**
 * Same shapes as WIFI; on and off are accepted but not captured, so either one yields
 * BluetoothPanel.
 */
private val BLUETOOTH = re(
    "^(?:(?:turn|switch)\\s+(?:on|off)\\s+(?:the\\s+)?bluetooth" +
        "|(?:turn|switch)\\s+(?:the\\s+)?bluetooth\\s+(?:on|off)" +
        "|bluetooth(?:\\s+(?:on|off|settings))?" +
        "|open\\s+bluetooth(?:\\s+settings)?)$",
)

/**
 * The first shape allows a bare verb such as "resume"; the second needs a noun after "start", so a
 * bare "start" is not playback.
 */
private val PLAY = re("^(?:play|resume|continue|unpause)(?:\\s+$THE$PLAYING)?$|^(?:start|resume)\\s+$THE$PLAYING$")

/**
 * "stop" needs a media noun, while "pause" alone is enough; "this" is allowed here but not in THE.
 */
private val PAUSE = re(
    "^pause(?:\\s+(?:the\\s+|my\\s+|this\\s+)?$PLAYING)?$" +
        "|^stop\\s+(?:the\\s+|my\\s+|this\\s+)?$PLAYING$",
)

/**
 * "skip", "next one" and "play the next track" all match; "next songs" does not, since only the
 * singular nouns are listed.
 */
private val NEXT = re("^(?:next|skip)(?:\\s+(?:the\\s+|this\\s+)?(?:song|track|one))?$|^(?:play\\s+)?(?:the\\s+)?next\\s+(?:song|track)$")

/**
 * "last" counts as previous only before song or track, as in "play the last song"; "go back a
 * track" matches the first shape.
 */
private val PREVIOUS = re("^(?:previous|go back(?:\\s+a)?\\s+(?:song|track))$|^(?:play\\s+)?(?:the\\s+)?(?:previous|last)\\s+(?:song|track)$")
