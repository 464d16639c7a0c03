// Stand-in for the Jewel UI library's theme, which no registry here serves: only the members this
// project calls.
package org.jetbrains.jewel.foundation.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/**
 * The theme's text styles.
 */
object JewelTheme {
  /** Monospace style for console text. */
  val consoleTextStyle: TextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)
}
