/*
 * Tests SelectActivity, which lists the stored selected targets, and the AddSelectTargetActivity
 * picker it launches. The fields create Docs, Docs/a.txt and Other under external storage for each
 * test, and targets reads and writes the same selection the screens use. rows lays the list out at
 * a fixed size so the RecyclerView creates its child views, then maps those rows by their label
 * text.
 */
package me.altedor.reposhare

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import me.altedor.kt.tools.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectActivityTest {
    private val root = Environment.getExternalStorageDirectory()
    private val targets = SelectedTargets(RuntimeEnvironment.getApplication())
    private val docs = File(root, "Docs").apply { mkdirs() }
    private val file = File(docs, "a.txt").apply { writeText("a") }
    private val other = File(root, "Other").apply { mkdirs() }

    /**
     * Under Robolectric the RecyclerView has no children until it is measured and laid out; 1000
     * by 2000 px leaves room for every row here.
     */
    private fun rows(activity: Activity): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Labels are the keys, so two rows with the same label would collapse into one entry.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.label).text.toString() }
    }

    @Test
    fun listsPicksSlidesARowAsideAndDeletes() {
        targets.update(setOf(docs.path, file.path))
        val activity = Robolectric.buildActivity(SelectActivity::class.java).setup().get()
        val rows = rows(activity)
        assertEquals(setOf("Docs", "a.txt"), rows.keys)
        // The path line is relative to the storage root, so a.txt shows "Docs/a.txt"; files get a
        // leading drawable on the label, folders none.
        assertEquals("Docs/a.txt", rows.getValue("a.txt").findViewById<TextView>(R.id.path).text)
        assertNotNull(rows.getValue("a.txt").findViewById<TextView>(R.id.label).compoundDrawables[0])
        assertNull(rows.getValue("Docs").findViewById<TextView>(R.id.label).compoundDrawables[0])

        val front = rows.getValue("a.txt").findViewById<View>(R.id.selected_view)
        // Tapping a row's front view slides it 64 dp to the left within 200 ms.
        front.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(Tools.dpToPx(-64), front.translationX, 0.1f)

        // Delete removes the row and the stored target at once; rows runs again to see the new
        // layout.
        rows.getValue("a.txt").findViewById<View>(R.id.delete).performClick()
        assertEquals(setOf("Docs"), rows(activity).keys)
        assertEquals(setOf(docs.path), targets.all())
    }

    @Test
    fun pickedTargetsFromTwoFoldersAreAddedAndKept() {
        targets.update(setOf(file.path))
        val select = Robolectric.buildActivity(SelectActivity::class.java).setup().get()
        (select.findViewById<View>(R.id.list_view).parent as ViewGroup).getChildAt(2).performClick()
        val started = shadowOf(select).nextStartedActivityForResult

        // The picker is built with the same intent that SelectActivity sent.
        val picker = Robolectric.buildActivity(AddSelectTargetActivity::class.java, started.intent).setup().get()
        // Folders show with a trailing slash: Other is ticked at root, Docs is opened and a.txt
        // ticked inside it, then back returns to the root listing.
        rows(picker).getValue("Other/").findViewById<View>(R.id.check).performClick()
        rows(picker).getValue("Docs/").findViewById<View>(R.id.label).performClick()
        rows(picker).getValue("a.txt").findViewById<View>(R.id.check).performClick()
        picker.onBackPressed()
        assertEquals(setOf("Docs/", "Other/"), rows(picker).keys)
        // Add must answer both ticks, though they were made in different folders.
        picker.findViewById<View>(R.id.add).performClick()
        assertTrue(picker.isFinishing)

        val result = shadowOf(picker).resultIntent
        assertEquals(setOf(other.path, file.path), result.getStringArrayExtra("result")!!.toSet())
        // The picker's result is delivered to SelectActivity by hand; it then lists the added
        // Other beside a.txt and stores both paths.
        shadowOf(select).receiveResult(started.intent, shadowOf(picker).resultCode, result)
        assertEquals(setOf("a.txt", "Other"), rows(select).keys)
        assertEquals(setOf(file.path, other.path), targets.all())
    }

    @Test
    fun pickerBackAtTheRootCancels() {
        // Started without an intent and backed out at root, the picker finishes with
        // RESULT_CANCELED since add was never pressed.
        val picker = Robolectric.buildActivity(AddSelectTargetActivity::class.java).setup().get()
        picker.onBackPressed()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }
}
