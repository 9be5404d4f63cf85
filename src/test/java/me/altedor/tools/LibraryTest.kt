/*
 * Tests DownloadFile, Logger and SharingDirectController under Robolectric. DownloadFile must
 * queue DownloadManager requests into a named folder under the public Downloads directory with
 * refined file names, Logger must append entries to a private and a public log file, and the
 * controller must scale its widget in.
 */
package me.altedor.tools

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import java.io.File
import me.altedor.reposhare.SharingDirectController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun downloadQueuesARequestWithARefinedName() {
        val download = DownloadFile(context, "share")
        download.setDescription("from the phone")
        val ids = listOf(
            download.download("a b#c.txt", "http://localhost:5000/repo/a"),
            download.download("x".repeat(70) + ".mp4", "http://localhost:5000/repo/b"),
            download.download("y".repeat(70), "http://localhost:5000/repo/c"))
        // A name that can't be refined queues nothing and says so.
        assertEquals(-1L, download.download(null, "http://localhost:5000/repo/d"))

        val manager = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The null name queued nothing, so there are three requests, not four.
        assertEquals(3, manager.requestCount)
        val requests = ids.map { shadowOf(manager.getRequest(it)) }
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share")
        // Space and "#" are each replaced by "_", while the title keeps the name as given.
        assertEquals(File(folder, "a_b_c.txt").path, requests[0].destination.path)
        assertEquals("a b#c.txt", requests[0].title)
        assertEquals("from the phone", requests[0].description)
        // A 70-x name with ".mp4" keeps its extension and is cut to 61 x, 65 characters in all; a
        // 70-y name without an extension is cut to 64.
        assertEquals("x".repeat(61) + ".mp4", requests[1].destination.lastPathSegment)
        assertEquals("y".repeat(64), requests[2].destination.lastPathSegment)
    }

    @Test(expected = IllegalStateException::class)
    fun loggerStoresEntriesAndTryFuncRethrows() {
        Logger.setContext(context)
        Logger.store("one")
        Logger.store("two")
        // Each store writes a newline before its entry, so two entries read "\none\ntwo";
        // publicStore writes log.txt at the external storage root.
        assertEquals("\none\ntwo", File(context.filesDir, "log.txt").readText())
        Logger.publicStore("three")
        assertEquals("\nthree", File(Environment.getExternalStorageDirectory(), "log.txt").readText())
        // The expected IllegalStateException is for the final tryFunc, whose block throws a plain
        // Exception; a block that returns passes its value through.
        assertEquals(5, Logger.tryFunc { 5 })
        Logger.tryFunc { throw Exception() }
    }

    @Test
    fun sharingDirectControllerScalesTheWidgetIn() {
        val widget = View(context)
        // Building the controller starts a scale-in of widget from 0 to 1 that ends within one
        // second of looper time.
        SharingDirectController(context, widget)
        assertEquals(0f, widget.scaleX, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1f, widget.scaleX, 0f)
    }
}
