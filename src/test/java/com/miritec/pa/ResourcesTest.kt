package com.miritec.pa

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The packaged apk and the checked-in R.java agree: app resources resolve through their pinned ids. */
@RunWith(AndroidJUnit4::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun appResourcesResolveThroughPinnedIds() {
        assertEquals("app_name", context.resources.getResourceEntryName(R.string.app_name))
        assertTrue(context.getString(R.string.app_name).isNotBlank())
        assertEquals("brand_accent", context.resources.getResourceEntryName(R.color.brand_accent))
        assertEquals(1, context.resources.getQuantityString(R.plurals.wait_minutes, 1, 1).count { it == '1' })
    }
}
