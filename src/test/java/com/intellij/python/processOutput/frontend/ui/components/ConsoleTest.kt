/*
 * UI tests for ConsoleContainer and ConsoleOutput in a 300 by 200 dp box. The show helper renders
 * the given lines with the test tags input, tag and copy. It reads the wrap and decoration lambdas
 * during composition, so a test can flip a mutableStateOf and get a recomposition. The tests cover
 * joining lines into one text, one label per run of a tag, the copy callback, sideways scrolling
 * against wrapping, and scrolling during a drag selection.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.dp
import com.intellij.python.processOutput.frontend.ConsoleTag
import com.intellij.python.processOutput.frontend.ConsoleTagFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ConsoleTest {
  @get:Rule
  val rule = createComposeRule()

  enum class Tag : ConsoleTag { OUT, ERR }

  object Formatter : ConsoleTagFormatter<Tag> {
    /**
     * For a null tag the chain gives null inside the template, so the label reads "null:".
     */
    override fun colonTagString(tag: Tag?): String = "${tag?.name?.lowercase()}:"
  }

  private fun show(
    lines: List<ConsoleLine<Tag>>,
    wrap: () -> Boolean = { false },
    decorated: () -> Boolean = { true },
    verticalScrollState: ScrollState = ScrollState(0),
    onCopy: (ConsoleLine<Tag>, Int) -> Unit = { _, _ -> },
  ) {
    rule.setContent {
      Box(Modifier.size(300.dp, 200.dp)) {
        ConsoleContainer(verticalScrollState, wrapContent = wrap()) {
          // Both decoration flags get the same value, so one switch hides labels and copy buttons
          // together.
          ConsoleOutput(lines, Formatter, decorated(), decorated(), "input", "tag", "copy", onCopy)
        }
      }
    }
    // This waits for composition and layout to settle before the semantics queries run.
    rule.waitForIdle()
  }

  private fun labels() = rule.onAllNodesWithTag("tag").fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].single().text }

  @Test
  fun `lines form one text and each run of a tag one label beside its first line`() {
    show(listOf(ConsoleLine("a", Tag.OUT), ConsoleLine("b", Tag.OUT), ConsoleLine("c", Tag.ERR), ConsoleLine("d", Tag.OUT)))
    val input = rule.onNodeWithTag("input")
    // Each line is followed by a newline, so the text ends with one as well.
    input.assertTextEquals("a\nb\nc\nd\n")
    assertEquals(listOf("out:", "err:", "out:"), labels())
    // The text has five lines, the last one empty.
    val lineHeight = input.fetchSemanticsNode().size.height / 5f
    val tops = rule.onAllNodesWithTag("tag").fetchSemanticsNodes().map { it.boundsInRoot.top }
    // The label tops, measured in line heights from the first label, are 0, 2 and 3. These are the
    // starts of the runs a–b, c and d.
    assertEquals(listOf(0, 2, 3), tops.map { Math.round((it - tops[0]) / lineHeight) })
  }

  @Test
  fun `a leading untagged line opens no section and switched off decorations draw none`() {
    var decorated by mutableStateOf(true)
    show(listOf(ConsoleLine("x", null), ConsoleLine("a", Tag.OUT)), decorated = { decorated })
    // The untagged leading line gets no label and no copy button; only the OUT run starting at
    // index 1 does.
    assertEquals(listOf("out:"), labels())
    rule.onAllNodesWithTag("copy").assertCountEquals(1)
    // Because decorated() is read in composition, flipping this state recomposes without calling
    // show again.
    decorated = false
    rule.waitForIdle()
    rule.onAllNodesWithTag("tag").assertCountEquals(0)
    rule.onAllNodesWithTag("copy").assertCountEquals(0)
  }

  @Test
  fun `a copy button hands on its section's first line and that line's index`() {
    val lines = listOf(ConsoleLine("a", Tag.OUT), ConsoleLine("b", Tag.OUT), ConsoleLine("c", Tag.ERR))
    val copied = mutableListOf<Pair<ConsoleLine<Tag>, Int>>()
    show(lines, onCopy = { line, index -> copied += line to index })
    // The second copy button belongs to the ERR run, whose first line is at index 2.
    rule.onAllNodesWithTag("copy")[1].performClick()
    assertEquals(listOf(lines[2] to 2), copied)
  }

  @Test
  fun `long lines scroll sideways until wrapping is switched on`() {
    var wrap by mutableStateOf(false)
    show(listOf(ConsoleLine("word ".repeat(100), Tag.OUT)), wrap = { wrap })
    val input = rule.onNodeWithTag("input")
    val containerWidth = with(rule.density) { 300.dp.roundToPx() }
    // These are the nodes that scroll horizontally; there is exactly one while wrapping is off.
    val sideways = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
    // Unwrapped, the 500-character line lays out wider than the container.
    assertTrue(input.fetchSemanticsNode().size.width > containerWidth)
    sideways.assertCountEquals(1)
    wrap = true
    rule.waitForIdle()
    assertTrue(input.fetchSemanticsNode().size.width < containerWidth)
    sideways.assertCountEquals(0)
    // After wrapping, the copy button must still be visible on screen.
    rule.onNodeWithTag("copy").assertIsDisplayed()
  }

  @Test
  fun `a drag selection scrolls the console and a collapsed one does not`() {
    val scroll = ScrollState(0)
    val lines = (1..100).map { ConsoleLine("line $it", Tag.OUT) }
    show(lines, verticalScrollState = scroll)
    // This is the offset just past the last newline. The lengths are 9×6, 90×7 and 1×8, which sum
    // to 692; adding 100 newlines gives 792, the full text length.
    val end = lines.sumOf { it.text.length + 1 }
    val input = rule.onNodeWithTag("input")
    // A collapsed selection at the end only moves the cursor, and the scroll position must stay at
    // 0.
    input.performTextInputSelection(TextRange(end))
    rule.waitForIdle()
    assertEquals(0, scroll.value)
    input.performTextInputSelection(TextRange(0, end))
    rule.waitForIdle()
    assertTrue(scroll.value > 0)
  }
}
