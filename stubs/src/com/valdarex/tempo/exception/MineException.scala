package com.valdarex.tempo.exception

/**
 * Stand-in for the mining platform's checked exception: a message, and a message with its cause.
 */
class MineException(message: String, cause: Throwable) extends Exception(message, cause) {
  def this(message: String) = this(message, null)
}
