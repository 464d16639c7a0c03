/*
 * Builds the drop-down menu of tree filter items. An instance is passed wherever a MenuScope
 * lambda is expected, and calling it adds one selectable row for each TreeFilter.Item value. The
 * set state.active is both the source of each row's checked look and the thing each click changes.
 * After changing it, the click reports the item's new membership to the controller.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.intellij.python.processOutput.frontend.ProcessOutputBundle
import com.intellij.python.processOutput.frontend.ProcessOutputController
import com.intellij.python.processOutput.frontend.TreeFilter
import com.intellij.python.processOutput.frontend.ui.Icons
import com.intellij.python.processOutput.frontend.ui.toggle

import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.items

/**
 * Implementing the function type lets the menu be handed over directly as menu content, while
 * keeping references to the shared filter state and the controller.
 */
internal class TreeFilterMenu(
  private val state: FilterActionGroupState,
  private val controller: ProcessOutputController,
) : (MenuScope) -> Unit {

  override fun invoke(scope: MenuScope) {
    with(scope) {
      // In onItemClick the toggle runs before the contains check, so the controller gets the
      // item's new state. For example, clicking an active item removes it and reports false.
      items(
        items = TreeFilter.Item.values().toList(),
        isSelected = { item -> state.active.contains(item) },
        onItemClick = { item ->
          state.active.toggle(item)
          controller.onTreeFilterItemToggled(item, state.active.contains(item))
        },
        content = { item ->
          val testTag = item.testTag
          val rowModifier = if (testTag != null) {
            // The test tag is set only for items that define one. Other items fall back to the
            // plain Modifier below.
            Modifier.testTag(testTag)
          }
          else {
            Modifier
          }

          Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // This reads the same state.active as isSelected, so the check icon and the menu's
            // selection always agree when the row recomposes.
            if (state.active.contains(item)) {
              Icon(
                key = Icons.Keys.checked,
                contentDescription = ProcessOutputBundle.message("process.output.icon.description.checked"),
                modifier = Modifier.testTag("ProcessOutput.FilterActionGroup.CheckedIcon"),
              )
            }
            else {
              // Keeps titles aligned with checked items
              Spacer(Modifier.width(16.dp))
            }

            Text(item.title)
          }
        }
      )
    }
  }
}
