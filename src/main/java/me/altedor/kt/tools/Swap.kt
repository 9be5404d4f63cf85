/*
 * Cycles a container through a fixed list of layout resources, showing one inflated layout at a
 * time. next() replaces the content and passes the new root view to a listener.
 */
package me.altedor.kt.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Swap(private val inflater: LayoutInflater,
           private val container: ViewGroup,
           private val states: Array<Int>,
           private var index: Int = 0){

    init {
        if (states.isEmpty() || index >= states.size) throw IllegalStateException()
    }

    private fun swap():View{
        // Wraps round: with three layouts, successive calls show 0, 1, 2, 0…, and index always
        // holds the next one to show.
        if(index>= states.size) index = 0
        container.removeAllViews()
        val view = inflater.inflate(states[index++],container,false)
        container.addView(view)
        return view
    }

    fun next(listener: (View)-> Unit) = listener(swap())

    @Suppress("UNCHECKED_CAST")
    fun <T> find(resId: Int): T {
        return container.findViewById<View>(resId) as T
    }

    fun runOnUi(ext:()->Unit){
        container.post(ext)
    }

    fun getContext():Context{ return container.context }
}
