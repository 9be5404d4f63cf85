package me.altedor.kt.tools

import android.content.res.Resources

object Tools {
    /**
     * Density-independent pixels to pixels on this display.
     */
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
}
