/*
 * Lists lab package entries, each a whitespace-separated string whose first token is a package id,
 * and looks each one up over the network when its row is bound. An entry that contains a known
 * promo name is shown as given, with its arrow icon hidden. Any other entry is fetched with
 * getLabPackage on an IO thread and handled on the main thread. There the row text becomes the
 * returned package name plus the entry's last token, and a tap on the row opens a dialog that
 * lists the package's tests. A failed or unsuccessful reply hides the whole ll_labPackages
 * section, and every reply ends the skeleton loading animation.
 */
package com.renronia.app.aideprofessionals.features.diagnostic

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.rmiri.skeleton.SkeletonGroup

class LabPackagesAdapter(
    val packages: List<String>?,
    val mContext: Context, val sk_group: SkeletonGroup, val ll_labPackages: LinearLayout
) : RecyclerView.Adapter<LabPackagesAdapter.ViewHolder>() {
    /**
     * Collects every lookup subscription started in onBindViewHolder.
     */
    private val cd = CompositeDisposable()
    /**
     * This flag is shared across binds. The promo scan sets it and it is cleared before the early
     * return, so it is false at the start of each bind.
     */
    private var hasPromo: Boolean = false
    /**
     * Names are matched by substring containment, not equality, so any entry whose text includes
     * one of them counts as a promo.
     */
    private val promos = arrayListOf<String>(
        "Doctor Check-up",
        "Flu Vaccine Administration",
        "RT-PCR Swab",
        "Antigen Swab test",
        "RT-PCR",
        "Doctor Visit",
        "Fluc Vaccine"

    )
    /**
     * Holds the dialog built by the most recent successful reply, and each later reply overwrites
     * it.
     */
    var dialog: Dialog? = null
    /**
     * This is read at construction, and the !! throws if the shared API has not been set before
     * the adapter is made.
     */
    private val aideProApi: AideProApi = AideRxService.commonApi!!


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_lab_package, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return packages?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.e("here", "yes2")

        packages?.let {
            val test = it[position].split("\\s".toRegex()).first()
            Log.e("here", test)

            for (promo in promos) {
                // getItemViewType returns the position unchanged, so this indexes the entry being
                // bound.
                if (it[getItemViewType(position)].contains(promo)) {
                    hasPromo = true
                    break
                }
            }

            // Promo packages are shown as they are, without looking up the package
            if (hasPromo) {
                holder.tv_package.text = it[getItemViewType(position)]
                holder.iv_next.visibility = View.INVISIBLE
                hasPromo = false
                return
            }
            // A new request starts on every bind, including a rebind of the same row, and the
            // first token is sent as the id.
            cd.add(
                aideProApi.getLabPackage(Id(it[getItemViewType(position)].split("\\s".toRegex()).first()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        Log.e("here", response.message)
                        Log.e("here", "${response.payload}")

                        if (response.message == Constants.SUCCESS_) {
                            if (response.payload != null) {
                                // For example, the entry "P100 2" with package name "Basic Panel"
                                // gives the text "Basic Panel 2".
                                val text =
                                    response.payload.package_name + " " + it[getItemViewType(position)].split(
                                        "\\s".toRegex()
                                    ).last()
                                holder.tv_package.text = text

                                dialog = createDialog(
                                    response.payload.package_name,
                                    response.payload.tests
                                )
                                if (dialog!!.isShowing)
                                    dialog!!.dismiss()
                                setListener(holder)
                            } else {
                                // A missing payload or a non-success message hides the whole
                                // section, not only this row.
                                ll_labPackages.visibility = View.GONE
                            }
                        } else {
                            ll_labPackages.visibility = View.GONE
                        }
                        // The loading skeleton ends on success and on failure alike.
                        ThreadUtils.runOnUiThread { sk_group.finishAnimation() }
                    }, { error ->
                        Log.e("W-T", "lab-error", error)
                        ll_labPackages.visibility = View.GONE
                        ThreadUtils.runOnUiThread { sk_group.finishAnimation() }
                    })
            )
        }

    }

    /**
     * Builds the dialog but does not show it. A null tests list becomes an empty list through
     * TestAdapter.
     */
    fun createDialog(packageName: String?, tests: List<String>?): Dialog {
        val builder = AlertDialog.Builder(mContext, R.style.DialogTheme)
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_package_view, null)
        val rv_tests = dialogView.findViewById<RecyclerView>(R.id.rv_tests)
        rv_tests.layoutManager = LinearLayoutManager(mContext)
        rv_tests.adapter = TestAdapter(tests, mContext)
        builder.setView(dialogView)
        val title = TextView(mContext)
        title.text = packageName
        title.setTypeface(Typeface.DEFAULT_BOLD)
        // The padding is in pixels, and textSize 20f is in scaled pixels.
        title.setPadding(10, 20, 10, 10)
        title.gravity = Gravity.CENTER
        title.textSize = 20f

        builder.setPositiveButton(mContext.getText(R.string.close)) { dialog, _ ->
            dialog?.dismiss()
        }
        builder.setCustomTitle(title)
        return builder.create()
    }

    fun setListener(holder: ViewHolder) {
        // Each row keeps the dialog of its own package
        val packageDialog = dialog
        holder.tv_package.setOnClickListener {
            packageDialog!!.show()
        }
    }

    /**
     * Each row gets its own view type, so RecyclerView only reuses a holder for the same position.
     * The bind code also uses this value as a list index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_package: TextView = v.findViewById(R.id.tv_package)
        val iv_next: ImageView = v.findViewById(R.id.iv_next)
    }
}
