/*
 * Lets the user pick a profession from a list loaded over the network. onCreate sets up the
 * toolbar and views, attaches the search listener and starts the RxJava request. On success the
 * full list is kept in l_professions and shown through ProfessionsAdapter. Each edit of the search
 * field replaces the adapter's data with a case-insensitive substring filter of that full list,
 * and tapping a row returns the choice to the caller through the adapter. The CompositeDisposable
 * holds the request so onDestroy can drop it.
 */
package com.renronia.app.aideprofessionals.ui.professions

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.models.mp.Profession
import com.amplitude.api.Amplitude
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProfessionsActivity : AppCompatActivity() {

    private lateinit var aideProApi: AideProApi
    private val cd = CompositeDisposable()
    private lateinit var ra: ProfessionsAdapter
    private lateinit var l_professions: List<Profession>
    private lateinit var mContext: Context
    private lateinit var et_search: EditText
    private lateinit var rv: RecyclerView
    private lateinit var pb: ProgressBar

    /**
     * Toolbar set up, API Declaration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_professions)

        mContext = this
        // commonApi must already be set before this screen opens; a null value throws here.
        aideProApi = AideRxService.commonApi!!
        Amplitude.getInstance().logEvent(getString(R.string.prof_list))

        initializeViews()
        setListeners()
        // The listeners go on before the request, so typing is accepted from the start, but
        // filtering only takes effect once the adapter has been created.
        getProfessions()

    }

    /**
     * View initialization
     */
    fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.professions)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The navigation arrow takes the same path as the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        et_search = findViewById(R.id.et_search)
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext)
        pb = findViewById(R.id.progressBar)
    }

    /**
     * Setting up listeners for views
     */
    fun setListeners() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The adapter exists only once professions have been loaded
                if (::ra.isInitialized) {
                    ra.setData(filterProfessions(s.toString()))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Loads professions over Rx and sets up the RecyclerView adapter
     */
    fun getProfessions() {
        // The request runs on the io scheduler and its results arrive on the main thread, so both
        // callbacks can change views directly.
        cd.add(
            aideProApi.getProfessions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    l_professions = response.payload
                    // l_professions and ra become usable only here. On error, neither is set, the
                    // progress bar is hidden, a message is shown and typing filters nothing.
                    ra = ProfessionsAdapter(l_professions, mContext, et_search)
                    rv.adapter = ra
                    pb.visibility = View.GONE
                }, { e ->
                    Log.e("W-T", "e: ", e)
                    pb.visibility = View.GONE
                    Toast.makeText(mContext, "Could not load professions", Toast.LENGTH_LONG).show()
                })
        )

    }

    /**
     * Filtering professions by search
     */
    fun filterProfessions(text: String): List<Profession> {
        //new array list that will hold the filtered data

        val filteredProfessions = mutableListOf<Profession>()

        //looping through existing elements and adding the element to filtered list
        l_professions.forEach { profession ->
            if (profession.profession!!.toLowerCase().contains(text.toLowerCase())) {
                // A profession is kept when its lowercased name contains the lowercased query, so
                // "NUR" keeps both "Nurse" and "Night Nurse". The original order is kept, and a
                // null name throws before the comparison.
                filteredProfessions.add(profession)
            }
        }

        // A new list is returned each time and l_professions itself is never narrowed, so deleting
        // characters widens the result again.
        return filteredProfessions
    }

    /**
     * Disposes pending subscriptions
     */
    override fun onDestroy() {
        super.onDestroy()
        // dispose cancels a request still in flight, so its callbacks do not run against a
        // destroyed activity.
        cd.dispose()
        cd.clear()
    }
}
