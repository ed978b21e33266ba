/*
 * Captures System.out around App.main and checks that the printed text is Hello World!.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase

import java.io.{ByteArrayOutputStream, PrintStream}

import org.junit.Assert.assertEquals
import org.junit.Test

class AppTest {

  @Test
  def mainPrintsHelloWorld(): Unit = {
    val out = new ByteArrayOutputStream()
    val saved = System.out
    System.setOut(new PrintStream(out, true))
    // Restoring in finally means a main that throws cannot leave later output redirected.
    try App.main(Array()) finally System.setOut(saved)
    assertEquals("Hello World!", out.toString.trim)
  }
}
