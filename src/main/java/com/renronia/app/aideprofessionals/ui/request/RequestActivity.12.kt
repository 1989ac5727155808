package com.renronia.app.aideprofessionals.ui.request

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.request_types.Diagnostic
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.LabTestPackage
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.google.android.gms.location.FusedLocationProviderClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RequestActivity : BaseActivity(), LocationListener {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mContext: Context
    var labExtraFee: Double = 0.0
    var request: Request? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var locationManager: LocationManager? = null
    var requestOffer: RequestOffer? = null


    private val cd: CompositeDisposable = CompositeDisposable()
    private val apiPro: AideProApi = RetrofitAdapterPros.create()
    private val PERMISSION_REQUEST_LOCATION = 0
    var labPartners: ArrayList<LabTestPackage> = ArrayList()

    @SuppressLint("SetTextI18n")
    private fun insertBreakdownItem(
        itemName: String,
        strPrice: String,
        color: String,
        layout: LinearLayout
    ) {
        Log.e("onActivityRes","insertBreakdownItem() called")
        val inflater = LayoutInflater.from(mContext)
        // Inflating with attachToRoot false keeps the parent's layout params; the view is added
        // explicitly below.
        val itemView = inflater.inflate(R.layout.item_bd_name_price, layout, false)

        val itemNameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val itemPriceTv = itemView.findViewById<TextView>(R.id.tv_price)

        // An empty or unrecognised colour keeps the colours from the layout.
        if (color.isNotEmpty()) {
            if (color == "blue") {
                itemNameTv.setTextColor(ContextCompat.getColor(mContext,R.color.aide_bluee))
                itemPriceTv.setTextColor(ContextCompat.getColor(mContext,R.color.aide_bluee))
            }
            else if (color == "red") {
                itemNameTv.setTextColor(ContextCompat.getColor(mContext,R.color.follow_up))
                itemPriceTv.setTextColor(ContextCompat.getColor(mContext,R.color.follow_up))
            }
        }

        itemNameTv.text = itemName
        itemPriceTv.text = strPrice
        layout.addView(itemView)
    }



    private fun getLastKnownLocation(): Location? {
        locationManager =
            applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Passing true lists only enabled providers.
        val providers = locationManager?.getProviders(true)
        var bestLocation: Location? = null
        Log.e("longlat",providers.toString())
        if (providers != null) {
            for (provider in providers) {
                val l = locationManager?.getLastKnownLocation(provider) ?: continue
                // A lower accuracy value means a smaller error radius, so the most precise
                // provider wins. Providers with no cached fix are skipped, and the result is null
                // if none has one.
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l //found best last known location.
                }
            }
        }
        Log.e("longlat",bestLocation.toString())
        return bestLocation
    }

    private fun requestForPermissions()
    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                {
                    // This is true after an earlier denial that was not marked "don't ask again".
                    // The explanation dialog is shown first, and the system request is made only
                    // when it is dismissed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            mContext as Activity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    ) {
                        val build = AlertDialog.Builder(mContext,R.style.AideAlertDialogStyle)
                        build.setTitle("Allow \u201cAIDE\u201c to access your\nlocation while you use\nthe app?")
                        // The OK button has no listener of its own; closing the dialog in any way
                        // triggers the request through the dismiss listener.
                        build.setPositiveButton(android.R.string.ok, null)
                        build.setMessage("The app wants to calculate the distannce between you and the patient.")
                        build.setOnDismissListener {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    PERMISSION_REQUEST_LOCATION)
                                Log.e("longlat","here")
                            }
                        }
                        build.show()
                    }
                    else
                    {

                        // mContext must be this Activity or the cast throws.
                        ActivityCompat.requestPermissions(
                            mContext as Activity,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            PERMISSION_REQUEST_LOCATION)
                        Log.e("longlat","here2")
                    }
                }
                else
                {
                    // lastLocation can succeed with null when there is no cached fix; the distance
                    // is then not shown.
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { location : Location? ->
                            if (location != null) {
                                Log.e("longlat","${location.latitude} ${location.longitude}")
                                longitude = location.longitude
                                latitude = location.latitude
                                computeDistance()
                            }
                        }
                }
            }
            else{
                // Before API 23 permissions are granted at install, so the location is read right
                // away.
                fusedLocationClient.lastLocation
                    .addOnSuccessListener { location : Location? ->
                        if (location != null) {
                            Log.e("longlat","${location.latitude} ${location.longitude}")
                            longitude = location.longitude
                            latitude = location.latitude
                            computeDistance()
                        }
                    }
            }

        }

        private fun computeDistance()
        {
            val PointA  = Location("point A")
            val PointB = Location("point B")
            PointA.setLatitude(this.latitude)
            PointA.longitude = this.longitude
            try {
                // Takes the text before the first comma, dropping the last character before it as
                // well, then trims and parses. For "14.55, 121.02" that is "14.5", not "14.55".
                // With no comma, indexOf is -1, the end index becomes -2, and substring throws, so
                // the catch sets latitude to 0.0.
                PointB.latitude = request?.address?.location
                    ?.substring(0, request?.address?.location!!.indexOf(",") - 1)!!.trim().toString()
                    .toDouble()
            }
            catch (e : Exception)
            {
                // A missing or unparsable latitude leaves the destination on the equator, and the
                // distance is still computed and shown.
                PointB.latitude = 0.0
            }
            try {
                // Takes everything after the last comma. With no comma, lastIndexOf is -1, so the
                // whole string is parsed; it parses only when the location is a single bare
                // number, and anything else throws and falls back to 0.0.
                PointB.longitude = request?.address?.location
                    ?.substring(
                        (request?.address?.location!!.lastIndexOf(",") + 1)
                    )!!.trim().toString()
                    .toDouble()
            }
            catch (e : Exception)
            {
                PointB.longitude = 0.0
            }


            Log.e("longlat","${PointB.latitude} ${PointB.longitude}")
            // distanceTo returns metres, so dividing by 1000 gives kilometres; a 12,345 m result
            // shows as "12.35 km away".
            val distance: Float = PointA.distanceTo(PointB) / 1000
            // No locale is passed, so the default locale's decimal separator is used.
            val twoDecimalsNumber = String.format("%.2f",distance)

            val distanceStr = "$twoDecimalsNumber km away"
            Log.e("longlat",distanceStr)

            val tv_distance = findViewById<TextView>(R.id_2.tv_distance)
            tv_distance.text = "$distanceStr (view area)"
        }

        fun verifyAvailableNetwork(activity:AppCompatActivity):Boolean{
            val connectivityManager=activity.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo=connectivityManager.activeNetworkInfo
            // Any connected active network counts, whether or not it reaches the internet.
            return  networkInfo!=null && networkInfo.isConnected
        }

        @SuppressLint("SetTextI18n")
        fun properCase(str: String): String
        {
            var s2:String = ""
            // Splitting on single spaces turns repeated spaces into empty words, and the trim only
            // removes the trailing one, so inner double spaces stay.
            val name = str.split(" ").toMutableList().iterator()

            while (name.hasNext()) {
                // Only the first letter of each word changes; the rest keep their case, so "jOHN
                // doe" becomes "JOHN Doe".
                s2 += "${name.next().capitalize()} "
            }
            return s2.trim()
        }

        fun getLabTestAndPackages(diag:Diagnostic)
        {
            Log.e("getLabPartners","method called")
                cd.add(apiPro.getPackagesV2()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { responseBody ->
                            if (responseBody != null) {
                                val labPackagesPayload = responseBody.payload
                                for (packageId in (diag.lab_packages)!!)
                                {
                                    Log.e("getLabPartners", "packageId current$packageId")
                                    for (labPackage in labPackagesPayload!!) {
                                        // Besides a case-insensitive name match, any requested id
                                        // containing "PCR Swab" matches every package whose name
                                        // contains it. One id can therefore add several prices.
                                        if (packageId.equals(labPackage.package_name,true) ||
                                            (packageId.contains("PCR Swab") &&
                                                labPackage.package_name!!.contains("PCR Swab")))
                                        {
                                            // Each matching package adds its price_range, which
                                            // must parse as a plain number. A non-numeric value
                                            // throws inside onNext, and RxJava then sends that to
                                            // the empty error handler, so any fees not yet added
                                            // are dropped.
                                            labExtraFee += (labPackage.price_range!!).toDouble()

                                            Log.e("getLabPartners", "packageId" +
                                                "packageId" +
                                                "labExtraFee added: labPackage: ${labPackage.package_name} price: ${(labPackage.price_range!!).toDouble()}")
                                        }
                                    }
                                }
                            // labExtraFee is never reset here, so calling this again adds to the
                            // earlier total and inserts another "Additional Services" row.
                            if (labExtraFee > 0)
                            {
                                findViewById<LinearLayout>(R.id_2.ll_promoCode).visibility = View.VISIBLE
                                val priceStr = mContext.getString(R.string.peso)+ " " + CurrencyFormatter.getDisplay(labExtraFee)
                                insertBreakdownItem(
                                    itemName = "Additional Services",
                                    strPrice = priceStr,
                                    color = "",
                                    layout = findViewById(
                                        R.id_2.ll_promoCode))
                                if (requestOffer!= null) handleFees(requestOffer!!.status)
                            }

                                Log.e("getLabPartners","labExtraFee: $labExtraFee")
                            // This second pass matches on package id with a case-sensitive
                            // comparison, while the fee pass matched on package name ignoring
                            // case.
                            for (packageId in (diag.lab_packages)!!)
                            {
                                for (labPackage in labPackagesPayload!!) {
                                    // The same package can be matched by more than one id, so
                                    // labPartners may hold duplicates.
                                    if (labPackage.id.equals(packageId))
                                    {
                                        labPartners.add(labPackage)
                                        Log.e("getLabPartners","added ${labPackage.package_name}")
                                    }
                                }
                            }
                        }},
                        {errors -> }
                    )
                )
            // Both requests run at once and finish in any order, so labPartners gets its entries
            // in no fixed order.
            cd.add(apiPro.getIndividualTestsV2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { responseBody ->
                        if (responseBody != null) {
                            val partnersList = responseBody.payload
                            for (test in (diag.individual_test)!!)
                            {
                                for (labPartner in partnersList!!) {
                                    // A null test_name never equals a test, so those partners are
                                    // skipped.
                                    if (labPartner.test_name.equals(test))
                                    {
                                        labPartners.add(labPartner)
                                        Log.e("getLabPartners","added $test")
                                    }
                                }
                            }
                        }},
                    {errors -> }
                )
            )

            // The runnable fires after a fixed 2 seconds whether or not either request has
            // finished, so it may see labPartners only partly filled. The handler is not removed
            // when cd is cleared.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                LabPackagesDelayedRunnable(this),
                2000
            )
    }
}
