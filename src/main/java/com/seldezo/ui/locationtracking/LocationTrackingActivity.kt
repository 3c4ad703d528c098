package com.seldezo.ui.locationtracking

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.beltator.shared.databinding.ActivityLocationTrackingBinding
import com.seldezo.platform.AppServices
import com.seldezo.ui.SeldezoActivity
import com.seldezo.ui.Svc
import net.beltator.R

/**
 * Explains why the app tracks the location in the background and asks for the access it needs:
 * the location first, then (Android 10 and up) the location in the background. The screen ends
 * with RESULT_OK once the user has answered, and with RESULT_CANCELED when left with back.
 */
class LocationTrackingActivity : SeldezoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = ViewModelProvider(this).get(LocationTrackingViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivityLocationTrackingBinding>(this, R.layout.activity_location_tracking)
        binding.lifecycleOwner = this
        binding.setViewModel(model)
        binding.button.setOnClickListener { requestNextPermission() }
        model.onButton = { requestNextPermission() }
        setResult(Activity.RESULT_CANCELED)
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for the first access still missing; with none missing the screen is done. */
    private fun requestNextPermission() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            return
        }
        if (Build.VERSION.SDK_INT >= 29 && !granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_BACKGROUND_LOCATION)
            return
        }
        done()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val ok = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        when (requestCode) {
            REQUEST_LOCATION -> if (ok) {
                // the location trackers start the requests that the missing permission refused (the background tracking's)
                Svc.getInstance()?.onLocationGranted()
                requestNextPermission()
            } else done()
            REQUEST_BACKGROUND_LOCATION -> done()
        }
    }

    /** The user has answered: the caller remembers that the screen was shown. */
    private fun done() {
        AppServices.logger().info("(LOCATION) Location access screen answered")
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val REQUEST_LOCATION = 1
        private const val REQUEST_BACKGROUND_LOCATION = 2
    }
}
