/*
 * Draws a read-only, scrollable console in Compose. ConsoleContainer measures the space it fills
 * and keeps that size, its scroll states and the wrap flag in a ConsoleContext state, which it
 * passes as the receiver to its content. ConsoleOutput runs in that context and joins all lines
 * into one text in a selectable read-only text field. It groups runs of lines with the same tag
 * into sections and uses the field's text layout to place a tag label and a copy button beside
 * each section's first line. Scrolling on focus is turned off, so when the selection changes
 * ConsoleOutput scrolls the container itself to keep the selection end visible.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import com.intellij.python.processOutput.frontend.ProcessOutputBundle
import com.intellij.python.processOutput.frontend.ConsoleTag
import com.intellij.python.processOutput.frontend.ConsoleTagFormatter
import com.intellij.python.processOutput.frontend.ui.Icons
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.HorizontalScrollbar
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticalScrollbar
import org.jetbrains.jewel.ui.component.scrollbarContentSafePadding

/**
 * An empty console that takes up the whole size of the available space.
 * If the content size is bigger than the available space it becomes scrollable.
 *
 * The container turns into a normal column and must be filled with content inside.
 * Use [ConsoleOutput] to fill the container with lines of text.
 *
 * @param wrapContent - wrap text instead of line cutting or horizontal scrollbars.
 */
@Composable
fun ConsoleContainer(
  verticalScrollState: ScrollState = rememberScrollState(),
  horizontalScrollState: ScrollState = rememberScrollState(),
  wrapContent: Boolean = false,
  content: @Composable ConsoleContext.() -> Unit,
) {
  // Holds the container size as soon as it has been measured.
  val boxContext = remember {
    // Created once and then replaced with copies: the size comes from onGloballyPositioned below
    // and wrapContent from the effect below, so content reading boxContext.value recomposes on
    // each change.
    mutableStateOf(
      ConsoleContext(
        consoleContainerSize = IntSize.Zero,
        verticalScrollState = verticalScrollState,
        horizontalScrollState = horizontalScrollState,
        wrapContent = wrapContent,
      )
    )
  }

  // Runs on first composition and whenever wrapContent changes, copying the new flag into the
  // shared context.
  LaunchedEffect(wrapContent) {
    boxContext.value = boxContext.value.copy(wrapContent = wrapContent)
  }

  // The measured size is stored after each layout; ConsoleOutput uses it as the row's minimum
  // width and as the viewport when scrolling the selection into view.
  Box(modifier = Modifier
    .fillMaxSize()
    .onGloballyPositioned { boxContext.value = boxContext.value.copy(consoleContainerSize = it.size) }
  ) {
    // With this spec, focus or bring-into-view requests from the text field never scroll the
    // container, which leaves the selection effect in ConsoleOutput as the only automatic
    // scrolling.
    CompositionLocalProvider(LocalBringIntoViewSpec provides NoScrollOnFocusBringIntoViewSpec) {
      Box {
        // Horizontal scrolling is applied only when lines are not wrapped; when wrapping, the text
        // is held to the visible width instead.
        val scrollModifier =
          if (!wrapContent) {
            Modifier.verticalScroll(verticalScrollState).horizontalScroll(horizontalScrollState)
          }
          else {
            Modifier.verticalScroll(verticalScrollState)
          }

        Column(scrollModifier.fillMaxSize()) {
          boxContext.value.content()
        }

        // Both scrollbars sit in the same Box as the column, drawn over its edges rather than
        // beside it.
        VerticalScrollbar(
          verticalScrollState,
          Modifier.fillMaxHeight().align(Alignment.CenterEnd)
        )

        if (!wrapContent) {
          HorizontalScrollbar(
            horizontalScrollState,
            Modifier
              .fillMaxWidth()
              .align(Alignment.BottomCenter)
              // Make space for the vertical scrollbar.
              .padding(end = scrollbarContentSafePadding())
          )
        }
      }
    }
  }
}

/**
 * Returning 0 for every offset and size means a bring-into-view request never moves the scroll
 * position.
 */
private val NoScrollOnFocusBringIntoViewSpec = object : BringIntoViewSpec {
  override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
}

