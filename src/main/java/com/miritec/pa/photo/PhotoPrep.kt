/*
 * Prepares photos for sending. cameraTarget empties a cache folder and returns one file plus a
 * FileProvider URI for the camera to write into, and forgetCameraPhotos empties that folder again.
 * preparePhoto works on the IO dispatcher: it decodes the image already scaled to the size limit,
 * then re-encodes it as JPEG at falling quality until it fits the byte cap. It returns null when
 * the image cannot be read or will not fit.
 */
package com.miritec.pa.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Photos shrink twice on the way out: to [PHOTO_LONGEST_SIDE] pixels on their longest
 * side while decoding, and to at most [MAX_PHOTO_BYTES] bytes while re-encoding.
 */
const val PHOTO_LONGEST_SIDE = 1280
const val MAX_PHOTO_BYTES = 900 * 1024

/**
 * Throwaway folder inside the app's cache directory that the camera writes to.
 * It is wiped before every capture; [forgetCameraPhotos] clears it otherwise.
 */
private const val FOLDER = "photos"

/**
 * The one-shot file the camera writes into, with the URI the capture intent is given.
 */
fun cameraTarget(context: Context): Pair<File, Uri> {
    val dir = File(context.cacheDir, FOLDER).apply { mkdirs() }
    // Earlier captures are deleted first, so only the newest file is ever kept; if listFiles
    // returns null, nothing is deleted.
    dir.listFiles()?.forEach { it.delete() }
    val file = File(dir, "camera.jpg")
    // The authority must match a FileProvider declared for packageName plus ".photos", or
    // getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.photos", file)
    return file to uri
}

/**
 * Clear the cached capture copies. A missing folder is already clean; nothing can
 * fail loudly, so there is nothing to report.
 */
fun forgetCameraPhotos(context: Context) {
    File(context.cacheDir, FOLDER).listFiles()?.forEach { it.delete() }
}

/**
 * Shrink a picked or captured photo to an over-the-wire byte string. Decoded at the
 * target size (so a huge image never lands in memory whole) and re-encoded JPEG,
 * stepping quality down until [MAX_PHOTO_BYTES] holds; null when it cannot be made to
 * fit or could not be read at all.
 */
suspend fun preparePhoto(context: Context, uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
    val bitmap = try {
        val source = ImageDecoder.createSource(context.contentResolver, uri)
        ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
            val longest = maxOf(info.size.width, info.size.height)
            if (longest > PHOTO_LONGEST_SIDE) {
                // Example: 4000x3000 gives scale 0.32 and a target of 1280x960. Images at or under
                // 1280 on their longest side keep their size.
                val scale = PHOTO_LONGEST_SIDE.toDouble() / longest.toDouble()
                // coerceAtLeast(1) keeps a very thin image from scaling to zero: 10000x3 would
                // give a height of 0.384, which is raised to 1.
                decoder.setTargetSize(
                    (info.size.width * scale).toInt().coerceAtLeast(1),
                    (info.size.height * scale).toInt().coerceAtLeast(1),
                )
            }
            // A software copy: it is compressed and recycled here, never drawn.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        }
    } catch (e: IOException) {
        // A source that cannot be opened, decoded, accessed or held in memory all end the same
        // way, as null.
        return@withContext null
    } catch (e: IllegalArgumentException) {
        return@withContext null
    } catch (e: SecurityException) {
        return@withContext null
    } catch (e: OutOfMemoryError) {
        return@withContext null
    }
    try {
        // Quality steps down from 82 by 12 while the result is still too large,
        // stopping before it would fall under 40.
        var quality = 82
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.toByteArray()
            }
            // The qualities tried are 82, 70, 58 and 46; after 46 the value drops to 34 and the
            // loop stops, so there are at most four encodes.
            quality -= 12
        } while (bytes.size > MAX_PHOTO_BYTES && quality >= 40)
        bitmap.recycle()
        // If even quality 46 is over the cap, the result is null rather than an oversized array.
        bytes.takeIf { it.size <= MAX_PHOTO_BYTES }
    } catch (e: IOException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: SecurityException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }
}
