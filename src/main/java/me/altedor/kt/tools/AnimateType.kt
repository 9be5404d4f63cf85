/*
 * Lists the two scale animations that Animate runs on a view.
 */
package me.altedor.kt.tools

enum class AnimateType { scaleOut, scaleIn }
