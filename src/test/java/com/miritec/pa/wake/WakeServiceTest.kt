/*
 * Exercises WakeService and WakeSpotter with a scripted microphone. feed() swaps Robolectric's
 * audio source for a sound of quiet spells and loud bursts, and the drained latch tells a test
 * when that sound has been read through. Tests then check where a wake ended up: WakeGate's listen
 * request when the app is visible, a notification that opens MainActivity when it is hidden, or a
 * plain counter when the spotter runs alone. init grants the microphone and notification
 * permissions and calls WakeGate.listenOpened() before each test.
 */
package com.miritec.pa.wake

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioRecord
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miritec.pa.MainActivity
import com.miritec.pa.waitFor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(AndroidJUnit4::class)
class WakeServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Built here, but created and started only by hearBursts.
     */
    private val service = Robolectric.buildService(WakeService::class.java)

    /** Counted down on reads after the sound has run out, once its last chunk was decoded. */
    private val drained = CountDownLatch(2)

    init {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        WakeGate.listenOpened()
    }

    @After
    fun stop() {
        service.destroy()
    }

    /** Feeds the microphone [bursts] loud 300 ms bursts, each after 800 ms of quiet, then quiet. */
    private fun feed(bursts: Int) {
        // Each burst spans 17,600 shorts: 12,800 zeros, then 4,800 samples alternating +16,000 and
        // -16,000. Against the 800 ms and 300 ms above, that is 16 shorts per millisecond, and two
        // bursts make 35,200 shorts.
        val sound = ShortArray(bursts * 17_600) { if (it % 17_600 < 12_800) 0 else if (it % 2 == 0) 16_000 else -16_000 }
        // The read position is shared by every call, so successive reads walk through the sound in
        // order.
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Each read once the sound is used up counts the latch down and pauses 5 ms, so
                // reads past the end come slowly.
                if (at >= sound.size) {
                    drained.countDown()
                    Thread.sleep(5)
                }
                // Past the end the buffer is filled with zeros.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = sound.getOrElse(at++) { 0 }
                // Always reports a full read.
                return sizeInShorts
            }
        })
    }

    private fun hearBursts(bursts: Int) {
        feed(bursts)
        // Creates the service, then delivers one start with flags 0 and start id 1.
        service.create().startCommand(0, 1)
        // Returns once two reads have found the sound exhausted, so all of it was handed out; the
        // test fails after 10 s.
        assertTrue(drained.await(10, TimeUnit.SECONDS))
    }

    /**
     * Takes the intent saved in each notification's content PendingIntent and keeps the first one
     * that carries the HEARD extra.
     */
    private fun heardIntent(): Intent? = notifications.allNotifications
        .mapNotNull { it.contentIntent?.let { tap -> shadowOf(tap).savedIntent } }
        .firstOrNull { it.hasExtra(WakeService.HEARD) }

    @Test
    fun aBurstWhileTheAppIsVisibleAsksItToListen() {
        WakeGate.setAppVisible(true)
        hearBursts(1)
        // With the app visible, the wake becomes a listen request and no notification is posted.
        assertTrue(WakeGate.listenWanted)
        assertNull(heardIntent())
    }

    @Test
    fun aBurstWhileHiddenPostsTheHeardNotificationThatOpensTheAppListening() {
        WakeGate.setAppVisible(false)
        hearBursts(1)
        // With the app hidden, there is no listen request; a notification is posted instead.
        assertFalse(WakeGate.listenWanted)
        val open = heardIntent()!!
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertTrue(open.getBooleanExtra(WakeService.HEARD, false))
        // Clearing the heard state removes that notification.
        WakeService.clearHeard(app)
        assertNull(heardIntent())
    }

    @Test
    fun twoBurstsCloseTogetherWakeOnce() {
        var wakes = 0
        val spotter = WakeSpotter(app) { wakes++ }
        // Two bursts with 800 ms of quiet between them.
        feed(2)
        assertTrue(spotter.start())
        assertTrue(drained.await(10, TimeUnit.SECONDS))
        spotter.close()
        // Both bursts together count as a single wake.
        assertEquals(1, wakes)
    }

    @Test
    fun aMicrophoneThatFailsEndsTheRunAndTheNextStartListensAgain() {
        var wakes = 0
        val spotter = WakeSpotter(app) { wakes++ }
        val reads = AtomicInteger()
        // One failure throws and the other returns AudioRecord.ERROR_DEAD_OBJECT; each must end
        // the run.
        for (failure in listOf<() -> Int>({ throw IllegalStateException("mic revoked") }, { AudioRecord.ERROR_DEAD_OBJECT })) {
            reads.set(0)
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    reads.incrementAndGet()
                    return failure()
                }
            })
            assertTrue(spotter.start())
            // Once the first read has failed, a spinning worker would read again within this wait.
            waitFor { reads.get() > 0 }
            Thread.sleep(500)
            // Exactly one read means the run stopped at its first failure.
            assertEquals(1, reads.get())
        }
        // After both failures, a start with a working source still hears the burst.
        feed(1)
        assertTrue(spotter.start())
        assertTrue(drained.await(10, TimeUnit.SECONDS))
        spotter.close()
        assertEquals(1, wakes)
    }

    @Test
    fun withHandsFreeOffTheServiceIsNotStarted() = runBlocking {
        // startWakeListener may return null; when it returns a job, joining waits for that work to
        // finish.
        startWakeListener(app)?.join()
        assertNull(shadowOf(app).nextStartedService)
        setHandsFree(app, true)
        assertEquals(WakeService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        // Left off, so hands-free is not still on for later tests.
        setHandsFree(app, false)
    }
}
