/*
 * Maps each PhoneControl command to a handler that drives a platform service (torch, media volume,
 * ringer, battery, media keys) or launches a settings screen, and reports the outcome as a
 * ControlResult. The volume, ringer and media handlers share one AudioManager fetched at
 * construction. run turns any SecurityException or IllegalArgumentException into Failed, while
 * torch, ringer and open catch their own narrower exceptions to return more specific results such
 * as NoTorch, NeedsAccess or PanelOpened.
 */
package com.miritec.pa.control

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import com.miritec.pa.commands.ControlResult
import com.miritec.pa.commands.MediaKey
import com.miritec.pa.commands.PhoneControl
import com.miritec.pa.commands.RingerMode
import com.miritec.pa.commands.VolumeChange
import kotlin.math.roundToInt

/**
 * Adjusts the phone's own settings: torch, volume, ringer, media playback, and opens
 * system settings panels.
 */
class PhoneSettings(private val context: Context) {

    /**
     * Fetched once and shared by volume, ringer and media.
     */
    private val audio = context.getSystemService(AudioManager::class.java)!!

    /** Runs [control], mapping the platform's refusals to [ControlResult.Failed]. */
    fun run(control: PhoneControl): ControlResult = try {
        // The when is the function's value, so it must cover every PhoneControl case.
        when (control) {
            is PhoneControl.Torch -> torch(control.on)
            is PhoneControl.Volume -> volume(control)
            is PhoneControl.Ringer -> ringer(control.mode)
            PhoneControl.Battery -> battery()
            // The Wi-Fi case opens a settings panel and Bluetooth the full settings screen; both
            // go through open, so a missing handler gives Failed.
            PhoneControl.WifiPanel -> open(Intent(Settings.Panel.ACTION_WIFI))
            PhoneControl.BluetoothPanel -> open(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            is PhoneControl.Media -> media(control.key)
        }
    } catch (_: SecurityException) {
        ControlResult.Failed
    } catch (_: IllegalArgumentException) {
        ControlResult.Failed
    }

    private fun torch(on: Boolean): ControlResult {
        val manager = context.getSystemService(CameraManager::class.java) ?: return ControlResult.NoTorch
        return try {
            // Picks the first camera whose characteristics report a flash; a missing flag counts
            // as false through the == true test.
            val cameraId = manager.cameraIdList.firstOrNull { id ->
                manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return ControlResult.NoTorch
            // If the camera is busy, CameraAccessException is raised and becomes Failed.
            manager.setTorchMode(cameraId, on)
            ControlResult.Done
        } catch (_: CameraAccessException) {
            ControlResult.Failed
        }
    }

    private fun volume(control: PhoneControl.Volume): ControlResult {
        // Only the media stream is changed, and FLAG_SHOW_UI shows the system volume slider for
        // every change.
        val stream = AudioManager.STREAM_MUSIC
        val flag = AudioManager.FLAG_SHOW_UI
        when (control.change) {
            VolumeChange.UP -> audio.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, flag)
            VolumeChange.DOWN -> audio.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, flag)
            VolumeChange.MUTE -> audio.adjustStreamVolume(stream, AudioManager.ADJUST_MUTE, flag)
            VolumeChange.UNMUTE -> audio.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, flag)
            VolumeChange.MAX -> audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), flag)
            VolumeChange.SET -> {
                val max = audio.getStreamMaxVolume(stream)
                // Percent is scaled to the stream's step range: with max 15, 50 gives 7.5, rounded
                // to 8; 150 gives 22.5, rounded to 23 and clamped to 15; a negative percent clamps
                // to 0.
                val level = (control.percent * max / 100.0).roundToInt().coerceIn(0, max)
                audio.setStreamVolume(stream, level, flag)
            }
        }
        // Done is returned for every change, since these audio calls report nothing back.
        return ControlResult.Done
    }

    private fun ringer(mode: RingerMode): ControlResult {
        // Fetched up front but consulted only when setting the mode is refused.
        val policy = context.getSystemService(NotificationManager::class.java)!!
        val target = when (mode) {
            RingerMode.SILENT -> AudioManager.RINGER_MODE_SILENT
            RingerMode.VIBRATE -> AudioManager.RINGER_MODE_VIBRATE
            RingerMode.RING -> AudioManager.RINGER_MODE_NORMAL
        }
        return try {
            audio.ringerMode = target
            ControlResult.Done
        } catch (_: SecurityException) {
            // Do-Not-Disturb access is missing: open the screen where the user grants it.
            if (!policy.isNotificationPolicyAccessGranted) {
                // The grant screen is opened and NeedsAccess returned; open's own result is not
                // passed on.
                open(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                ControlResult.NeedsAccess
            } else {
                // Access is already granted yet the change was still refused, so there is nothing
                // for the user to grant.
                ControlResult.Failed
            }
        }
    }

    private fun battery(): ControlResult {
        val battery = context.getSystemService(BatteryManager::class.java)!!
        val level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Any reading outside 0..100 is treated as unreadable and reported as Failed.
        if (level !in 0..100) return ControlResult.Failed
        return ControlResult.BatteryLevel(level, battery.isCharging)
    }

    private fun media(key: MediaKey): ControlResult {
        val code = when (key) {
            MediaKey.PLAY -> KeyEvent.KEYCODE_MEDIA_PLAY
            MediaKey.PAUSE -> KeyEvent.KEYCODE_MEDIA_PAUSE
            MediaKey.NEXT -> KeyEvent.KEYCODE_MEDIA_NEXT
            MediaKey.PREVIOUS -> KeyEvent.KEYCODE_MEDIA_PREVIOUS
        }
        // Down and up share one timestamp so the pair reads as a single press; without the up
        // event the key would appear held.
        val now = SystemClock.uptimeMillis()
        audio.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        audio.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        return ControlResult.Done
    }

    /** Launches a system settings screen; [ControlResult.Failed] when no activity handles it. */
    private fun open(intent: Intent): ControlResult = try {
        // NEW_TASK lets the screen start from a non-Activity context, which otherwise throws.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        ControlResult.PanelOpened
    } catch (_: ActivityNotFoundException) {
        ControlResult.Failed
    }
}
