/*
 * Runs the scale-out Animate on the given widget as soon as it is constructed.
 */
package me.altedor.reposhare

import android.content.Context
import android.view.View
import me.altedor.kt.tools.Animate
import me.altedor.kt.tools.AnimateType

class SharingDirectController (context: Context, widget: View) {
    init {
        Animate(AnimateType.scaleOut, widget)
    }
}
