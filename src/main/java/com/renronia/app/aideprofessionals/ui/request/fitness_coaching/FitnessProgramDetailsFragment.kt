/*
 * Shows one fitness training program from a Request. The host builds the fragment with
 * newInstance, which packs the Request and a cancellation-policy text into the arguments bundle
 * under the two keys below. onCreate reads them back into fields, and onViewCreated then fills the
 * layout through displayTrainingDetails: texts, GlideApp images, the weekly schedule and the
 * inclusions list. Many steps sit in catch-all try blocks, so missing data there leaves that part
 * of the screen unchanged. Back presses go to a FitnessBackBtnListener that the host sets through
 * setBackListener.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.ui.help_center.TermsAndPrivacy
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; both must
 * use the same constants.
 */
private const val TRAINING = "training_details"
private const val CANCELLATION_POL = "cancel_policy"

class FitnessProgramDetailsFragment : Fragment() {
    /**
     * Filled only from the arguments bundle; onViewCreated requires it to be non-null.
     */
    private var request: Request? = null
    private var cancellationPol: String? = null
    /**
     * Stays null until setBackListener is called; until then the back button does nothing.
     */
    private var listener:FitnessBackBtnListener?  = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            request = it.getParcelable(TRAINING)
            cancellationPol = it.getString(CANCELLATION_POL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fitness_program_details, container, false)

        Log.e("FitnessProgramDetails", "request ${Gson().toJson(request)}")
        Log.e("FitnessProgramDetails", "aaaa ${Gson().toJson(request?.training_details)}")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without a Request under TRAINING, so it should
        // be built through newInstance.
        val request = request!!
        // Must run after the view exists, because displayTrainingDetails looks up every widget
        // through requireView().
        displayTrainingDetails(request)


