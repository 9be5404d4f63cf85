/*
 * Wraps the "select_activity" storage sheet, reading and writing the set of selected path strings
 * under the key "selected".
 */
package me.altedor.reposhare

import android.content.Context
import me.altedor.kt.tools.PrivateStorageSheet

class SelectedTargets(context: Context) {
    val storage = PrivateStorageSheet(context, "select_activity")

    fun update(locations: Set<String>) {
        storage.put("selected", locations)
    }

    fun all(): Set<String>{
        return storage.getSetOrEmpty("selected")
    }
}
