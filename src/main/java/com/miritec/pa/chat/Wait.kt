package com.miritec.pa.chat

/** A pause of [amount] in [unit]. */
data class Wait(val amount: Int, val unit: WaitUnit)
