package com.miritec.pa.chat

/**
 * The chat transport seam. Tests drive the whole exchange through a
 * substitute, so the glue must be exercisable off-device.
 */
interface ChatApi {
    /**
     * One exchange, whole. [requestId] goes out in the request body.
     */
    fun send(
        address: String,
        token: String,
        turns: List<Turn>,
        clientTime: String,
        requestId: String,
    ): ChatResult
}
