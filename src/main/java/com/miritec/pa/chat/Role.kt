/*
 * Who wrote a chat message, saved in MessageRow by its name.
 */
package com.miritec.pa.chat

enum class Role { USER, ASSISTANT }
