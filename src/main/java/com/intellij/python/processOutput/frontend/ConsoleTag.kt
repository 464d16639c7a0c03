package com.intellij.python.processOutput.frontend

/**
 * The bound of every console tag; a caller's tag enum implements it.
 */
interface ConsoleTag

/**
 * Gives the label that the console shows at each section of lines tagged [TTag].
 */
interface ConsoleTagFormatter<TTag : ConsoleTag> {
  /** The label for [tag], or for lines with no tag when it is null. */
  fun colonTagString(tag: TTag?): String
}
