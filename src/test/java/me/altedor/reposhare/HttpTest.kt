/*
 * Drives the real HTTP server end to end. Before each test it builds a small tree under external
 * storage, presses enable_sharing, idles the main looper and reads the port from the shown URL;
 * after each test it presses disable_sharing. Requests go out as raw bytes over a socket, and each
 * reply is split at the first blank line into head and body. The tests cover folder pages in both
 * share modes, downloads, byte ranges, header and path parsing, and raw resources.
 */
package me.altedor.reposhare

import android.os.Build
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.File
import java.net.Socket
import me.altedor.kt.tools.PrivateStorageSheet
import me.altedor.tools.BytesTools
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Requests to the server that "Start sharing" runs, on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class HttpTest {
    /**
     * setup runs the activity through create, start and resume, so the panel with enable_sharing
     * is there when the Before method clicks it.
     */
    private val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Byte i holds i mod 256, as toByte wraps, so each range check compares the exact slice and
     * not only its length.
     */
    private val data = ByteArray(1000) { it.toByte() }
    private var port = 0

    private class Reply(val head: String, val body: ByteArray) {
        val text get() = String(body)
    }

    @Before
    fun share() {
        File(root, "Docs/Inner").mkdirs()
        File(root, "Docs/My File.txt").writeBytes(data)
        File(root, "Other").mkdirs()
        File(root, "Other/b.txt").writeText("b")
        screen.get().findViewById<View>(R.id.enable_sharing).performClick()
        // Runs what the click queued on the main looper before the URL is read.
        shadowOf(Looper.getMainLooper()).idle()
        port = screen.get().findViewById<TextView>(R.id.server_url).text.toString().substringAfterLast(":").toInt()
    }

    @After
    fun stop() {
        screen.get().findViewById<View>(R.id.disable_sharing).performClick()
    }

    /**
     * readBytes reads to end of stream, so this waits until the server closes the connection.
     * Latin-1 maps each byte to one char, so the index of "\r\n\r\n" is also a byte offset into
     * all.
     */
    private fun request(raw: String): Reply = Socket("127.0.0.1", port).use {
        it.getOutputStream().write(raw.toByteArray())
        val all = it.getInputStream().readBytes()
        val end = String(all, Charsets.ISO_8859_1).indexOf("\r\n\r\n")
        Reply(String(all, 0, end), all.copyOfRange(end + 4, all.size))
    }

    /**
     * Each header gets its own CRLF and an empty line ends the head; no body is sent.
     */
    private fun get(path: String, vararg headers: String) =
        request("GET $path HTTP/1.1\r\n" + headers.joinToString("") { "$it\r\n" } + "\r\n")

    /**
     * Turns on selected-files mode by storing "s" under share_state in sharing_sheet, then stores
     * the picked paths through SelectedTargets; with no picks the selection is empty.
     */
    private fun shareSelected(vararg picks: File) {
        PrivateStorageSheet(screen.get(), "sharing_sheet").put("share_state", "s")
        SelectedTargets(screen.get()).update(picks.map { it.path }.toSet())
    }

    @Test
    fun browseAllListsFoldersAsLinks() {
        val page = get("/").text
        assertTrue(page.contains("""<a class="dr" href="/repo/Docs">Docs</a>"""))
        assertTrue(page.contains("""<a class="dr" href="/repo/Other">Other</a>"""))
        assertTrue(page.contains(Build.MODEL))
        assertTrue(page.contains("Total: " + BytesTools.format(root.totalSpace)))
        // The page carries a JSON nav list whose first entry is the Browse All tab at /repo.
        assertTrue(page.contains("""{"current":"repo","navs":[{"tag":"repo","name":"Browse All","link":"/repo"},"""))

        val folder = get("/repo/Docs").text
        assertTrue(folder.contains("""<a class="fl" href="/repo/Docs/My File.txt">My File.txt</a>"""))
        assertTrue(folder.contains("""<a class="dr" href="/repo/Docs/Inner">Inner</a>"""))
        // The breadcrumb links the current folder, its name followed by a space.
        assertTrue(folder.contains("""<a href="/repo/Docs">Docs </a>"""))
        assertTrue(folder.contains("""href="/repo">"""))

        // In selected mode the root page reports share-all as disabled and links no storage
        // folders.
        shareSelected()
        assertTrue(get("/").text.contains("Share all files disabled"))
        assertFalse(get("/").text.contains("/repo/Docs"))
    }

    @Test
    fun downloadSendsTheFileAndSelectedModeRefusesIt() {
        // %20 must decode to the space in the file name; the reply writes header names in lower
        // case.
        val reply = get("/repo/Docs/My%20File.txt")
        assertTrue(reply.head, reply.head.startsWith("HTTP/1.1 200 "))
        assertTrue(reply.head.contains("content-length: 1000"))
        assertArrayEquals(data, reply.body)

        // Even a selected folder is not served through /repo: in selected mode its files answer
        // with a body of "404".
        shareSelected(File(root, "Docs"))
        assertEquals("404", get("/repo/Docs/My%20File.txt").text)
    }

    @Test
    fun rangeRequests() {
        // A 416 reply must have an empty body; any other must carry data[first..last], and when
        // contentRange is given, content-length and content-range must match it.
        fun check(range: String, status: Int, contentRange: String?, first: Int, last: Int) {
            val reply = get("/repo/Docs/My%20File.txt", "Range: bytes=$range")
            assertTrue(range + reply.head, reply.head.startsWith("HTTP/1.1 $status "))
            if (contentRange != null) {
                assertTrue(reply.head.contains("content-length: ${last - first + 1}"))
                assertTrue(reply.head.contains("content-range: bytes $contentRange"))
            }
            assertArrayEquals(range, if (status == 416) ByteArray(0) else data.copyOfRange(first, last + 1), reply.body)
        }
        check("100-199", 206, "100-199/1000", 100, 199)
        check("100-", 206, "100-999/1000", 100, 999)
        check("0-0", 206, "0-0/1000", 0, 0)
        // The last byte is 999, so an end of 1000 gives 416, as does a start after the end.
        check("0-1000", 416, null, 0, 0)
        check("200-100", 416, null, 0, 0)
        // A suffix range and a start equal to the size are not served as ranges: both give 200
        // with the whole file.
        check("-500", 200, null, 0, 999)
        check("1000-", 200, null, 0, 999)
    }

    @Test
    fun requestLineAndHeaderRules() {
        // Header names are matched in any case; a header without ": " is skipped.
        assertEquals(1, get("/repo/Docs/My%20File.txt", "RANGE: bytes=0-0").body.size)
        assertEquals(1000, get("/repo/Docs/My%20File.txt", "Range:bytes=0-0").body.size)
        // A path that does not decode is routed as it came; a "+" stays a "+".
        File(root, "Docs/%zz+1.txt").writeText("raw")
        // The file has the literal name "%zz+1.txt" on disk, so only routing the undecoded path
        // can reach it.
        assertEquals("raw", get("/repo/Docs/%zz+1.txt").text)
        // A request line without protocol has an empty path; an empty request gets a bare status line.
        assertEquals("404", request("GET /repo/Docs/My%20File.txt\r\n\r\n").text)
        val empty = request("\r\n")
        assertEquals("HTTP/1.1 200 OK", empty.head)
        assertEquals(0, empty.body.size)
    }

    @Test
    fun browseSelectedStaysInsideEachLocation() {
        // While the mode is share-all, /selected reports selected sharing as disabled.
        assertTrue(get("/selected").text.contains("Share Selected files disabled"))

        shareSelected(File(root, "Docs"), File(root, "Other/b.txt"))
        val page = get("/selected").text
        // Each selected location gets a one-digit index in its links; Docs' index is read back
        // from the page.
        val docs = Regex("""<a class="dr" href="/selected/(\d)/Docs">Docs</a>""").find(page)!!.groupValues[1]
        assertTrue(page.contains(Regex("""<a class="fl" href="/selected/\d/b.txt">b.txt</a>""")))

        assertTrue(get("/selected/$docs/Docs").text.contains("""href="/selected/$docs/Docs/My File.txt""""))
        assertArrayEquals(data, get("/selected/$docs/Docs/My%20File.txt").body)
        // A path must stay inside the location its index names: another location's file, named
        // directly or through "..", gives a 404 body.
        assertEquals("404", get("/selected/$docs/Other/b.txt").text)
        assertEquals("404", get("/selected/$docs/Docs/../Other/b.txt").text)
    }

    @Test
    fun pageResourcesComeFromRawResources() {
        val resources = screen.get().resources
        // folder.png is served from R.raw.folder and font.woff2 from R.raw.font; any other name
        // gives a 404 body.
        assertArrayEquals(resources.openRawResource(R.raw.folder).readBytes(), get("/res/folder.png").body)
        assertArrayEquals(resources.openRawResource(R.raw.font).readBytes(), get("/res/font.woff2").body)
        assertEquals("404", get("/res/other.png").text)
    }
}
