package com.renronia.app.aideprofessionals.ui.request

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.InternetClientCommon
import com.renronia.app.aideprofessionals.api.InternetClientPro
import com.renronia.app.aideprofessionals.data.models.request_types.Diagnostic
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_request.*

class RequestActivity: BaseActivity(), LocationListener {

    private val apiCommon: AideProApi = InternetClientCommon.getApi()
    private val apiPro: AideProApi = InternetClientPro.getApi()
    private val cd = CompositeDisposable()
    private var dialogLayoutInflater: LayoutInflater? = null
    private var vaccinations = ArrayList<MultipleVaccination>()
    private lateinit var mContext: Context

    private fun getSignedImages(imagesList: List<String>) {

        // Strip the storage host prefixes so only the object keys are sent for signing
        val images = ArrayList<String>()
        for (images2 in imagesList) {
            // Only the known host prefixes are removed; a URL from any other host is sent whole.
            // The %20 and %2C decodes turn an encoded key back into the plain spaces and commas it
            // holds in storage.
            images.add(images2.replace("https://files-a.example/", "")
                .replace("https://files-b.example/", "")
                .replace("https://storage.example/files-c/", "")
                .replace("https://files-d.example/", "")
                .replace("https://files-e.example/", "")
                .replace("%20", " ")
                .replace("%2C", ","))
            Log.e("IMAGE LIST", images2)
        }

        // The result is observed on the main thread because the success handler sets adapters and
        // visibility on views. Errors are swallowed, so on failure the image section stays in
        // whatever state it had.
        cd.add(apiPro.getSignedImages(SignedImages("aide-image-upload", images))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("getSignedImages", "success")
                // The pager and thumbnail strip receive the same payload list and the same
                // viewPager, so a thumbnail index matches a page index.
                viewPager.adapter = ImageViewPagerAdapter(mContext, it.payload, viewPager)
                rv_thumbnails.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                rv_thumbnails.adapter = ThumbnailAdapter(mContext, it.payload, viewPager)
                ll_requestImages.visibility = View.VISIBLE
                loadImages(it.payload)
            }, {

            }))
    }

    @SuppressLint("InflateParams")
    private fun showListOfPatientsDialog() {

        dialogLayoutInflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_list_of_patients, null)
        val rvPatientList = dialogView?.findViewById<RecyclerView>(R.id.rvPatientList)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()
        val patientList = MultipleVaccinesPatientsAdapter(mContext, vaccinations)

        rvPatientList?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The cache size is set to the number of patients so every row's view is kept rather than
        // recycled, which keeps per-row state from being rebound onto other patients while
        // scrolling.
        rvPatientList?.setItemViewCacheSize(vaccinations.size)
        rvPatientList?.adapter = patientList
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showListOfPatientsDialogDI(diag: Diagnostic) {

        dialogLayoutInflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
        val dialogView = dialogLayoutInflater?.inflate(R.layout.dialog_list_of_patients, null)
        val rvPatientList = dialogView?.findViewById<RecyclerView>(R.id.rvPatientList)
        val label = dialogView?.findViewById<TextView>(R.id.tvInstructionsLabel)
        // The !! throws if the layout has no tvInstructionsLabel; this variant of the dialog hides
        // the instructions and offers only a Close button.
        label!!.visibility = View.GONE
        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton("Close") { d, _ -> d.dismiss() }
        val dialog = dialogBuilder.create()
        // The adapter is given the activity's CompositeDisposable, so its network calls share the
        // activity's subscription lifetime.
        val patientList = MultiplePatientDialogDIAdapter(diag.multiple_patient!!, mContext, cd, apiCommon)

        rvPatientList?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The !! on the adapter line above already threw if multiple_patient was null, so size is
        // read here without another check.
        rvPatientList?.setItemViewCacheSize(diag.multiple_patient.size)
        rvPatientList?.adapter = patientList
        dialog.show()
    }


}
