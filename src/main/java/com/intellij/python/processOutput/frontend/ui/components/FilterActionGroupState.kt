/*
 * Keeps the checked tree filter items in a snapshot set, so any add or remove recomposes whatever
 * reads it.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateSet
import com.intellij.python.processOutput.frontend.TreeFilter

/**
 * The tree filter menu's state: [active] holds the checked items.
 */
internal class FilterActionGroupState {
  val active: SnapshotStateSet<TreeFilter.Item> = mutableStateSetOf()
}
