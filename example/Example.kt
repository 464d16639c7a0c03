/*
 * Runs the command named on the command line and shows its standard output and error, line by
 * line, in a Compose desktop window. Two daemon threads read the process's pipes and append tagged
 * lines to one snapshot list, which the console reads on each recomposition. A clickable "Filter"
 * label opens a popup with the tree filter menu, whose toggles PrintingController prints. Each
 * console section's copy button prints that section's lines to standard output.
 */
package com.intellij.python.processOutput.example

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.intellij.python.processOutput.frontend.ConsoleTag
import com.intellij.python.processOutput.frontend.ConsoleTagFormatter
import com.intellij.python.processOutput.frontend.ProcessOutputController
import com.intellij.python.processOutput.frontend.TreeFilter
import com.intellij.python.processOutput.frontend.ui.components.ConsoleContainer
import com.intellij.python.processOutput.frontend.ui.components.ConsoleLine
import com.intellij.python.processOutput.frontend.ui.components.ConsoleOutput
import com.intellij.python.processOutput.frontend.ui.components.FilterActionGroupState
import com.intellij.python.processOutput.frontend.ui.components.TreeFilterMenu
import java.io.InputStream
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.jetbrains.jewel.ui.component.PopupMenu
import org.jetbrains.jewel.ui.component.Text

/** The stream a line came from. */
enum class StreamTag : ConsoleTag { OUT, ERR }

/** Labels lines by their stream. */
object StreamTagFormatter : ConsoleTagFormatter<StreamTag> {
  override fun colonTagString(tag: StreamTag?): String =
    when (tag) {
      StreamTag.OUT -> "out:"
      StreamTag.ERR -> "err:"
      null -> ""
    }
}

/** Prints each toggle of the tree filter menu. */
object PrintingController : ProcessOutputController {
  override fun onTreeFilterItemToggled(item: TreeFilter.Item, enabled: Boolean) {
    println("filter $item: $enabled")
  }
}

/**
 * Runs the command in [args] and shows its output in a console; a first argument `--wrap` wraps
 * long lines.
 */
fun main(args: Array<String>) {
  // Only the first argument is checked, so `--wrap ls -l` runs `ls -l` with wrapping, while `ls
  // --wrap` hands `--wrap` on to ls.
  val wrap = args.firstOrNull() == "--wrap"
  val command = args.drop(if (wrap) 1 else 0)
  if (command.isEmpty()) {
    System.err.println("usage: [--wrap] command [argument...]")
    exitProcess(2)
  }
  // This is a snapshot list, so lines appended from the reader threads recompose the console.
  val lines = mutableStateListOf<ConsoleLine<StreamTag>>()
  val process = ProcessBuilder(command).start()
  // Each stream gets its own thread, so a full pipe on one side never stalls the other. Being
  // daemons, the threads don't keep the JVM running after the window closes. Output and error
  // lines land in arrival order, so their order relative to each other can differ from the order
  // the process wrote them.
  fun read(stream: InputStream, tag: StreamTag) =
    thread(isDaemon = true) { stream.bufferedReader().forEachLine { lines += ConsoleLine(it, tag) } }
  read(process.inputStream, StreamTag.OUT)
  read(process.errorStream, StreamTag.ERR)

  application {
    Window(onCloseRequest = ::exitApplication, title = command.joinToString(" ")) {
      Column {
        var menuOpen by remember { mutableStateOf(false) }
        // The menu and its FilterActionGroupState are remembered, so items checked in the popup
        // stay checked when it is closed and reopened.
        val menu = remember { TreeFilterMenu(FilterActionGroupState(), PrintingController) }
        Box {
          Text("Filter", Modifier.clickable { menuOpen = true }.padding(8.dp))
          if (menuOpen) {
            PopupMenu(onDismissRequest = { menuOpen = false }, content = menu)
          }
        }
        ConsoleContainer(wrapContent = wrap) {
          // onCopy gets a section's first line and its index. This prints from that index while
          // the tag stays the same. For tags OUT, OUT, ERR and index 0, it prints the first two
          // lines.
          ConsoleOutput(lines.toList(), StreamTagFormatter, displayCopyButtons = true, onCopy = { line, index ->
            println(lines.drop(index).takeWhile { it.tag == line.tag }.joinToString("\n") { it.text })
          })
        }
      }
    }
  }
}
