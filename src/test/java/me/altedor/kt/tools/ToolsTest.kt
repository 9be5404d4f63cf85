/*
 * Robolectric tests for the kt.tools helpers and Async: stream reading with cancel, thread start
 * and interrupt, the key-value sheet, view animations, a layout swapper and a two-state switch
 * button. Animation results are read only after settle has advanced the main looper clock, so the
 * assertions see finished animations.
 */
package me.altedor.kt.tools

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import java.io.ByteArrayInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import me.altedor.reposhare.R
import me.altedor.tools.Async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(context)

    /**
     * Runs main-looper tasks due within the next second; each animation checked here is expected
     * to have ended by then.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    @Test(expected = RuntimeException::class)
    fun streamsReadTextAndThrowWhenCanceled() {
        // "é" is two bytes in UTF-8, so this 3000-byte input checks that textOf decodes multi-byte
        // text back to the same string.
        val text = "é".repeat(1500)
        assertEquals(text, Streams.textOf(ByteArrayInputStream(text.toByteArray()), StreamState()))
        // A state canceled before reading makes textOf throw; the expected RuntimeException also
        // accepts its subclasses.
        Streams.textOf(ByteArrayInputStream(text.toByteArray()), StreamState().apply { isCanceled = true })
    }

    @Test
    fun asyncRunsAndCancelInterrupts() {
        val ran = CountDownLatch(1)
        Async.run { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))

        // The same Async is started and canceled twice and both sleeps must be interrupted, so an
        // Async can be started again after cancel.
        val interrupted = CountDownLatch(2)
        val task = Async { try { Thread.sleep(10_000) } catch (e: InterruptedException) { interrupted.countDown() } }
        task.start()
        task.cancel()
        task.start()
        task.cancel()
        assertTrue(interrupted.await(5, TimeUnit.SECONDS))
    }

    /**
     * The expected NullPointerException is for the final getIfNotNull, on a key that clear
     * removed; get with a default covers the missing-key case instead.
     */
    @Test(expected = NullPointerException::class)
    fun sheetsKeepValuesAndSets() {
        val sheet = PrivateStorageSheet(context, "tools")
        assertTrue(sheet.put("k", "v"))
        // A second sheet with the same name reads the value, so a write is visible beyond the
        // instance that made it.
        assertEquals("v", PrivateStorageSheet(context, "tools").getIfNotNull("k"))
        assertTrue(sheet.put("set", setOf("a", "b")))
        assertEquals(setOf("a", "b"), sheet.getSet("set"))
        // A missing set is read two ways: getSetOrEmpty gives an empty set, getSet gives null.
        assertEquals(emptySet<String>(), sheet.getSetOrEmpty("none"))
        assertNull(sheet.getSet("none"))
        sheet.remove("k")
        assertEquals("d", sheet.get("k", "d"))
        sheet.put("k", "v")
        sheet.clear()
        sheet.getIfNotNull("k")
    }

    @Test
    fun animateScalesAndSlides() {
        val view = View(context)
        // Per the assertions, scaleIn ends at scale 0 and scaleOut at 1.
        Animate(AnimateType.scaleIn, view)
        settle()
        assertEquals(0f, view.scaleX, 0f)
        Animate(AnimateType.scaleOut, view)
        settle()
        assertEquals(1f, view.scaleY, 0f)

        // This Animate does nothing until started: the translation stays 0 after settling. Each
        // start flips it, first to 15 px, then back to 0, and the second start's state() is false.
        val slide = Animate(view, 10, false, 15f, true).to<Animate.TransX>()
        settle()
        assertEquals(0f, view.translationX, 0f)
        slide.start()
        settle()
        assertEquals(15f, view.translationX, 0f)
        assertTrue(slide.start().state().not())
        settle()
        assertEquals(0f, view.translationX, 0f)
    }

    @Test
    fun swapCyclesThroughItsLayouts() {
        val container = FrameLayout(context)
        // Swap shows one layout at a time in container, in array order, wrapping from the last
        // back to the first; next passes the added view to its callback.
        val swap = Swap(inflater, container, arrayOf(R.layout.sharing_service_inactive, R.layout.sharing_sevice_active))
        swap.next { assertEquals(it, container.getChildAt(0)) }
        assertTrue(swap.find<View?>(R.id.enable_sharing) != null)
        swap.next {}
        // After the second next there is still one child, so the previous layout was removed.
        assertEquals(1, container.childCount)
        assertTrue(swap.find<View?>(R.id.server_url) != null)
        swap.next {}
        assertTrue(swap.find<View?>(R.id.enable_sharing) != null)
    }

    @Test
    fun switchButtonTogglesItsStateAndBackground() {
        val container = FrameLayout(context)
        val changes = mutableListOf<Boolean>()
        // The widget is the container's first child; its background tells the state,
        // circle_border_background4 for off and circle_border_background2 for on.
        val button = SwitchButton(inflater, container, false) { changes.add(it) }
        val widget = container.getChildAt(0)
        fun background() = shadowOf(widget.background).createdFromResId

        assertEquals(R.drawable.circle_border_background4, background())
        widget.performClick()
        assertEquals(R.drawable.circle_border_background2, background())
        // The callback records only the two clicks, true then false, so this toggleState call adds
        // no entry; a click on the inner button toggles just like a click on the widget.
        button.toggleState(true)
        widget.findViewById<View>(R.id.button).performClick()
        assertEquals(R.drawable.circle_border_background4, background())
        assertEquals(listOf(true, false), changes)
    }
}
