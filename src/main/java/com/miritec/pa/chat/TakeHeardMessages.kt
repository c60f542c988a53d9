/*
 * Suspends on heard.take() and returns its HeardMessages to the view model.
 */
package com.miritec.pa.chat

import com.miritec.pa.heard.HeardMessages

internal suspend fun ChatViewModel.takeHeardMessages(): HeardMessages = heard.take()

/** The apps picked to be heard; none picked means hearing is off. */
internal fun ChatViewModel.heardApps(): Set<String> = heard.apps
