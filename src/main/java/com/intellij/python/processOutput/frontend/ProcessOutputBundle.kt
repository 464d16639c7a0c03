/*
 * Looks up UI texts by key in the messages.ProcessOutputBundle resource bundle, which is loaded on
 * first use. A missing key throws.
 */
package com.intellij.python.processOutput.frontend

import java.util.ResourceBundle

/**
 * The process output's texts, from messages/ProcessOutputBundle.properties.
 */
object ProcessOutputBundle {
  private val bundle = ResourceBundle.getBundle("messages.ProcessOutputBundle")

  /** The text under [key]. */
  fun message(key: String): String = bundle.getString(key)
}
