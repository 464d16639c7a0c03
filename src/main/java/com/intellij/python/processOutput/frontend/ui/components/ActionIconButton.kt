/*
 * Draws an icon centred in a clickable box. The box carries the click handler and the button role,
 * so the modifier passed in sets the hit area around the icon.
 */
package com.intellij.python.processOutput.frontend.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icon.IconKey

/**
 * A button that shows the icon of [key] and calls [onClick] when clicked.
 */
@Composable
internal fun ActionIconButton(key: IconKey, contentDescription: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
  Box(modifier.clickable(role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center) {
    Icon(key, contentDescription)
  }
}
