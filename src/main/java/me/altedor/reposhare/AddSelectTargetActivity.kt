/*
 * Lets the user walk the external storage tree and tick files and folders, then hands their paths
 * back to the caller. open shows one folder by swapping a fresh GeneralRecyclerViewAdapter into
 * the list, and it records that folder so onBackPressed can climb toward root. Ticks live in
 * checked and survive folder changes, so picks made in several folders add up in one result.
 */
package me.altedor.reposhare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * Picks files and folders under the external storage root. A tap on a folder opens it, back goes up
 * one folder; add answers the checked absolute paths as the String array "result".
 */
class AddSelectTargetActivity : AppCompatActivity() {
    private val root = Environment.getExternalStorageDirectory().absoluteFile
    private var folder = root
    /**
     * Insertion order is kept, so the result array lists paths in the order they were ticked; a
     * path ticked twice is held once.
     */
    private val checked = LinkedHashSet<String>()
    private lateinit var mListView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_select_targets)
        mListView = findViewById(R.id.list_view)
        mListView.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.add).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("result", checked.toTypedArray()))
            finish()
        }
        open(root)
    }

    private fun open(dir: File) {
        folder = dir
        // A folder whose listFiles gives null, such as an unreadable one, shows as empty.
        val files = (dir.listFiles() ?: arrayOf()).sortedBy { it.name }.toTypedArray()
        mListView.swapAdapter(GeneralRecyclerViewAdapter<View, File>(this, files, R.layout.select_target_view) {
            val file = it.item
            val label = it.view.findViewById<TextView>(R.id.label)
            label.text = if (file.isDirectory) file.name + "/" else file.name
            label.setOnClickListener { if (file.isDirectory) open(file) }

            val check = it.view.findViewById<CheckBox>(R.id.check)
            // Rows are reused, so the old listener is dropped first; otherwise setting isChecked
            // would add or remove the path of the file the row showed before.
            check.setOnCheckedChangeListener(null)
            check.isChecked = file.path in checked
            check.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checked.add(file.path) else checked.remove(file.path)
            }
        }, false)
    }

    override fun onBackPressed() {
        // At root the default back finishes with no result set, which the caller sees as
        // RESULT_CANCELED; anywhere else the parent folder is opened.
        if (folder == root) super.onBackPressed() else open(folder.parentFile!!)
    }
}
