/*
 * Builds a toggle switch by inflating a layout into the container and sliding its inner button
 * between offset Tools.dpToPx(15) and 0. The on/off state lives in the TransX helper: each toggle
 * moves the button first, then reads state() to choose the background and notify the listener.
 */
package me.altedor.kt.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import me.altedor.reposhare.R

class SwitchButton (val inflater: LayoutInflater,
                    container: ViewGroup,
                    initialState: Boolean = false,
                    onChange: (Boolean) -> Unit) {
    private val widget: View
    private val button: View
    private val anime: Animate.TransX
    private var mOnChange: (Boolean) -> Unit = onChange

    init {
        widget = inflater.inflate(R.layout.switch_widget, container, false)
        button = widget.findViewById(R.id.button)
        // Built idle with reflect on, so each start() alternates between the offset and 0, and a
        // true initialState makes the first move.
        anime = Animate(button, 150, false, Tools.dpToPx(15), true).to()
        container.addView(widget)
        setOnChangeState(onChange)
        if (initialState) {
            anime.start()
        }
        changeBack(initialState)
    }

    private fun changeBack(state: Boolean) {
        if (state) {
            widget.background = ContextCompat.getDrawable(inflater.context, R.drawable.circle_border_background2)
        } else {
            widget.background = ContextCompat.getDrawable(inflater.context, R.drawable.circle_border_background4)
        }
    }

    fun setOnChangeState(onChange: (Boolean) -> Unit) {
        mOnChange = onChange
        widget.setOnClickListener { toggleState() }
        button.setOnClickListener { toggleState() }
    }

    fun toggleState() {
        anime.start()
        // state() is read after start(), so it already gives the new position.
        changeBack(anime.state())
        mOnChange(anime.state())
    }

    fun toggleState(state: Boolean) {
        // Does nothing when the switch is already in the requested state, so the listener fires
        // only on real changes.
        if (state != anime.state()) {
            anime.start()
            changeBack(state)
            mOnChange(state)
        }
    }
}
