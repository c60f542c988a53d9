/*
 * One stored memory, with its id, text, and creation and update times.
 */
package com.miritec.pa.memory

data class Memory(val id: Long, val text: String, val createdAt: Long, val updatedAt: Long)
