/*
 * Shows a map whose camera starts either on a "lat,lng" pair passed in the launching intent,
 * marked with a home icon, or on the device's most accurate last known location, and then reports
 * whether the spot under the camera lies in the Philippines. onCreate reads the intent extras,
 * requests the map asynchronously and builds the camera-idle listener, which is only attached once
 * onMapReady has stored the map in mMap. The longLat field is shared: onMapReady reads it to place
 * the camera, and each idle event overwrites it with geocoded coordinates. If neither GPS nor
 * network location is on, a dialog offers the location settings or closes the screen.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.renronia.app.aideprofessionals.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import java.io.IOException

class DistanceMapsActivity : FragmentActivity(), OnMapReadyCallback, LocationListener {

    private var mMap: GoogleMap? = null

    internal lateinit var mapFragment : SupportMapFragment
    /**
     * Holds "latitude,longitude" text, for example "14.6,121.0": seeded from the "longlat" extra,
     * then replaced after each camera idle with the geocoded address coordinates.
     */
    private var longLat: String? = null
    /**
     * City label from the intent, shown in dragg_result whenever the geocoded address line
     * contains "Philippines".
     */
    private var city:String? = null
    private lateinit var mContext: Context
    private var locationManager: LocationManager? = null

    /**
     * Box given to setLatLngBoundsForCameraTarget in onMapReady, so the camera centre cannot move
     * outside these corners (south-west first, north-east second).
     */
    private val PHILIPPINES = LatLngBounds(LatLng(5.58100332277, 117.147453), LatLng(21.152106, 126.837423944))

    /**
     * Centres the camera on the reported fix at zoom 15, then unregisters this listener so later
     * fixes do not move the camera.
     */
    override fun onLocationChanged(location: Location) {
        val center = CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15f)

        mMap?.animateCamera(center)
        locationManager?.removeUpdates(this)
    }

    /**
     * Built in configureCameraIdle during onCreate but attached only in onMapReady, since mMap is
     * null until then.
     */
    private var onCameraIdleListener : GoogleMap.OnCameraIdleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
//      translucent status bar only on API 22 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            setStatusBarTranslucent(false)
        } else {
            setStatusBarTranslucent(true)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distance_maps)

        mContext = this

        // Either extra may be missing, which leaves its field null.
        intent?.let {
            longLat = it.getStringExtra("longlat")
            city = it.getStringExtra("city")
        }

        mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, so mMap is still null for the rest of onCreate.
        mapFragment.getMapAsync(this)

        locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager

        configureCameraIdle()

        findViewById<ImageView>(R.id.iv_mapBack).setOnClickListener {
            onBackPressed()
        }

        // Without either location permission, onCreate stops here, so the provider check is
        // never run.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return }

        var gpsEnabled = false
        var networkEnabled = false

        // A provider check that throws counts as disabled, leaving the flag false.
        try {
            gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch ( e: Exception) {}

        try {
            networkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {}

        // Only when both providers are off; "Yes" opens the system location settings and keeps
        // this screen, "No" finishes the activity.
        if (!gpsEnabled && !networkEnabled) {
            // notify user
            val dialog : AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
            dialog.setMessage("Your GPS is not enabled. Do you want to enable GPS?")
                .setPositiveButton("Yes", DialogInterface.OnClickListener { di, i ->
                    mContext.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                })
                .setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, i ->
                    finish()
                })
            val alertDialog = dialog.create()
            alertDialog.show()
        }
    }

    /**
     * Asks every enabled provider for its cached fix and keeps the one with the smallest accuracy
     * radius, skipping providers that have no fix and returning null when none has one. Example:
     * GPS at 8 m and network at 30 m gives the GPS fix.
     */
    private fun getLastKnownLocation(): Location? {
        locationManager = applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager
        val providers: List<String> = locationManager!!.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val l: Location = locationManager!!.getLastKnownLocation(provider) ?: continue
            bestLocation = if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                l
            } else {
                continue
            }
        }
        return bestLocation
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected fun setStatusBarTranslucent(makeTranslucent: Boolean) {
        if (makeTranslucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * The listener reverse-geocodes the camera centre to one address, stores that address's
     * coordinates in longLat, and shows the city extra when the first address line contains
     * "Philippines" or a not-available message otherwise. The text stays unchanged when no address
     * comes back or the line or country is empty; an IOException is only printed.
     */
    private fun configureCameraIdle(){
        onCameraIdleListener = GoogleMap.OnCameraIdleListener {
            val latLng: LatLng? = mMap?.cameraPosition?.target
            val geocoder = Geocoder(this)

            try {
                val addressList = geocoder.getFromLocation(latLng!!.latitude, latLng.longitude, 1)
                if (addressList != null && addressList.size > 0) {
                    val loc = addressList[0].getAddressLine(0)
                    val country = addressList[0].countryName
                    longLat = "${addressList[0].latitude},${addressList[0].longitude}"

                    if (!loc.isNullOrEmpty() && !country.isNullOrEmpty()) {
                        if (loc.contains("Philippines")) {
                            findViewById<TextView>(R.id.dragg_result).text = city
                        } else {
                            findViewById<TextView>(R.id.dragg_result).text = "Sorry, AIDE is not available in this region."
                        }
                    }

                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the map, caps zoom at 16 and clamps the camera target to PHILIPPINES before
     * positioning. With a non-empty longLat the camera jumps to that point and a home marker is
     * added there; otherwise it goes to the best last known location. Any exception while
     * positioning is printed and the method still goes on to attach the idle listener.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mMap?.setMaxZoomPreference(16f)

        try {
            mMap?.setLatLngBoundsForCameraTarget(PHILIPPINES)

            Log.e("LongLat", "LongLat: $longLat")
            if (!longLat.equals("", true)) {
                // Example: "14.6,121.0" splits into "14.6" and "121.0"; trailing empty pieces are
                // dropped, so "14.6,121.0," gives the same two parts.
                val speciallongLat = longLat!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val latitude = speciallongLat[0]
                val longtitude = speciallongLat[1]

                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude.toDouble(), longtitude.toDouble()), 16f))

                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blue_home)
                // The icon is scaled to 500 by 500 pixels, and the anchor below centres it on the
                // point.
                val smallMarker =Bitmap.createScaledBitmap(bitmap,500,500,false)
                val scaledMarker: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(smallMarker)

                mMap!!.addMarker(
                    MarkerOptions()
                        .position(LatLng(latitude.toDouble(), longtitude.toDouble()))
                        .anchor(0.5f, 0.5f)
                ).setIcon(scaledMarker)

            } else {
                mMap?.let {
                    val lat = getLastKnownLocation()!!.latitude
                    val long = getLastKnownLocation()!!.longitude
                    it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, long), 16f))

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Attached after positioning, so idle events from here on geocode the centre.
        mMap?.setOnCameraIdleListener(onCameraIdleListener)

        // Either path leaves the my-location layer off: without permission the method returns, and
        // with it the flag is set false.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return
        }
        mMap?.isMyLocationEnabled = false
    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }


}
