/*
 * Fixed console spacing: the inset before each line and the room kept for copy buttons.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object ConsoleStyling {
  val LINE_START_PADDING: Dp = 8.dp
  val COPY_SECTION_BUTTON_SPACE_SIZE: Dp = 24.dp
}
