package com.miritec.pa.chat

import com.miritec.pa.connection.ConnectionRepository

/** Whether the AI is on, as the weather path asks it. */
internal suspend fun ConnectionRepository.weatherAiOn(): Boolean = aiOn()
