/*
 * Draws a cat mascot image at a fixed aspect ratio and pairs it with mood-dependent text in three
 * layouts: stacked, side by side, or text alone. Every layout sends its text through CatWords,
 * which resolves the mood's string resource and marks it as a polite live region. Cat is the only
 * path to the artwork. BrandTheme colors decide both the text color and whether the rim layer is
 * drawn.
 */
package com.miritec.pa.ui.cat

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.miritec.pa.ui.theme.BrandTheme
import com.miritec.pa.ui.theme.MascotState

/** Width-to-height aspect ratio of the cat artwork. */
private const val CAT_SHAPE = 1.8351648f

/**
 * Cat mascot in the artwork of [pose] at the given [width]; height follows the [CAT_SHAPE] aspect
 * ratio. When the theme defines a mascot rim, a faint rim image is drawn behind the cat.
 */
@Composable
fun Cat(width: Dp, pose: MascotState, modifier: Modifier = Modifier) {
  val art = catArt(pose)
  // Width is set first and aspectRatio derives the height from it, so 88dp wide gives about
  // 47.95dp tall.
  Box(modifier = modifier.width(width).aspectRatio(CAT_SHAPE), contentAlignment = Alignment.TopStart) {
    if (BrandTheme.colors.mascotRim != null) {
      // The rim is composed before the cat, so it sits underneath the cat at 30% opacity; the
      // theme's rim value is only tested for presence here.
      Image(
          painter = painterResource(art.rim),
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
          alpha = 0.3f,
      )
    }
    for (layer in listOf(art.cat, art.detail, art.marks)) {
      Image(painter = painterResource(layer), contentDescription = null, modifier = Modifier.fillMaxSize())
    }
  }
}

/** The hero treatment — big focal cat with speech text beneath it. */
@Composable
fun CatHero(mood: CatMood, moving: Boolean, size: Dp = 176.dp) {
  Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // The cat is drawn at 1.3 times size, so the default 176dp yields a cat 228.8dp wide and about
    // 124.7dp tall.
    Cat(width = size * 1.3f, pose = mood.pose)
    // The hero uses bodyMedium, a smaller style than the bodyLarge used by the row and text-only
    // forms.
    CatWords(mood = mood, style = MaterialTheme.typography.bodyMedium)
  }
}

/** Side-by-side cat + words. */
@Composable
fun CatRow(mood: CatMood, moving: Boolean) {
  Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The cat keeps a fixed 88dp width whatever the text length, and the words take the row width
    // that remains after the 8dp gap.
    Cat(width = 88.dp, pose = mood.pose)
    CatWords(mood = mood, style = MaterialTheme.typography.bodyLarge)
  }
}

/** No mascot — just the cat's words. */
@Composable
fun CatSays(mood: CatMood) {
  CatWords(mood = mood, style = MaterialTheme.typography.bodyLarge)
}

@Composable
private fun CatWords(mood: CatMood, style: TextStyle) {
  // stringResource resolves mood.words as a resource ID in the current locale, and every layout
  // gets the same centered, muted text.
  Text(
      text = stringResource(mood.words),
      // Polite live region so screen readers announce the cat's words as its mood changes.
      modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
      style = style,
      color = BrandTheme.colors.textMuted,
      textAlign = TextAlign.Center,
  )
}
