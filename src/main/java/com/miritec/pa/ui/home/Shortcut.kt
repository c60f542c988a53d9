package com.miritec.pa.ui.home

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** Icon and label resources of a shortcut; `words` is optional. */
class Shortcut(@param:DrawableRes val icon: Int, @param:StringRes val label: Int, @param:StringRes val words: Int?)
