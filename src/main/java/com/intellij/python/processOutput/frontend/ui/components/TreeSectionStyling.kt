/*
 * Gathers fixed sizes, paddings and one alpha value used by the tree section's components. It
 * holds only constants and has no behavior of its own.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object TreeSectionStyling {
  val ERROR_ICON_OFFSET: Dp = 2.dp
  val ERROR_ICON_SIZE: Dp = 10.dp

  /**
   * These two values are a plain Int and Float rather than Dp, so callers use them as raw numbers.
   */
  const val ERROR_CUTOUT_OFFSET: Int = 6
  const val ERROR_CUTOUT_RADIUS: Float = 13.0f
  /**
   * Used as an alpha, 0.5 draws content at half opacity.
   */
  const val BACKGROUND_PROCESS_ALPHA: Float = 0.5f

  val SEARCH_FIELD_PADDING: PaddingValues = PaddingValues(start = 1.dp, top = 2.dp, bottom = 2.dp)

  val SEARCH_FIELD_CLEAR_ICON_SPACER_WIDTH: Dp = 16.dp
  val SEARCH_FIELD_MARGIN_END: Dp = 8.dp

  val TREE_ITEM_INNER_PADDING: PaddingValues = PaddingValues(horizontal = 4.dp)
  val TREE_ITEM_OUTER_PADDING: PaddingValues = PaddingValues(1.dp)

  val TREE_COLUMN_PADDING: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
  val TREE_ROW_HEIGHT: Dp = 24.dp

  /**
   * This is a single Dp gap, not an Arrangement, so callers pass it to their own spacing.
   */
  val TREE_ITEM_HORIZONTAL_ARRANGEMENT: Dp = 6.dp

  val TREE_ITEM_CONTEXT_PADDING: PaddingValues = PaddingValues(start = 3.dp)
  /**
   * Process rows start 21 dp in while context rows start 3 dp in, which indents process rows by 18
   * dp.
   */
  val TREE_ITEM_PROCESS_PADDING: PaddingValues = PaddingValues(start = 21.dp)
  val TREE_ITEM_PROCESS_WEIGHT_PADDING: PaddingValues = PaddingValues(end = 3.dp)
  val TREE_ITEM_TIME_PADDING: PaddingValues = PaddingValues(end = 6.dp)
}
