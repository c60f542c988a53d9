/*
 * Stand-in for the sherpa-onnx keyword spotter (com.k2fsa.sherpa.onnx), which is not served from a
 * Maven repository and needs its native library. This is NOT keyword spotting: there is no model.
 * It checks that the files the config names can be opened, takes the keyword from the keywords
 * file (the text after '@' on its first line), and reports that keyword when a loud burst of sound
 * follows at least half a second of quiet. Only the members WakeSpotter calls are here.
 */
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import java.io.File
import java.io.InputStream
import kotlin.math.sqrt

/** A 100 ms frame at or above this loudness (RMS of samples in [-1, 1]) is a burst. */
private const val LOUD = 0.1f
/** Frames of quiet that must come before a burst. */
private const val QUIET_FRAMES = 5

class FeatureConfig(val sampleRate: Int, val featureDim: Int)

fun getFeatureConfig(sampleRate: Int, featureDim: Int) = FeatureConfig(sampleRate, featureDim)

class OnlineTransducerModelConfig(val encoder: String, val decoder: String, val joiner: String)

class OnlineModelConfig(val transducer: OnlineTransducerModelConfig, val tokens: String, val modelType: String)

class KeywordSpotterConfig(val featConfig: FeatureConfig, val modelConfig: OnlineModelConfig, val keywordsFile: String)

class KeywordSpotterResult(val keyword: String)

/** The audio fed so far and not yet decoded, with what decoding has found. */
class OnlineStream {
    internal var samples = FloatArray(0)
    internal var quietFrames = 0
    internal var keyword = ""

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples
    }

    fun release() {
        samples = FloatArray(0)
    }
}

class KeywordSpotter(assetManager: AssetManager?, config: KeywordSpotterConfig) {

    private val frame = config.featConfig.sampleRate / 10
    private val keyword: String

    init {
        val model = config.modelConfig
        for (path in listOf(model.transducer.encoder, model.transducer.decoder, model.transducer.joiner, model.tokens)) {
            open(assetManager, path).close()
        }
        val line = open(assetManager, config.keywordsFile).bufferedReader().use { it.readLine() }.orEmpty()
        keyword = line.substringAfter('@', line).trim()
        require(keyword.isNotEmpty()) { "no keyword in ${config.keywordsFile}" }
    }

    private fun open(assets: AssetManager?, path: String): InputStream = assets?.open(path) ?: File(path).inputStream()

    fun createStream() = OnlineStream()

    fun isReady(stream: OnlineStream) = stream.samples.size >= frame

    /** Decodes one frame. */
    fun decode(stream: OnlineStream) {
        val part = stream.samples.copyOfRange(0, frame)
        stream.samples = stream.samples.copyOfRange(frame, stream.samples.size)
        val loudness = sqrt(part.sumOf { (it * it).toDouble() } / frame).toFloat()
        if (loudness < LOUD) {
            stream.quietFrames++
        } else {
            if (stream.quietFrames >= QUIET_FRAMES) stream.keyword = keyword
            stream.quietFrames = 0
        }
    }

    fun getResult(stream: OnlineStream) = KeywordSpotterResult(stream.keyword)

    fun reset(stream: OnlineStream) {
        stream.keyword = ""
    }

    fun release() {}
}