        requireView().findViewById<TextView>(R.id.tvCancellationPolicy).setOnClickListener {
            val intent = Intent(requireContext(), TermsAndPrivacy::class.java)
            intent.putExtra("mode", "terms")
            startActivity(intent)
        }
    }

    private fun displayTrainingDetails(request: Request) {
        Log.e("FitnessProgramDetails", "request ${Gson().toJson(request)}")
        Log.e("FitnessProgramDetails", "aaaa ${Gson().toJson(request.training_details)}")

        // Kotlin string templates print a null level as the text "null".
        requireView().findViewById<TextView>(R.id.tvProgramLevel).text = "For ${request.training_details?.level}"

        GlideApp.with(requireContext())
            .load(request.training_details!!.image_url)
            .into(requireView().findViewById<ImageView>(R.id.iv_featuredInfo))

        GlideApp.with(requireContext())
            .load(request.training_details!!.mp?.image_url)
            .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))

        val programName = request.training_details!!.title
        requireView().findViewById<TextView>(R.id.tvProgramName).text = programName

        // If mp is null or both its names are null, the template yields exactly "Coach null null",
        // and the request's own mp is used instead, with missing names as empty strings.
        var coachDetails = "Coach ${request.training_details!!.mp?.first_name} ${request.training_details!!.mp?.last_name}"
        if (coachDetails == "Coach null null") {
            coachDetails = "Coach ${request.mp?.first_name ?: ""} ${request.mp?.last_name ?: ""}"
        }
        requireView().findViewById<TextView>(R.id.tvCoachName).text = coachDetails

        try {
            // Only the <b> and </b> tags are removed; any other markup stays as literal text. A
            // null description throws at the !!, the catch swallows it, and the TextView keeps its
            // layout text.
            val desc = request.training_details!!.description?.replace("<b>", "")!!.replace("</b>","")
            requireView().findViewById<TextView>(R.id.tvTrainingDeets).text = desc
        } catch (e: Exception) {}




        var scheduleDetails = StringBuilder()
        try {
            // Each entry becomes the short day plus an hour range, e.g. day "Monday", time_from
            // "08:00:00", time_to "10:00:00" gives "Mon 8-10 AM" in an English locale; two entries
            // are joined as "Mon 8-10 AM • Wed 6-7 PM".
            for(i in 0..request.training_details!!.training_schedules!!.size-1) {
                var details = "${dayShortcut(request.training_details!!.training_schedules!![i].day!!)} "
                try {
                    val sdf: SimpleDateFormat = SimpleDateFormat("hh:mm:ss")
                    val dateObj: Date = sdf.parse(request.training_details!!.training_schedules!![i].time_from)
                    val timeTo: Date = sdf.parse(request.training_details!!.training_schedules!![i].time_to)
                    // Only the start hour is printed, and only the end hour carries the AM/PM
                    // marker. If either time fails to parse, the entry keeps just the day and its
                    // trailing space.
                    details += SimpleDateFormat("h").format(dateObj) + "-" + SimpleDateFormat("h aa").format(timeTo);
                } catch (e: ParseException) {
                    e.printStackTrace();
                }
                scheduleDetails.append(details)
                // Adds the bullet separator after every entry except the last.
                if (request.training_details!!.training_schedules!!.size > 1 && i < request.training_details!!.training_schedules!!.size - 1) {
                    scheduleDetails.append(" • ")
                }
            }
            requireView().findViewById<TextView>(R.id.tvTrainingSched).text = scheduleDetails
        } catch (e: Exception) {
            // Fall back to the schedule's date field when the day is missing
            try {
                for(i in 0..request.training_details!!.training_schedules!!.size-1) {

                    // dayShortcut returns "" for any text that is not a full English weekday name,
                    // so a date value that matches none of them yields an entry with only the hour
                    // range.
                    var details = "${dayShortcut(request.training_details!!.training_schedules!![i].date!!)} "
                    try {
                        val sdf: SimpleDateFormat = SimpleDateFormat("hh:mm:ss");

                        val dateObj: Date =
                            sdf.parse(request.training_details!!.training_schedules!![i].time_from);
                        val timeTo: Date =
                            sdf.parse(request.training_details!!.training_schedules!![i].time_to);
                        details += SimpleDateFormat("h").format(dateObj) + "-" + SimpleDateFormat("h aa").format(timeTo);
                    } catch (e: ParseException) {
                        e.printStackTrace();
                    }
                    scheduleDetails.append(details)
                    if (request.training_details!!.training_schedules!!.size > 1 && i < request.training_details!!.training_schedules!!.size - 1) {
                        scheduleDetails.append(" • ")
                    }
                }
                requireView().findViewById<TextView>(R.id.tvTrainingSched).text = scheduleDetails
            } catch (e: Exception) {}
        }

        try {
            val inclusionsAdapter = ProgramInclusionsAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rvInclusions).layoutManager =
                LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rvInclusions).adapter = inclusionsAdapter

            // A null or an empty inclusions list hides both the label and the RecyclerView; only a
            // non-empty list reaches the adapter, which is attached beforehand with no data.
            if (request.training_details!!.inclusions != null) {
                if (request.training_details!!.inclusions.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvInclusionsLbl).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvInclusions).visibility = View.GONE
                } else {
                    inclusionsAdapter.setData(request.training_details!!.inclusions)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvInclusionsLbl).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvInclusions).visibility = View.GONE
            }
        } catch (e: Exception) {}

        requireView().findViewById<TextView>(R.id.tvLearnMore).visibility = View.GONE

        // With a null or empty policy the TextView keeps its layout text.
        if (!cancellationPol.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Newlines become <br> so that line breaks survive the HTML parse. The result is
                // written back into the field before it is formatted into the cancellation_pol
                // string resource.
                cancellationPol = cancellationPol!!.replace("\n","<br>")
                requireView().findViewById<TextView>(R.id.tvCancellationPolicy).text = HtmlCompat.fromHtml(resources.getString(
                    R.string.cancellation_pol, cancellationPol), HtmlCompat.FROM_HTML_MODE_LEGACY)

            } else {
                // On older API levels the newlines are not replaced, and toString() drops any
                // styling the HTML produced, so only plain text is shown.
                requireView().findViewById<TextView>(R.id.tvCancellationPolicy).text = HtmlCompat.fromHtml(resources.getString(
                    R.string.cancellation_pol,
                    cancellationPol
                ), 63).toString()
            }
        }


        requireView().findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            listener?.fragmentBackPressed()
        }
    }

    /**
     * Maps a full English weekday name to its short form; Thursday becomes "Thur", and any other
     * input, including a different case, gives an empty string.
     */
    private fun dayShortcut(day: String): String {
        return when(day) {
            "Sunday" -> "Sun"
            "Monday" -> "Mon"
            "Tuesday" -> "Tue"
            "Wednesday" -> "Wed"
            "Thursday" -> "Thur"
            "Friday" -> "Fri"
            "Saturday" -> "Sat"
            else -> ""
        }
    }

    /**
     * Holds the listener only in a field, not in the arguments bundle, so it is kept only for this
     * fragment instance.
     */
    fun setBackListener(listener:FitnessBackBtnListener) {
        this.listener = listener
    }
    interface FitnessBackBtnListener {
        fun fragmentBackPressed()
    }

    companion object {
        /**
         * The Request must be Parcelable for putParcelable, and cancel becomes the cancellationPol
         * text shown under the policy heading.
         */
        @JvmStatic
        fun newInstance(trainingDetails: Request, cancel:String) =
            FitnessProgramDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TRAINING, trainingDetails)
                    putString(CANCELLATION_POL, cancel)
                }
            }
    }
}
