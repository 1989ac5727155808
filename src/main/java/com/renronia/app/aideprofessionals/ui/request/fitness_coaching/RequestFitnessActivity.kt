/*
 * Shows one fitness coaching booking, passed in through the intent, as a read-only detail screen.
 * From that screen a professional can open the patient profile, the program details, the chat and
 * the prescription attachment, and can mark the booking complete. onCreate reads the extras first,
 * then loads animations, binds views, wires listeners and fills the screen in displayRequest; that
 * order matters because initViews reads history and the listeners use the lateinit views. Two Rx
 * calls run through the shared CompositeDisposable: an avatar lookup that fills the profile image
 * and a status update that finishes the activity with RESULT_OK when the server returns code 0.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvatarResponse
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ImageFileViewPagerAdapter
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.MedcorConversationActivity
import com.renronia.app.aideprofessionals.features.patient_profile.PatientProfileActivity
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.StringFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.prefs
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class RequestFitnessActivity : AppCompatActivity(),FitnessProgramDetailsFragment.FitnessBackBtnListener {
    private lateinit var mContext: Context
    /**
     * Holds the avatar lookup and the complete-status call started by this screen.
     */
    private val cd= CompositeDisposable()
    private lateinit var request: Request
    private lateinit var aideProApi: AideProApi
    private lateinit var apiCommon: AideProApi
    private lateinit var df: DecimalFormat
    private lateinit var dateFormatter: SimpleDateFormat
    private lateinit var dateFormatter1: SimpleDateFormat
    private lateinit var ivProfile: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvSchedule1: TextView
    private lateinit var tvLocation1: TextView
    private lateinit var btnStartChat: Button

    //fitness
    private lateinit var tvBookingFor: TextView
    private lateinit var tvBookingForLbl: TextView
    private lateinit var tvBookingSchedLbl: TextView
    private lateinit var tvBookingSched: TextView
    private lateinit var tvAttachmentLbl: TextView
    private lateinit var rlAttachment: RelativeLayout
    private lateinit var tvFileName: TextView
    private lateinit var tvFileSize: TextView
    private lateinit var flBookingForm: FrameLayout
    private lateinit var tvSelectedServiceLbl: TextView
    private lateinit var tvProfessionalFeeLbl: TextView
    private lateinit var tvProfessionalFee: TextView
    private lateinit var tvConvenienceFeeLbl: TextView
    private lateinit var tvConvenienceFee: TextView
    private lateinit var tvOverallTotalLbl: TextView
    private lateinit var tvOverallTotal: TextView
    private lateinit var btnMarkComplete: Button
    private lateinit var tvCustomerSupport: TextView
    private lateinit var ivProgram: ImageView
    private lateinit var iv_profileCoach: CircleImageView
    private lateinit var tvProgramName: TextView
    private lateinit var tvCoachName: TextView
    private lateinit var lblSession: TextView
    private lateinit var tvProgramPrice: TextView
    private lateinit var tvMedicalHistoryLbl: TextView
    private lateinit var programCard: View

    //unified
    private var history: String=""
    private var cancellationPol: String=""
    /**
     * Set true while the full-screen image overlay is open; iv_close sets it back to false.
     */
    private var isImageOpen: Boolean= false
    private lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation
    // add images to view
    private lateinit var rl_viewImages: RelativeLayout
    private lateinit var ll_viewPagesTop: LinearLayout
    private lateinit var iv_close: ImageView
    private lateinit var viewPager: ViewPager
    private lateinit var imageViewPagerAdapter: ImageFileViewPagerAdapter
    private lateinit var imageUrlViewPagerAdapter: ImageViewPagerAdapter
    private lateinit var rv_thumbnails: RecyclerView

    //dialogs
    private lateinit var loadingDialog: Dialog

    /**
     * The caller must supply a Parcelable "request" extra: the !! below throws without it, and
     * later code reads request unguarded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_fitness)
        mContext =this
        // Both services must be created before this activity starts, or the !! throws here.
        aideProApi= AideRxService.proApi!!
        apiCommon= AideRxService.commonApi!!
        // No locale is given, so day and month names follow the device's default locale.
        dateFormatter= SimpleDateFormat("EEE, MMMM dd yyyy")
        dateFormatter1= SimpleDateFormat("MMMM dd yyyy, EEEE")
        // Keeps two decimals and groups thousands, e.g. 1234.5 gives "1,234.50". The integer part
        // uses # rather than 0, so 0.5 gives ".50".
        df = DecimalFormat("#,###,###.00")

        // This dialog cannot be cancelled by the user; completeRequest shows it and hides it again
        // when the call returns.
        val builder= AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        builder.setView(R.layout.dialog_please_wait)
        loadingDialog= builder.create()

        intent.extras?.let {
            request = it.getParcelable<Request>("request")!!
            history= it.getString("history", "")!!
            cancellationPol= it.getString("cancel", "")!!
        }
        // Animations need mContext, so this runs after it is set. initViews must run after the
        // extras are read, because it chooses the toolbar title from history.
        initializeAnimations()
        initViews()
        Log.e("requestFit", "dadada ${Gson().toJson(request)}")
        initListeners()

        if(request !=null){
            displayRequest()
        }
    }

    /**
     * Needs every view bound by initViews, because each listener is attached to a lateinit view.
     */
    private fun initListeners() {
        tvCustomerSupport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ACTION_SENDTO with a bare mailto: URI matches only email apps, with the support
                // address and subject filled in.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_support)))
                    putExtra(Intent.EXTRA_SUBJECT, "NEED ASSISTANCE!")
                }
                // The resolveActivity check stops startActivity from throwing when no email app is
                // installed.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }else{
                    Toast.makeText(mContext,"fuck", Toast.LENGTH_SHORT).show()
                }
            }
        })
        tvMedicalHistoryLbl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent= Intent(mContext, PatientProfileActivity::class.java)
                intent.putExtra(Constants.PATIENT_PROFILE,request.profile)
                // The cast picks the Parcelable overload of putExtra for the request.
                intent.putExtra(Constants.REQUEST,request as Parcelable)
                startActivity(intent)
            }
        })
        programCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows the program details fragment inside flBookingForm and adds it to the back
                // stack, so Back pops it. This activity is registered as its back listener, and
                // flBookingForm is made visible so the fragment appears over the details.
                val fragment= FitnessProgramDetailsFragment.newInstance(request, prefs.fitCancellation)
                this@RequestFitnessActivity.supportFragmentManager.beginTransaction().replace(R.id.flBookingForm, fragment).addToBackStack(null)
                    .attach(fragment).commit()
                fragment.setBackListener(this@RequestFitnessActivity)

                flBookingForm.visibility= View.VISIBLE
            }
        })
        btnStartChat.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(mContext, MedcorConversationActivity::class.java)
                // Copies the coach onto training_details before launching the chat; request.mp
                // must be non-null here and on the next lines.
                request.training_details?.let { it.mp = request.mp!! }
                intent.putExtra("mp_accept", true)
                // The chat title is built as "first last, mp_id" from the coach fields.
                intent.putExtra("username", request.mp!!.first_name + " " + request.mp!!.last_name + ", " + request.mp_id )
                intent.putExtra("recipient_id", request.user_id)
                intent.putExtra("status", request.status)
                intent.putExtra("user_id", "")
                intent.putExtra("request_id",request.id)
                intent.putExtra("convo_id",request.conversation_id)
                intent.putExtra("from", "request")
                intent.putExtra("fitness",true)

                // The chat opens as done only when the status string equals COMPLETE's name.
                if(request.status==RequestStates.COMPLETE.toString()){
                    intent.putExtra("is_done",true)
                }else{
                    intent.putExtra("is_done",false)
                }
                startActivity(intent)
            }
        })
        btnMarkComplete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // While the preference is true, a confirmation dialog is shown first; once the
                // dialog's checkbox clears it, tapping completes at once.
                if(prefs.isShowMarkAsCompleteDia){
                    createCompleteDialog()
                }else{
                    completeRequest()
                }

            }
        })
        // Thumbnails scroll horizontally.
        rv_thumbnails.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        iv_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isImageOpen=false
                rl_viewImages.visibility= View.GONE
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        rlAttachment.setOnClickListener {
            // Uses the same three-field check that displayRequest uses to show the attachment row,
            // so the viewer opens only when that row is visible. The single BCA URL is shown in
            // the URL-based pager.
            if(request.fitness_coach?.prescription_bca_filename != null && request.fitness_coach?.prescription_bca_filesize != null && request.fitness_coach?.prescription_bca != null){
                viewUrlImages(listOf(request.fitness_coach?.prescription_bca!!))
            }
        }
    }

    /**
     * Fills every section from request. The names, images and fees sit inside try blocks that
     * swallow exceptions, so one missing value leaves the rest of that block unfilled. The address
     * and schedule code is not guarded, so a null address or an unparseable schedule_from throws.
     */
    private fun displayRequest() {
        var defaultText = ""
        tvAttachmentLbl.visibility=View.GONE
        // Puts each word of the first name on its own line, e.g. "Ana Maria" becomes "Ana\nMaria".
        tvName.text = (request.profile?.first_name ?: defaultText).replace(" ", "\n")



        tvBookingFor.text = "" + (request.profile?.first_name
            ?: defaultText) + " " + (request.profile?.last_name ?: defaultText)
        try {

            // A missing avatar_id is sent as an empty string. The error consumer ignores failures,
            // and RxJava also routes an exception thrown in the success consumer, such as a null
            // payload, to it, so ivProfile simply stays unset.
            val userId = request.profile?.avatar_id ?: defaultText
            cd.add(apiCommon.getAvatarUrl(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GetAvatarResponse>{ response ->
                    GlideApp.with(mContext)
                        .load(response.payload!!.url)
                        .into(ivProfile)
                }, Consumer<Throwable> { }))
            GlideApp.with(mContext).load(request.mp?.image_url ?: defaultText).into(iv_profileCoach)
            GlideApp.with(mContext).load(request.training_details?.image_url ?: defaultText).into(ivProgram)
            var fullname= "Coach ${request.mp?.first_name ?: defaultText} ${request.mp?.last_name ?: defaultText}"

            if(fullname=="Coach null null"){
                fullname="Coach ${request.training_details?.mp?.first_name ?: defaultText} ${request.training_details?.mp?.last_name  ?: defaultText}"
            }
            tvCoachName.text=fullname
            // Picks the plural from the session count, e.g. 1 gives "1 session" and 3 gives "3
            // sessions".
            lblSession.text= "${request.fitness_coach?.sessions.toString() } ${if(request.fitness_coach?.sessions?: 0 > 1) "sessions" else "session"}"

            tvProgramName.text= request.training_details?.title

        }catch (e: Exception){

        }
        try{
            // df.format throws IllegalArgumentException on a null total, and the catch below then
            // skips the remaining fee fields.
            tvProgramPrice.text= "₱ " + df.format(request.fees?.training_fee_total)
            val professional_fee = request.fees?.overall_total?.times(0.2)
            val convenience_fee  = request.fees?.overall_total?.times(0.8)

            tvProfessionalFee.text= "₱ " + df.format(convenience_fee)
            tvConvenienceFee.text= "₱ " + df.format(professional_fee)
            tvOverallTotal.text= "₱ " + df.format(request.fees?.overall_total)
        }catch (e: Exception){

        }

        // Below API N, COMPACT mode is used and the result is flattened with toString(), which
        // drops HTML styling. From N on, LEGACY mode keeps the spans.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            tvCustomerSupport.text = HtmlCompat.fromHtml(getResources().getString(R.string.contact_our_customer_support_at_info_renronia_com ), HtmlCompat.FROM_HTML_MODE_COMPACT).toString();
            // The pinned address is used when it is non-empty, otherwise the street. Both branches
            // require a non-null address.
            if(request.address!!.pinned_address != null && request.address!!.pinned_address!!.length>0){
                tvLocation1.text= HtmlCompat.fromHtml(getResources().getString(R.string.location_fill, request.address!!.pinned_address ), HtmlCompat.FROM_HTML_MODE_COMPACT);
            }else{
                tvLocation1.text= HtmlCompat.fromHtml(getResources().getString(R.string.location_fill, request.address!!.street ), HtmlCompat.FROM_HTML_MODE_COMPACT);
            }
        }else{
            tvCustomerSupport.text = HtmlCompat.fromHtml(getResources().getString(R.string.contact_our_customer_support_at_info_renronia_com ), HtmlCompat.FROM_HTML_MODE_LEGACY);
            if(request.address!!.pinned_address != null && request.address!!.pinned_address!!.length>0){
                tvLocation1.text= HtmlCompat.fromHtml(getResources().getString(R.string.location_fill, request.address!!.pinned_address ), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }else{
                tvLocation1.text= HtmlCompat.fromHtml(getResources().getString(R.string.location_fill, request.address!!.street ), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }

        // schedule_from must match DateFormatter.serverDateFormat; parse throws otherwise and this
        // code has no catch.
        val mDate= DateFormatter.serverDateFormat.parse(request.schedule_from)
        val mDateStr1= dateFormatter.format(mDate)
        val mDateStr2= dateFormatter1.format(mDate)

        // The booking section uses the month-first pattern with the weekday last, while the
        // appointment line uses the pattern that starts with the short weekday.
        tvBookingSched.text= mDateStr2
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            tvSchedule1.text= HtmlCompat.fromHtml(getResources().getString(R.string.appointment_fill, mDateStr1), HtmlCompat.FROM_HTML_MODE_COMPACT).toString();
        }else{
            tvSchedule1.text= HtmlCompat.fromHtml(getResources().getString(R.string.appointment_fill, mDateStr1), HtmlCompat.FROM_HTML_MODE_LEGACY);
        }

        // Both dates are turned into strings with the same server pattern and compared as text.
        // Whether two times on the same day count as equal therefore depends on how precise that
        // pattern is.
        val todaysDate= DateFormatter.serverDateFormat.format(Date())
        val schedDate= DateFormatter.serverDateFormat.format(mDate)
        Log.e("feesh", "sched ${mDate}\ntoday ${todaysDate.toString()}")
        // Mark complete is enabled when the schedule equals today under that comparison or lies in
        // the future; otherwise it stays at the disabled look set in initViews.
        if(schedDate.toString() == todaysDate.toString() || mDate.after(Date())){
            btnMarkComplete.isEnabled=true
            btnMarkComplete.alpha= 1f
        }else{
            btnMarkComplete.isEnabled=false
            btnMarkComplete.alpha= 0.5f
        }
        // The status checks below run after this one and set the same visibilities again, so they
        // decide the final state.
        if(history.length>0){
            btnStartChat.visibility= View.GONE
            btnMarkComplete.visibility= View.INVISIBLE
        }
        // Completed shows a fixed "Completed" label in the online color. Cancelled shows the raw
        // status string. Any other status shows the chat button and hides the label, and leaves
        // btnMarkComplete's visibility as it was.
        if(request.status == RequestStates.COMPLETE.toString()){
            btnStartChat.visibility= View.GONE
            btnMarkComplete.visibility= View.INVISIBLE
            tvStatus.visibility= View.VISIBLE
            tvStatus.text= "Completed"
            tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.online))
        }else if(request.status == RequestStates.CANCELLED.toString()){
            btnStartChat.visibility= View.GONE
            btnMarkComplete.visibility= View.INVISIBLE
            tvStatus.visibility= View.VISIBLE
            tvStatus.text= request.status
        }else{
            btnStartChat.visibility=View.VISIBLE
            tvStatus.visibility= View.GONE
        }
        //check bca to display file
        if(request.fitness_coach?.prescription_bca_filename != null && request.fitness_coach?.prescription_bca_filesize != null && request.fitness_coach?.prescription_bca != null){
            rlAttachment.visibility=View.VISIBLE
            tvAttachmentLbl.visibility= View.VISIBLE
            tvFileName.text= request.fitness_coach?.prescription_bca_filename
            // The size string is converted to Long before formatting, so a non-numeric value
            // throws here.
            tvFileSize.text= StringFormatter.formatFileSize(request.fitness_coach?.prescription_bca_filesize!!.toLong())

        }else{
            rlAttachment.visibility=View.GONE
            tvAttachmentLbl.visibility= View.GONE
        }
    }
    /**
     * Binds all views and sets up the toolbar. Mark complete starts disabled and half-transparent;
     * displayRequest enables it later only if the schedule date allows.
     */
    private fun initViews() {
        val toolbar= findViewById<Toolbar>(R.id.toolbar)
        ivProfile= findViewById(R.id.ivProfile)
        tvName= findViewById(R.id.tvName)
        tvStatus= findViewById(R.id.tvStatus)
        tvSchedule1= findViewById(R.id.tvSchedule1)
        tvLocation1= findViewById(R.id.tvLocation1)
        btnStartChat= findViewById(R.id.btnStartChat)

        //fitness
        tvBookingFor= findViewById(R.id.tvBookingFor)
        tvBookingFor= findViewById(R.id.tvBookingFor)
        tvBookingForLbl= findViewById(R.id.tvBookingForLbl)
        tvBookingSchedLbl= findViewById(R.id.tvBookingSchedLbl)
        tvBookingSched= findViewById(R.id.tvBookingSched)
        tvTitle= findViewById(R.id.tvTitle)
        tvAttachmentLbl= findViewById(R.id.tvAttachmentLbl)
        rlAttachment= findViewById(R.id.rlAttachment)
        tvFileName= findViewById(R.id.tvFileName)
        tvFileSize= findViewById(R.id.tvFileSize)
        flBookingForm= findViewById(R.id.flBookingForm)
        tvSelectedServiceLbl= findViewById(R.id.tvSelectedServiceLbl)
        tvProfessionalFeeLbl= findViewById(R.id.tvProfessionalFeeLbl)
        tvProfessionalFee= findViewById(R.id.tvProfessionalFee)
        tvConvenienceFeeLbl= findViewById(R.id.tvConvenienceFeeLbl)
        tvConvenienceFee= findViewById(R.id.tvConvenienceFee)
        tvOverallTotalLbl= findViewById(R.id.tvOverallTotalLbl)
        tvOverallTotal= findViewById(R.id.tvOverallTotal)
        btnMarkComplete= findViewById(R.id.btnMarkComplete)
        tvCustomerSupport= findViewById(R.id.tvCustomerSupport)
        ivProgram= findViewById(R.id.ivProgram)
        iv_profileCoach= findViewById(R.id.iv_profile)
        tvProgramName= findViewById(R.id.tvProgramName)
        tvCoachName= findViewById(R.id.tvCoachName)
        lblSession= findViewById(R.id.lblSession)
        tvProgramPrice= findViewById(R.id.tvProgramPrice)
        tvMedicalHistoryLbl= findViewById(R.id.tvMedicalHistoryLbl)
        programCard= findViewById(R.id.programCard)

        //unified
        rl_viewImages=findViewById(R.id.rl_viewImages)
        ll_viewPagesTop=findViewById(R.id.ll_viewPagesTop)
        iv_close=findViewById(R.id.iv_close)
        viewPager=findViewById(R.id.viewPager)
        rv_thumbnails=findViewById(R.id.rv_thumbnails)

        btnMarkComplete.isEnabled=false
        btnMarkComplete.alpha= 0.5f
        // An empty history means the normal details title; a non-empty one clears the toolbar
        // title and labels the page "Transaction History".
        if(history.length==0){
            toolbar.title= "Appointment Details"
        }else{
            toolbar.title= ""
            tvTitle.text= "Transaction History"
        }


        // Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The toolbar's up arrow goes through onBackPressed, so it closes the fragment overlay the
        // same way the Back key does.
        toolbar.setNavigationOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // The navigation icon exists once home-as-up is enabled above; it is tinted white with
        // SRC_IN.
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
    }

    /**
     * Builds the confirmation dialog from the framework AlertDialog with DialogTheme. The window
     * background is made transparent so the inflated layout's own background shows.
     */
    private fun createCompleteDialog() {
        val builder = android.app.AlertDialog.Builder(mContext, R.style.DialogTheme)
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view= layoutInflater.inflate(R.layout.dialog_mark_as_complete, null)

        val checkBox= view.findViewById<CheckBox>(R.id.checkBox)
        // This local button belongs to the dialog and hides the activity field of the same name
        // inside this method.
        val btnMarkComplete = view.findViewById<Button>(R.id.btnMarkComplete)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        builder.setView(view)

        val dialog=builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        tvCancel.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        btnMarkComplete.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                completeRequest()
                dialog.dismiss()
            }
        })

        // Checking the box sets the preference to false at once, even if the user then taps
        // Cancel, so later taps skip this dialog.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            prefs.isShowMarkAsCompleteDia = !isChecked
        }
        dialog.show()
    }
    /**
     * Sends a COMPLETE status update for request.id, which must be non-null, and blocks the screen
     * with loadingDialog until the call returns.
     */
    private fun completeRequest() {
        loadingDialog.show()
        cd.add(
            apiCommon.updateRequestStatus(UpdateRequestStatus(request.id!!, RequestStates.COMPLETE.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<StringPayload>{
                    override fun accept(response: StringPayload) {
                        loadingDialog.hide()

                        // Only code 0 counts as success: the activity returns RESULT_OK to its
                        // caller and closes. Any other code just hides the dialog and keeps the
                        // screen open.
                        if(response.code==0){
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        Log.e("Tavin", "complete request success")
                    }

                }, object : Consumer<Throwable> {
                    // Network or parsing errors are logged and the screen stays as it was, so the
                    // user can tap again.
                    override fun accept(error: Throwable) {
                        Log.e("Tavin", "complete request failed", error)
                        loadingDialog.hide()
                    }
                })
        )
    }

    private fun initializeAnimations() {
        anim_slideDown= AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp= AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }


    /**
     * Opens the full-screen overlay with a pager over local files; the pager itself is passed to
     * the adapter.
     */
    fun viewImages(images: List<File>){
        rl_viewImages.visibility= View.VISIBLE
        imageViewPagerAdapter= ImageFileViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter=imageViewPagerAdapter
        isImageOpen=true
    }
    /**
     * Does the same as viewImages, but for image URLs; the attachment row uses this one.
     */
    fun viewUrlImages(images: List<String>){
        rl_viewImages.visibility= View.VISIBLE
        imageUrlViewPagerAdapter= ImageViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter=imageUrlViewPagerAdapter
        isImageOpen=true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if(flBookingForm.visibility== View.VISIBLE){
            flBookingForm.visibility= View.GONE
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Called by FitnessProgramDetailsFragment through the listener set in the program card click;
     * it sends the event through this activity's own back handling.
     */
    override fun fragmentBackPressed() {
        onBackPressed()
    }
}
