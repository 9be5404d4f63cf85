package me.altedor.kt.tools

import android.os.Environment
import java.io.File

object Repo {
    /**
     * The path of file relative to the external storage root, the folder that the server shares.
     */
    fun formatRelativeToUserFilesDir(file: File): String =
        file.absoluteFile.relativeToOrSelf(Environment.getExternalStorageDirectory().absoluteFile).path
}
