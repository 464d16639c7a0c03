// Stand-in for the Jewel UI library's components, which no registry here serves: only the members
// this project calls, handing on to Compose Foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.skia.Image as SkiaImage

/** A vertical scrollbar for [scrollState]. */
@Composable
fun VerticalScrollbar(scrollState: ScrollState, modifier: Modifier = Modifier) {
  androidx.compose.foundation.VerticalScrollbar(rememberScrollbarAdapter(scrollState), modifier)
}

/** A horizontal scrollbar for [scrollState]. */
@Composable
fun HorizontalScrollbar(scrollState: ScrollState, modifier: Modifier = Modifier) {
  androidx.compose.foundation.HorizontalScrollbar(rememberScrollbarAdapter(scrollState), modifier)
}

/** The width that content keeps clear of a vertical scrollbar. */
@Composable
fun scrollbarContentSafePadding(): Dp = LocalScrollbarStyle.current.thickness

/** Plain text in [style], with [fontWeight] over the style's own weight. */
@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  fontWeight: FontWeight? = null,
  style: TextStyle = TextStyle.Default,
) {
  // This stub falls back to Compose's default text style with no theme colour. Jewel's Text
  // defaults to the theme's text style.
  BasicText(text, modifier, style.merge(fontWeight = fontWeight))
}

/** Draws the classpath image that [key] names. */
@Composable
fun Icon(key: IconKey, contentDescription: String?, modifier: Modifier = Modifier) {
  val bitmap = remember(key.path) {
    val bytes = Thread.currentThread().contextClassLoader.getResourceAsStream(key.path)!!.use { it.readBytes() }
    SkiaImage.makeFromEncoded(bytes).toComposeImageBitmap()
  }
  Image(bitmap, contentDescription, modifier)
}

/** Collects the rows of a menu. */
class MenuScope internal constructor() {
  internal val rows = mutableListOf<@Composable () -> Unit>()
}

/** Adds one selectable row per item; a click on a row calls [onItemClick] with its item. */
fun <T> MenuScope.items(
  items: List<T>,
  isSelected: (T) -> Boolean,
  onItemClick: (T) -> Unit,
  content: @Composable (T) -> Unit,
) {
  for (item in items) {
    rows += {
      Box(Modifier.fillMaxWidth().selectable(isSelected(item)) { onItemClick(item) }.padding(8.dp, 4.dp)) {
        content(item)
      }
    }
  }
}

/** Shows the menu that [content] fills in a popup. */
@Composable
fun PopupMenu(onDismissRequest: () -> Unit, content: MenuScope.() -> Unit) {
  val scope = MenuScope().apply(content)
  Popup(onDismissRequest = onDismissRequest) {
    // This stub paints a fixed white background and a grey border. Jewel's popup menu takes its
    // colours and shape from the theme.
    Column(Modifier.width(IntrinsicSize.Max).background(Color.White).border(1.dp, Color.Gray)) {
      scope.rows.forEach { it() }
    }
  }
}
