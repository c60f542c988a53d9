package com.miritec.pa.ui.cat

import androidx.annotation.DrawableRes

/**
 * One pose's artwork, one drawable per layer: the outline (`rim`),
 * the silhouette (`cat`), the face (`detail`), the extra marks
 * (`marks`) and the muted variant (`muted`).
 */
internal class CatArt(
    @DrawableRes val rim: Int,
    @DrawableRes val cat: Int,
    @DrawableRes val detail: Int,
    @DrawableRes val marks: Int,
    @DrawableRes val muted: Int,
)
