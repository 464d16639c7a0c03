/*
 * Checks TreeFilterMenu inside PopupMenu. Entries must appear top to bottom in enum order. Each
 * click on an entry must flip its membership in FilterActionGroupState.active, show or hide its
 * checked icon, and report the new state to the controller.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.intellij.python.processOutput.frontend.ProcessOutputController
import com.intellij.python.processOutput.frontend.TreeFilter
import org.jetbrains.jewel.ui.component.PopupMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class TreeFilterMenuTest {
  @get:Rule
  val rule = createComposeRule()

  @Test
  fun `items are listed in order and a click toggles one and reports its new state`() {
    val state = FilterActionGroupState()
    val toggles = mutableListOf<Pair<TreeFilter.Item, Boolean>>()
    val controller = object : ProcessOutputController {
      override fun onTreeFilterItemToggled(item: TreeFilter.Item, enabled: Boolean) {
        toggles += item to enabled
      }
    }
    rule.setContent { PopupMenu(onDismissRequest = {}, content = TreeFilterMenu(state, controller)) }

    // Each entry is found by its bundle title; strictly rising tops mean the entries are in enum
    // order.
    val tops = TreeFilter.Item.values().map { rule.onNodeWithText(it.title).fetchSemanticsNode().boundsInRoot.top }
    assertTrue(tops.zipWithNext().all { (above, below) -> above < below })
    // The unmerged tree is needed to find the icon inside its row, because the selectable row
    // merges the semantics of its children.
    val checked = rule.onAllNodesWithTag("ProcessOutput.FilterActionGroup.CheckedIcon", useUnmergedTree = true)
    checked.assertCountEquals(0)

    val showTime = rule.onNodeWithText(TreeFilter.Item.SHOW_TIME.title)
    showTime.performClick()
    checked.assertCountEquals(1)
    assertEquals(setOf(TreeFilter.Item.SHOW_TIME), state.active.toSet())

    showTime.performClick()
    checked.assertCountEquals(0)
    assertEquals(emptySet<TreeFilter.Item>(), state.active.toSet())
    // The controller sees true and then false, each time the state that follows the click.
    assertEquals(listOf(TreeFilter.Item.SHOW_TIME to true, TreeFilter.Item.SHOW_TIME to false), toggles)
  }
}
