/*
 * Checks the main screen under Robolectric: the inactive panel and its link to SelectActivity, the
 * share-all and share-selected switches and their stored choice, starting and stopping the server,
 * and reattaching after recreation. After each test disable_sharing is clicked if it is shown, so
 * no server is left listening for the next test.
 */
package me.altedor.reposhare

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket
import me.altedor.kt.tools.PrivateStorageSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val screen = Robolectric.buildActivity(MainActivity::class.java).setup()

    @After
    fun stopSharing() {
        screen.get().findViewById<View?>(R.id.disable_sharing)?.performClick()
    }

    /**
     * The switch is the second child of each switch container.
     */
    private fun switchOf(container: Int) = screen.get().findViewById<ViewGroup>(container).getChildAt(1)

    /**
     * A switch counts as on when its background was made from circle_border_background2.
     */
    private fun isOn(switch: View) = shadowOf(switch.background).createdFromResId == R.drawable.circle_border_background2

    private fun serverUrl(): String {
        // Runs queued main-looper work before the URL text is read.
        shadowOf(Looper.getMainLooper()).idle()
        return screen.get().findViewById<TextView>(R.id.server_url).text.toString()
    }

    @Test
    fun startShowsInactivePanelAndOpensSelection() {
        val activity = screen.get()
        assertNotNull(activity.findViewById(R.id.enable_sharing))
        assertNull(activity.findViewById(R.id.server_url))
        activity.findViewById<View>(R.id.open_select).performClick()
        assertEquals(SelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchesStayOppositeAndTheChoiceIsKept() {
        // share_all starts on. A click on share_selected turns it on and share_all off and stores
        // "s"; after recreate the choice is restored from sharing_sheet, and a second click goes
        // back to share_all and stores "a".
        assertTrue(isOn(switchOf(R.id.share_all)))
        switchOf(R.id.share_selected).performClick()
        assertTrue(isOn(switchOf(R.id.share_selected)))
        assertTrue(!isOn(switchOf(R.id.share_all)))
        assertEquals("s", PrivateStorageSheet(screen.get(), "sharing_sheet").get("share_state"))

        screen.recreate()
        assertTrue(isOn(switchOf(R.id.share_selected)))
        switchOf(R.id.share_selected).performClick()
        assertTrue(isOn(switchOf(R.id.share_all)))
        assertEquals("a", PrivateStorageSheet(screen.get(), "sharing_sheet").get("share_state"))
    }

    @Test
    fun enableStartsTheServerAndShowsItsUrl() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(byteArrayOf(10, 1, 2, 3)))
        shadowOf(screen.get().getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)

        screen.get().findViewById<View>(R.id.enable_sharing).performClick()
        val url = serverUrl()
        assertTrue(url, url.matches(Regex("http://10\\.1\\.2\\.3:\\d+")))
        // Opening and closing a socket shows that something listens on that port on this machine.
        Socket("127.0.0.1", url.substringAfterLast(":").toInt()).close()
    }

    /**
     * The expected ConnectException comes from the socket to the old port after disable; the
     * assertion before it checks that the inactive panel is back.
     */
    @Test(expected = ConnectException::class)
    fun disableShutsTheServer() {
        screen.get().findViewById<View>(R.id.enable_sharing).performClick()
        val port = serverUrl().substringAfterLast(":").toInt()
        screen.get().findViewById<View>(R.id.disable_sharing).performClick()
        assertNotNull(screen.get().findViewById(R.id.enable_sharing))
        Socket("127.0.0.1", port)
    }

    @Test
    fun recreatedScreenReattachesToTheRunningShare() {
        // After recreate the new screen shows the active panel and the same URL, port included.
        screen.get().findViewById<View>(R.id.enable_sharing).performClick()
        val url = serverUrl()
        screen.recreate()
        assertNull(screen.get().findViewById(R.id.enable_sharing))
        assertEquals(url, serverUrl())
    }
}
