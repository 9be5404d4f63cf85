/*
 * Hosts the main screen: a SharingController over sharing_container runs the sharing panel, a
 * button opens SelectActivity, and storage permissions are requested on every create with request
 * code 0, with no handler for the answer in this class.
 */
package me.altedor.reposhare

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MainActivity : AppCompatActivity() {
    private lateinit var controller: SharingController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The controller is given views from the inflated layout, so it is built after
        // setContentView.
        controller = SharingController(this, findViewById(R.id.sharing_container))
        findViewById<View>(R.id.open_select).setOnClickListener {
            startActivity(Intent(this, SelectActivity::class.java))
        }
        // Storage is a runtime permission from Android 6 on.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), 0)
    }

    override fun onDestroy() {
        // The share keeps running; a new screen reattaches to it.
        controller.destroyViewUpdate()
        super.onDestroy()
    }
}
