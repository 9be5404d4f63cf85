/*
 * Runs scale or horizontal-translation animations on one View through its ViewPropertyAnimator,
 * all with the same duration. Each constructor fills the animation lambda, which start() replays.
 * The translation constructor also keeps its TransX helper in obj, so callers fetch it with to().
 */
package me.altedor.kt.tools

import android.view.View

class Animate(private val view: View, private val time: Long = 200L, private var startAnimation: Boolean = true) {
    private var animation:()-> Unit = {}
    private var obj: Any = Any()

    /**
     * Runs the chosen scale animation at once, during construction.
     */
    constructor(type: AnimateType, view: View,_time: Long = 200L,_startAnimation: Boolean = true) : this(view, _time, _startAnimation) {
        animation = {
            if (!_startAnimation) throw IllegalStateException()
            when (type) {
                AnimateType.scaleOut -> ScaleOut()
                AnimateType.scaleIn -> ScaleIn()
            }

        }
        animation()
    }

    constructor(_view: View,_time: Long = 200L,_startAnimation: Boolean = true,_X : Float = 0f ,_reflect: Boolean = false) : this(_view, _time, _startAnimation) {
        val x = TransX(_X,_reflect)
        obj = x
        animation = {
            x.animate()
        }
        // Unlike the scale constructor, this one can be built idle and triggered later through
        // start().
        if(_startAnimation) animation()
    }

    inner class TransX(val x:Float,val reflect:Boolean){
        private var state = true

        // true once the view has been moved away from its start position
        fun state():Boolean{
            return !state
        }
        fun animate(){
            // translationX is absolute. With reflect, targets alternate x, 0, x… starting at x (x
            // = 15 gives 15, then back to the start at 0). Without reflect, every call targets x.
            val t = view.animate().translationX(if(reflect){
                if (state) {
                    state = false
                    x
                }else { state = true
                    0f}
            }else x)
            t.duration = time
            t.start()
        }

        fun start():TransX{
            // Replays the outer animation, then casts obj back to TransX, which the translation
            // constructor stored there.
            return this@Animate.start().to()
        }
    }

    /**
     * Resets scale to 0 first, so the view always grows from nothing to full size.
     */
    private inner class ScaleOut{
        init {
            view.scaleX= 0f
            view.scaleY= 0f
            val p = view.animate()
            p.scaleY(1f).scaleX(1f)
            p.duration = time
            p.start()
        }
    }

    private inner class ScaleIn{
        init {
            view.scaleX= 1f
            view.scaleY= 1f
            val p = view.animate()
            p.scaleY(0f).scaleX(0f)
            p.duration = time
            p.start()
        }
    }

    fun start():Animate{
        startAnimation = true
        animation()
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> to():T{
        return obj as T
    }
}
