package com.miritec.pa.ui.cat

import androidx.annotation.DrawableRes
import com.miritec.pa.R
import com.miritec.pa.ui.theme.MascotState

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

/*
 * Maps each mascot pose to its five layer drawables, building a new CatArt on every call. The when
 * has no else branch, so every MascotState value must have a row here before the code compiles.
 */
/**
 * The artwork for a pose.
 */
internal fun catArt(pose: MascotState): CatArt = when (pose) {
    // Arguments follow the constructor order rim, cat, detail, marks, muted, and each resource
    // name repeats that layer, so a swapped argument would put one layer's drawable in another
    // layer's slot.
    MascotState.IDLE -> CatArt(R.drawable.cat_idle_rim, R.drawable.cat_idle_cat, R.drawable.cat_idle_detail, R.drawable.cat_idle_marks, R.drawable.cat_idle_muted)
    MascotState.LISTENING -> CatArt(R.drawable.cat_listening_rim, R.drawable.cat_listening_cat, R.drawable.cat_listening_detail, R.drawable.cat_listening_marks, R.drawable.cat_listening_muted)
    MascotState.THINKING -> CatArt(R.drawable.cat_thinking_rim, R.drawable.cat_thinking_cat, R.drawable.cat_thinking_detail, R.drawable.cat_thinking_marks, R.drawable.cat_thinking_muted)
    MascotState.SPEAKING -> CatArt(R.drawable.cat_speaking_rim, R.drawable.cat_speaking_cat, R.drawable.cat_speaking_detail, R.drawable.cat_speaking_marks, R.drawable.cat_speaking_muted)
    MascotState.SUCCESS -> CatArt(R.drawable.cat_success_rim, R.drawable.cat_success_cat, R.drawable.cat_success_detail, R.drawable.cat_success_marks, R.drawable.cat_success_muted)
    MascotState.ERROR -> CatArt(R.drawable.cat_error_rim, R.drawable.cat_error_cat, R.drawable.cat_error_detail, R.drawable.cat_error_marks, R.drawable.cat_error_muted)
    // Sleeping gets its own artwork here even though catMood reaches this pose in two ways, AI off
    // and resting.
    MascotState.SLEEPING -> CatArt(R.drawable.cat_sleeping_rim, R.drawable.cat_sleeping_cat, R.drawable.cat_sleeping_detail, R.drawable.cat_sleeping_marks, R.drawable.cat_sleeping_muted)
    MascotState.EXCITED -> CatArt(R.drawable.cat_excited_rim, R.drawable.cat_excited_cat, R.drawable.cat_excited_detail, R.drawable.cat_excited_marks, R.drawable.cat_excited_muted)
    MascotState.WORKING -> CatArt(R.drawable.cat_working_rim, R.drawable.cat_working_cat, R.drawable.cat_working_detail, R.drawable.cat_working_marks, R.drawable.cat_working_muted)
    // The last pose also needs all five layers, muted included, like every other row.
    MascotState.OFFLINE -> CatArt(R.drawable.cat_offline_rim, R.drawable.cat_offline_cat, R.drawable.cat_offline_detail, R.drawable.cat_offline_marks, R.drawable.cat_offline_muted)
}
