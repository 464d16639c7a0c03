// Stand-in for the Jewel UI library's icon keys, which no registry here serves.
package org.jetbrains.jewel.ui.icon

/**
 * Names an image by its [path] on the classpath.
 */
class IconKey(val path: String)