@Composable
fun <TTag> ConsoleContext.ConsoleOutput(
  lines: List<ConsoleLine<TTag>>,
  formatter: ConsoleTagFormatter<TTag>,
  displayTags: Boolean = true,
  displayCopyButtons: Boolean = false,
  inputTestTag: String? = null,
  tagTestTag: String? = null,
  copyButtonTestTag: String? = null,
  onCopy: (ConsoleLine<TTag>, index: Int) -> Unit = { _, _ -> },
)
  where TTag : Enum<TTag>, TTag : ConsoleTag {

  val density = LocalDensity.current
  // Holds the whole console text and the user's current selection.
  val input = remember { mutableStateOf(TextFieldValue(AnnotatedString(""))) }
  val sectionsInfo = remember { mutableStateOf(emptyList<Section<TTag>>()) }
  // Set from the text field's onTextLayout; labels, copy buttons and scrolling all wait until it
  // is non-null.
  val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
  // xPosition is the text field's offset in the row and yPosition the row's offset in the column;
  // both turn cursor rectangles into viewport coordinates.
  val xPosition = remember { mutableStateOf(0f) }
  val yPosition = remember { mutableStateOf(0f) }

  LaunchedEffect(lines, formatter, displayTags) {
    val sectionsList = mutableListOf<Section<TTag>>()
    val annotatedString = buildAnnotatedString {
      var index = 0
      var previousTag: TTag? = null

      lines.forEachIndexed { i, line ->
        val currentIndex: Int = index
        append(line.text).append('\n')
        index += line.text.length + 1

        // previousTag starts as null, so the first line opens a section unless its tag is null.
        // Consecutive lines with the same tag share one section, which gets one tag label and one
        // copy button.
        if (line.tag != previousTag) {
          // The tag is different: create a new section.
          sectionsList.add(Section(line, currentIndex, i))
        }

        previousTag = line.tag
      }
    }

    // Only the text is replaced; copy keeps the existing selection.
    input.value = input.value.copy(annotatedString = annotatedString)
    sectionsInfo.value = sectionsList
  }

  val sections = sectionsInfo.value
  val textLayoutResultValue = textLayoutResult.value
  val inputRange = input.value.selection

  // Restarts on each selection change; a collapsed selection, which is just a caret, causes no
  // scrolling.
  LaunchedEffect(inputRange) {
    val selection = input.value.selection
    if (selection.collapsed) return@LaunchedEffect

    val width = this@ConsoleOutput.consoleContainerSize.width
    val height = this@ConsoleOutput.consoleContainerSize.height
    val layout = textLayoutResult.value ?: return@LaunchedEffect  // Text layout not received yet

    // What we need to scroll to if we are out of the viewport bounds
    val rect = layout.getCursorRect(selection.end)
    // Subtracting the scroll values gives the caret edges relative to the visible area.
    val top = rect.top - this@ConsoleOutput.verticalScrollState.value
    val bottom = rect.bottom - this@ConsoleOutput.verticalScrollState.value
    val left = rect.left - this@ConsoleOutput.horizontalScrollState.value
    val right = rect.right - this@ConsoleOutput.horizontalScrollState.value

    val vScroll = when {
      // Account for the vertical position of the row within the container
      top + yPosition.value < 0 -> rect.top.toInt() + yPosition.value.toInt()
      // Example: rect.bottom 520, vertical scroll 100, yPosition 0, height 300: 420 > 300, so the
      // scroll goes to 520 - 300 = 220 and the caret's bottom lines up with the viewport's bottom.
      bottom + yPosition.value > height -> rect.bottom.toInt() - height + yPosition.value.toInt()
      else -> null
    }

    val hScroll = when {
      // Account for the horizontal position of the input within the row
      left + xPosition.value < 0 -> rect.left.toInt() + xPosition.value.toInt()
      right + xPosition.value > width -> rect.right.toInt() - width + xPosition.value.toInt()
      else -> null
    }

    // scrollTo suspends, and a newer selection change cancels this run before the horizontal
    // scroll if it happens first.
    vScroll?.let { this@ConsoleOutput.verticalScrollState.scrollTo(it) }
    hScroll?.let { this@ConsoleOutput.horizontalScrollState.scrollTo(it) }
  }

  // A minimum width equal to the container's lets the spacer or the weighted field push the copy
  // buttons to the right edge even when the text is narrower.
  Row(
    modifier = Modifier
      .onGloballyPositioned { yPosition.value = it.positionInParent().y }
      .widthIn(min = with(density) { this@ConsoleOutput.consoleContainerSize.width.toDp() }),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    // Tag labels are overlaid in one Box, each shifted down to the y of its section's first line,
    // so they line up with the text.
    Column(Modifier.padding(start = ConsoleStyling.LINE_START_PADDING)) {
      if (displayTags) {
        Box {
          composeForEachWithinLayout(sections, textLayoutResultValue) { line, y, index ->
            val text = formatter.colonTagString(line.tag)
            Text(
              text,
              fontWeight = FontWeight.Thin,
              style = JewelTheme.consoleTextStyle,
              modifier = Modifier
                .offset(y = y)
                .padding(end = ConsoleStyling.LINE_START_PADDING)
                .let {
                  if (tagTestTag != null) it.testTag(tagTestTag)
                  else it
                }
            )
          }
        }
      }
    }

    if (this@ConsoleOutput.wrapContent) {
      // The weighted column limits the field to the remaining width, which makes it wrap; in the
      // other branch the field keeps its natural width and the spacer takes the rest.
      Column(Modifier.weight(1f).onGloballyPositioned { xPosition.value = it.positionInParent().x }) {
        ConsoleInput(inputTestTag, input = input, textLayoutResult)
      }
    }
    else {
      ConsoleInput(inputTestTag, input, textLayoutResult, Modifier.onGloballyPositioned { xPosition.value = it.positionInParent().x })

      Spacer(Modifier.weight(1f))
    }

    // Keeps the copy buttons clear of the vertical scrollbar.
    Column(Modifier.padding(end = scrollbarContentSafePadding())) {
      if (displayCopyButtons) {
        Box {
          // sectionIndex is the index in lines of the section's first line, and it is what onCopy
          // receives; remember keeps the click lambda stable until one of its keys changes.
          composeForEachWithinLayout(sections, textLayoutResultValue) { line, y, sectionIndex ->
            Box(Modifier.offset(y = y)) {
              ActionIconButton(
                key = Icons.Keys.copy,
                contentDescription = ProcessOutputBundle.message("process.output.output.copySection.tooltip"),
                onClick = remember(onCopy, line, sectionIndex) { { onCopy(line, sectionIndex) } },
                modifier =
                  Modifier
                    .size(ConsoleStyling.COPY_SECTION_BUTTON_SPACE_SIZE)
                    .let { if (copyButtonTestTag != null) it.testTag(copyButtonTestTag) else it }
              )
            }
          }
        }
      }
    }
  }
}

