package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.IntSize

/**
 * What [ConsoleContainer] hands to its content: its measured size, scroll states and wrap mode.
 */
data class ConsoleContext(
  val consoleContainerSize: IntSize,
  val verticalScrollState: ScrollState,
  val horizontalScrollState: ScrollState,
  val wrapContent: Boolean,
)

/**
 * One line of console output, with its [tag], or null for a line with no tag.
 */
data class ConsoleLine<TTag>(val text: CharSequence, val tag: TTag?)

/**
 * A run of lines with the same tag: its first [line], that line's offset in the text, and the
 * line's index in the lines.
 */
internal data class Section<TTag>(val line: ConsoleLine<TTag>, val startIndex: Int, val index: Int)
