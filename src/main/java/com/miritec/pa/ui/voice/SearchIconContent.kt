/*
 * Holds a reusable search icon as a composable lambda; the icon is decorative and has no content
 * description.
 */
package com.miritec.pa.ui.voice

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.miritec.pa.R

internal val searchIconContent = @Composable {
    Icon(painterResource(R.drawable.ic_search), contentDescription = null)
}
