/*
 * Lists the tree filter menu's entries and the callback that reports their toggles. Each Item
 * keeps a bundle key, which is resolved again on every read of title, and the tag that UI tests
 * find it by.
 */
package com.intellij.python.processOutput.frontend

/**
 * What the process tree can show.
 */
object TreeFilter {
  /**
   * One entry of the tree filter menu, with its [testTag] where it has one.
   */
  enum class Item(private val titleKey: String, val testTag: String?) {
    SHOW_TIME("process.output.tree.filter.showTime", "ProcessOutput.TreeFilter.ShowTime"),
    SHOW_BACKGROUND_PROCESSES("process.output.tree.filter.showBackgroundProcesses", "ProcessOutput.TreeFilter.ShowBackgroundProcesses");

    /** The item's title in the menu. */
    val title: String
      get() = ProcessOutputBundle.message(titleKey)
  }
}

/**
 * Takes what the user does in the process output.
 */
interface ProcessOutputController {
  /** Called after [item] was toggled in the tree filter menu; [enabled] is its new state. */
  fun onTreeFilterItemToggled(item: TreeFilter.Item, enabled: Boolean)
}
