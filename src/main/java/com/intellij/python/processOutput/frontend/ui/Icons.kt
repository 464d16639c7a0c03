/*
 * Names classpath icon images, and adds a toggle that flips membership: an absent item is added
 * and a present one removed.
 */
package com.intellij.python.processOutput.frontend.ui

import org.jetbrains.jewel.ui.icon.IconKey

/**
 * The process output's icons.
 */
object Icons {
  /** Keys of the icon images under resources/icons. */
  object Keys {
    val copy: IconKey = IconKey("icons/copy.png")
    val checked: IconKey = IconKey("icons/checked.png")
  }
}

/**
 * Removes [item] when the set holds it, else adds it.
 */
fun <T> MutableSet<T>.toggle(item: T) {
  if (!remove(item)) add(item)
}
