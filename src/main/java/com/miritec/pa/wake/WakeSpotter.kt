/*
 * Streams 16 kHz mono PCM from the microphone into an on-device keyword spotter on a daemon
 * thread, and calls the owner's callback for each detection that isNewWake accepts. start loads
 * the spotter from assets if needed, opens an AudioRecord, sets the volatile running flag and
 * hands both to the worker. The worker owns the stream and recorder and releases them when running
 * goes false. The spotter itself outlives each run until close.
 */
package com.miritec.pa.wake

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.SystemClock
import com.k2fsa.sherpa.onnx.KeywordSpotter
import com.k2fsa.sherpa.onnx.KeywordSpotterConfig
import com.k2fsa.sherpa.onnx.OnlineModelConfig
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig
import com.k2fsa.sherpa.onnx.getFeatureConfig
import kotlin.concurrent.thread

/**
 * Asset directory holding the transducer model files and token table that config() references.
 */
private const val MODEL = "wake/model"
/**
 * Sample rate in Hz, shared by the feature config, the recorder and acceptWaveform.
 */
private const val RATE = 16000

/**
 * "Hey Z" wake spotter, fully on-device (sherpa-onnx KWS).
 *
 * Owns the microphone while running: between "Hey Z" detections, every captured
 * sample is simply discarded (nothing is recorded, transcribed or sent anywhere).
 *
 * A detection is only reported to the owner when [isNewWake] accepts it.
 *
 * Lifecycle: [start] notifies the owner on each wake; [stop] ends listening but
 * keeps the model loaded so a later [start] is instant; [close] frees everything.
 */
class WakeSpotter(private val context: Context, private val onWake: () -> Unit) {

    /**
     * Created on the first successful start and reused until close releases it.
     */
    private var spotter: KeywordSpotter? = null
    private var worker: Thread? = null

    /**
     * Written on the caller's thread and read by the worker loop, so the stop signal must be
     * volatile.
     */
    @Volatile
    private var running = false

    /**
     * Starts listening. Returns false (without starting) if the mic permission
     * is missing, the assets fail to load, or the microphone cannot be opened.
     */
    fun start(): Boolean {
        // A repeat call opens no second recorder and spawns no second thread.
        if (running) return true
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        // If construction throws, start returns false and spotter stays null, so the next start
        // tries loading again.
        val kws = spotter ?: runCatching { KeywordSpotter(context.assets, config()) }
            .getOrElse { return false }
                .also { spotter = it }
        val record = openMic() ?: return false

        // Set before the thread starts so the worker loop does not exit at once.
        running = true
        worker = thread(name = "hey-z", isDaemon = true) { spot(kws, record) }
        return true
    }

    /** Stops listening and blocks briefly for the worker to exit. Model stays loaded. */
    fun stop() {
        running = false
        // Waits at most 500 ms; the worker, not this method, frees the recorder and stream once it
        // sees running as false.
        worker?.join(500)
        worker = null
    }

    /** Stops and releases the model. */
    fun close() {
        stop()
        spotter?.release()
        spotter = null
    }

    private fun config(): KeywordSpotterConfig = KeywordSpotterConfig(
        featConfig = getFeatureConfig(sampleRate = RATE, featureDim = 80),
        modelConfig = OnlineModelConfig(
            transducer = OnlineTransducerModelConfig(
                encoder = "$MODEL/encoder.int8.onnx",
                decoder = "$MODEL/decoder.onnx",
                joiner = "$MODEL/joiner.int8.onnx",
            ),
            tokens = "$MODEL/tokens.txt",
            modelType = "zipformer2",
        ),
        keywordsFile = "wake/keywords.txt",
    )

    @SuppressLint("MissingPermission") // permission checked in start()
    private fun openMic(): AudioRecord? {
        val minBuf = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // A non-positive value is an error code meaning the device rejects this rate and format.
        if (minBuf <= 0) return null
        val record = try {
            // The buffer is twice the minimum, so a 1280-byte minimum gives 2560 bytes.
            AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBuf * 2,
            )
        } catch (_: RuntimeException) {
            return null
        }
        // Construction can succeed yet leave the recorder uninitialized; it is released here so it
        // is not leaked.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return null
        }
        return record
    }

    private fun spot(kws: KeywordSpotter, record: AudioRecord) {
        val stream = kws.createStream()
        // RATE / 10 gives 1600 samples per read.
        val shorts = ShortArray(RATE / 10) // 100 ms frames
        var lastWakeMs: Long? = null
        try {
            record.startRecording()
            while (running) {
                val read = record.read(shorts, 0, shorts.size)
                // Zero skips the chunk and polls again; a negative error code means the recorder
                // is broken, so wake stops and a later start listens again.
                if (read < 0) {
                    running = false
                    break
                }
                if (read == 0) continue
                // Scales signed 16-bit samples to about [-1, 1), so 16384 becomes 0.5 and -32768
                // becomes -1.0.
                val floats = FloatArray(read) { shorts[it] / 32768f }
                stream.acceptWaveform(floats, RATE)
                while (kws.isReady(stream)) {
                    kws.decode(stream)
                    val keyword = kws.getResult(stream).keyword
                    // A blank keyword means nothing was spotted, so decoding goes on while frames
                    // are ready.
                    if (keyword.isBlank()) continue
                    // Clearing decoder state after a hit stops the same utterance from being
                    // reported again.
                    kws.reset(stream)
                    val now = SystemClock.elapsedRealtime()
                    // lastWakeMs is null until the first accepted wake.
                    if (!isNewWake(keyword, now, lastWakeMs)) continue
                    // Only accepted wakes move the timestamp; rejected hits leave it unchanged.
                    lastWakeMs = now
                    // Runs on the worker thread.
                    onWake()
                }
            }
        } catch (_: RuntimeException) {
            // Mic revoked or unavailable mid-stream: wake stops, and a later start listens again.
            running = false
        } finally {
            // Runs on every exit path, so the recorder is freed even after a mid-stream failure.
            stream.release()
            try {
                // Guarded so that an exception here still lets release run.
                record.stop()
            } catch (_: RuntimeException) {
            }
            record.release()
        }
    }
}

/** Wakes closer together than this are one wake heard twice. */
private const val WAKE_GAP_MS = 3_000L

/**
 * Whether a spotted [keyword] at [nowMs] is a new wake: the first one, or one at least
 * WAKE_GAP_MS after the last wake taken at [lastWakeMs]. A blank keyword is no wake.
 */
fun isNewWake(keyword: String, nowMs: Long, lastWakeMs: Long?): Boolean =
    keyword.isNotBlank() && (lastWakeMs == null || nowMs - lastWakeMs >= WAKE_GAP_MS)
