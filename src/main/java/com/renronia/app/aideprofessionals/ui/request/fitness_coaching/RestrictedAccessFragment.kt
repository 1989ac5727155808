package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renronia.app.aideprofessionals.R

/**
 * These keys are private to this file, so they do not clash with the same names elsewhere.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The coach's "Requests" tab: coaches take no patient requests, so the tab only says the feature
 * is not open to their account.
 */
class RestrictedAccessFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_restricted_access, container, false)
    }
}