/**
 * For each section, finds the top of its start offset in the text layout, converts it to Dp and
 * calls callback. It draws nothing before a layout exists, and it skips sections whose offset is
 * past the laid-out text, for example when the sections are newer than the last layout.
 */
@Composable
private fun <TTag : ConsoleTag> composeForEachWithinLayout(
  sections: List<Section<TTag>>,
  layout: TextLayoutResult?,
  callback: @Composable (ConsoleLine<TTag>, Dp, Int) -> Unit,
) {
  if (layout == null) return
  val len = layout.layoutInput.text.length

  val density = LocalDensity.current
  for (section in sections) {
    val (line, startIndex, index) = section

    if (startIndex !in 0..len) continue
    val y = with(density) { layout.getCursorRect(startIndex).top.toDp() }
    callback(line, y, index)
  }
}

@Composable
private fun ConsoleInput(
  inputTestTag: String?,
  input: MutableState<TextFieldValue>,
  textLayoutResult: MutableState<TextLayoutResult?>,
  modifier: Modifier = Modifier,
) {
  // Read-only but still selectable: onValueChange stores selection changes, which start the scroll
  // effect, and onTextLayout shares the layout with the labels, buttons and scrolling.
  BasicTextField(
    value = input.value,
    onValueChange = { input.value = it },
    modifier = modifier
      .padding(end = scrollbarContentSafePadding())
      .let { if (inputTestTag != null) it.testTag(inputTestTag) else it },
    readOnly = true,
    textStyle = JewelTheme.consoleTextStyle,
    onTextLayout = { textLayoutResult.value = it },
  )
}
