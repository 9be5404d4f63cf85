/*
 * Lists the stored set of selected paths and lets the user add more through
 * AddSelectTargetActivity or delete rows. onCreate loads the set into selected. Every later change
 * goes through updateState, which writes the whole set back and rebuilds the adapter from a fresh
 * copy of it. Tapping a row slides it aside to reveal its delete button.
 */
package me.altedor.reposhare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import me.altedor.kt.tools.PrivateStorageSheet
import me.altedor.kt.tools.Repo
import me.altedor.kt.tools.Tools

/**
 * Request code that onActivityResult matches to accept paths returned by AddSelectTargetActivity.
 */
const val SELECT_TARGETS = 13

class SelectActivity : AppCompatActivity() {
    private var mListView: RecyclerView? = null
    private var sheet: PrivateStorageSheet? = null

    /**
     * Row index of the last deletion; updateState scrolls to it while it is in range and resets it
     * to 0 otherwise.
     */
    var position = 0
    /**
     * Being a set, a path added twice appears once, and rows follow its iteration order rather
     * than the order of adding.
     */
    var selected = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_window)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Same sheet and "selected" key as SelectedTargets.all, which the sharing server reads.
        sheet = SelectedTargets(applicationContext).storage

        selected.addAll(sheet!!.getSetOrEmpty("selected"))

        updateSelectedList()
    }

    private fun updateSelectedList() {
        mListView = findViewById<RecyclerView>(R.id.list_view)
        mListView?.layoutManager = LinearLayoutManager(this)
        updateListViewData()
    }

    private fun updateListViewData() {
        // A new adapter every time, because each one holds an array copied from selected when it
        // is built; changing selected alone does not change the rows.
        mListView?.swapAdapter(FoldersAdapter().adapter, false)
    }

    fun updateState() {
        sheet?.put("selected", selected)
        updateListViewData()

        // With 3 rows, deleting index 2 leaves size 2, so 2 is out of range and position becomes 0
        // without scrolling.
        if (position >= 0 && position < selected.size) {
            mListView?.scrollToPosition(position)
        } else {
            position = 0
        }
    }

    fun showAddSelectTargets(view: View) {
        startActivityForResult(Intent(this, AddSelectTargetActivity::class.java), SELECT_TARGETS)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SELECT_TARGETS && resultCode == Activity.RESULT_OK && data != null) {
            // Returned paths merge into the set with duplicates dropped, and the result is saved.
            selected.addAll(data.getStringArrayExtra("result"))
            updateState()
        }
    }

    inner class FoldersAdapter {
        val adapter = GeneralRecyclerViewAdapter<View, String>(
                applicationContext,
                selected.toTypedArray(),
                R.layout.selected_file_view) {
            val view = it.view.findViewById<TextView>(R.id.label)
            val file = File(it.item)

            view.text = file.name
            // The icon is cleared first so that only rows whose path is a file end up with one,
            // whatever the view showed before.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            if (file.isFile) {
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_insert_drive_file_black_24, 0, 0, 0)
            }

            it.view.findViewById<TextView>(R.id.path).text = Repo.formatRelativeToUserFilesDir(file)

            val infoView = it.view.findViewById<View>(R.id.selected_view)
            // Each bind starts the row closed, matching shown = false.
            infoView.translationX = 0F
            var shown = false
            // Toggles sliding the row aside to reveal the delete button
            infoView.setOnClickListener { clicked ->
                val animator = clicked.animate()
                animator.translationX(if (shown) 0F else Tools.dpToPx(-64))
                animator.duration = 100
                animator.start()
                shown = !shown
            }

            it.view.findViewById<View>(R.id.delete).setOnClickListener { _ ->
                selected.remove(it.item)
                position = it.position
                updateState()
            }
        }
    }
}
