package com.miritec.pa.chat

import com.miritec.pa.actions.ActionStatus

/** An action proposed in chat: the tool, its arguments and its status. */
data class Suggestion(
    val tool: String,
    val args: Map<String, String>,
    val status: ActionStatus = ActionStatus.WAITING,
)
