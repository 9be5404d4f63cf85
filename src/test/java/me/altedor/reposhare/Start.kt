package me.altedor.reposhare

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric and shares for -Dseconds (default 30):
 * mvn test -Dtest=Start -Dseconds=60. The default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun share() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.enable_sharing).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val url = activity.findViewById<TextView>(R.id.server_url).text.toString()
        println("The screen shows: $url")
        println("On this machine: http://127.0.0.1:${url.substringAfterLast(':')}/")
        println("Share all serves: ${Environment.getExternalStorageDirectory()}")
        Thread.sleep(1000L * System.getProperty("seconds", "30").toLong())
        activity.findViewById<View>(R.id.disable_sharing).performClick()
    }
}
