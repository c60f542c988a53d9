/*
 * Suspends on heard.take() and returns its HeardMessages to the view model.
 */
package com.miritec.pa.chat

import com.miritec.pa.heard.HeardMessages

private suspend fun ChatViewModel.takeHeardMessages(): HeardMessages = heard.take()
