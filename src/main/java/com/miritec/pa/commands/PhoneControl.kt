/*
 * Each variant carries only the parameters its action needs; Volume's percent defaults to 0, and
 * only the SET wording shows it.
 */
package com.miritec.pa.commands

/** A recognized "control the phone" command. */
sealed interface PhoneControl {
    data class Torch(val on: Boolean) : PhoneControl
    data class Volume(val change: VolumeChange, val percent: Int = 0) : PhoneControl
    data class Ringer(val mode: RingerMode) : PhoneControl
    data object Battery : PhoneControl
    data object WifiPanel : PhoneControl
    data object BluetoothPanel : PhoneControl
    data class Media(val key: MediaKey) : PhoneControl
}
