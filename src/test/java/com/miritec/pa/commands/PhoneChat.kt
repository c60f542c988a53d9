package com.miritec.pa.commands

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.miritec.pa.chat.ChatMessage
import com.miritec.pa.chat.ChatViewModel
import com.miritec.pa.waitFor
import org.junit.Assert.assertTrue

/** The chat view model on a fresh app, fed lines as the chat screen feeds them. */
class PhoneChat {
    val app: Application = ApplicationProvider.getApplicationContext()
    val vm = ChatViewModel(app)

    /** Sends [line] and gives the answer made on the phone. */
    fun say(line: String): String {
        var answer: ChatMessage? = null
        // send is refused until the saved chat has loaded
        waitFor { vm.send(line) { answer = it } }
        waitFor { answer != null }
        assertTrue(answer!!.local)
        return answer!!.text
    }

    /** Taps an offer's button and gives the reply it posts. */
    fun tap(button: ChatViewModel.() -> Unit): String {
        val before = vm.state.messages.size
        vm.button()
        waitFor { vm.state.messages.size > before }
        return vm.state.messages.last().text
    }
}
