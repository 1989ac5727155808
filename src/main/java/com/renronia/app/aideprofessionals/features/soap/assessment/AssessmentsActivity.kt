/*
 * Lets the user choose assessments from a list loaded from the API, with a search box that filters
 * the list as the user types. The caller's chosen list arrives under the "assessment" extra. The
 * screen then loads the API list, builds the adapter when that load succeeds, and filters the rows
 * again on every edit. Tapping a row that is not yet chosen adds it, and the add-more label adds
 * the typed text; either way the updated list goes back with RESULT_OK and the activity finishes.
 * Tapping a chosen row asks whether to remove it, and a yes returns the shorter list the same way.
 */
package com.renronia.app.aideprofessionals.features.soap.assessment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_assessment.*

class AssessmentsActivity : AppCompatActivity() {
    private lateinit var mContext: Context
    private val cd = CompositeDisposable()
    // The chosen assessments from the caller; the add-more action, and the adapter once it shares
    // this list, change it before it is returned.
    private var assessmentList: MutableList<String> = mutableListOf()
    // The full list from the API; filter always searches this list and never the adapter's current
    // rows, so shortening the search text brings rows back.
    private var assessmentListApi: List<String> = listOf()
    private lateinit var apiCommon: AideProApi
    private var mAdapter: AssessmentsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment)
        mContext = this
        apiCommon = AideRxService.commonApi!!

        if (intent != null) {
            // Replaces the empty default with the caller's list, cast so that items can be
            // appended to it.
            assessmentList = intent.extras?.getStringArrayList("assessment") as MutableList<String>
        }
        // The views are set up before the load starts, because the success callback puts the
        // adapter on rv.
        initializeViews()
        getAssessments()

        // Each edit runs filter again with the whole search text.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                Log.e("edit", editable.toString())
                filter(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        tv_addMore.setOnClickListener {
            val intent = Intent(mContext, SoapActivity::class.java)
            val bundle = Bundle()
            // The typed search text becomes a new assessment, appended unchanged to the chosen
            // list.
            assessmentList.add(et_search.text.toString())
            bundle.putStringArrayList("assessment", assessmentList as ArrayList<String>)
            intent.putExtras(bundle)
            // The caller receives the list through setResult; this intent is not used to start
            // SoapActivity.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.a_q)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        rv.layoutManager = object : LinearLayoutManager(mContext) {
        }
    }


    fun getAssessments() {
        cd.add(
            apiCommon.getAssessments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data ->
                        assessmentListApi = data.payload
                        // The adapter exists only after the data arrives, so earlier filter calls
                        // find mAdapter null and only update the add-more label.
                        mAdapter = AssessmentsAdapter(assessmentListApi, mContext, et_search, assessmentList)
                        rv.adapter = mAdapter
                        // Text typed while the load was running is applied now to the new rows.
                        if (et_search.text.toString().isNotEmpty()) {
                            filter(et_search.text.toString())
                        }
                        // The progress bar is hidden on success and on error. An error is logged and shown.
                        progressBar.visibility = View.GONE

                    },
                    { e ->
                        Log.e("W-T", "data-error: ", e)
                        progressBar.visibility = View.GONE
                        Toast.makeText(mContext, "Could not load assessments.", Toast.LENGTH_LONG).show()
                    }
                ))
    }

    // Keeps each API item whose lower-cased text contains the lower-cased search, so "cough" keeps
    // "Chronic Cough"; an empty search keeps every item.
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filteredNames = ArrayList<String>()

        //looping through existing elements
        for (s in assessmentListApi) {
            //if the existing elements contains the search input
            if (s.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredNames.add(s)
                Log.e("edit1", s)
            }
        }
        // The add-more label shows only when a loaded list has no match; before any data arrives,
        // assessmentListApi is empty and the label stays hidden.
        if (filteredNames.size == 0 && assessmentListApi.isNotEmpty()) {
            tv_addMore.text = resources.getString(R.string.soap_add, et_search.text.toString())
            tv_addMore.visibility = View.VISIBLE
        } else {
            tv_addMore.visibility = View.GONE
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter?.filterList(filteredNames)
    }

    // Shows the current rows and greys out those already chosen. Tapping a row changes the chosen
    // list and finishes the host, so mContext must be an Activity.
    class AssessmentsAdapter(
        assessments: List<String>,
        mContext: Context,
        et_search: EditText,
        var assessmentSaved: MutableList<String>
    ) :
        RecyclerView.Adapter<AssessmentsAdapter.ViewHolder>() {
        /**
         * The rows shown now; filterList replaces this with the filtered subset.
         */
        var assessments: List<String>
        val mContext: Context
        val et_search: EditText
        /**
         * Starts empty and becomes the same list object as assessmentSaved once that list has
         * items, so changes made here also change the activity's list.
         */
        private var assessmentList: MutableList<String> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_profession, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return assessments.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.assessment.text = assessments[position]
            // If the saved list is empty, the private empty list is kept, and a first tap adds to
            // that list instead.
            if (assessmentSaved.isNotEmpty()) {
                assessmentList = assessmentSaved
            }
            // Recycled holders need both branches: chosen rows get the muted color, and all other
            // rows get back the colors captured when the holder was made.
            if (assessmentList.contains(assessments[position])) {
                holder.assessment.setTextColor(ContextCompat.getColor(mContext, R.color.bottom_nav_unselected_text))
            } else {
                holder.assessment.setTextColor(holder.defaultTextColors)
            }
            // position is fixed at bind time and indexes the list that was shown at that moment.
            holder.assessment.setOnClickListener {
                val activity: Activity = mContext as Activity
                if (!assessmentList.contains(assessments[position])) {
                    assessmentList.add(assessments[position])
                    val intent = Intent(mContext, SoapActivity::class.java)
                    val bundle = Bundle()
                    bundle.putStringArrayList("assessment", assessmentList as ArrayList<String>)
                    intent.putExtras(bundle)
                    (mContext as Activity).setResult(Activity.RESULT_OK, intent)
                    (mContext as Activity).finish()
                } else {
                    // Declared before the listener so that the No branch can dismiss the dialog,
                    // which is only created after the listener.
                    lateinit var dialog: AlertDialog
                    val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                        .setMessage("Already in the list, do you want to delete it?")
                    val dialogClickListener =
                        DialogInterface.OnClickListener { di, i ->
                            when (i) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // remove drops the first equal entry, and the shorter list is
                                    // returned the same way as an addition.
                                    assessmentList.remove(assessments[position])
                                    val intent = Intent(mContext, SoapActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putStringArrayList(
                                        "assessment",
                                        assessmentList as ArrayList<String>
                                    )
                                    intent.putExtras(bundle)
                                    (mContext as Activity).setResult(Activity.RESULT_OK, intent)
                                    (mContext as Activity).finish()
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    dialog.dismiss()
                                }
                            }
                        }
                    builder.setPositiveButton("Yes", dialogClickListener)
                    builder.setNegativeButton("No", dialogClickListener)
                    dialog = builder.create()
                    dialog.show()
                }
            }
        }

        //method to filter the existing list
        fun filterList(filteredNames: ArrayList<String>) {
            Log.e("edit2", "called")
            // Swaps in the new list and rebinds every row, which also resets colors and click
            // handlers.
            assessments = filteredNames
            Log.e("edit2", filteredNames.toString())
            notifyDataSetChanged()
        }

        class ViewHolder(v: View) :
            RecyclerView.ViewHolder(v) {
            val assessment: TextView

            init {
                assessment = v.findViewById<TextView>(R.id.tv_profession)!!
            }

            /**
             * Placed after init because property initializers and init blocks run in order, so
             * assessment is already set at this point.
             */
            val defaultTextColors = assessment.textColors
        }

        init {
            this.assessments = assessments
            this.mContext = mContext
            this.et_search = et_search

        }
    }
}
