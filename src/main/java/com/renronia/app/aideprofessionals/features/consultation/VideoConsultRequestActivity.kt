package com.renronia.app.aideprofessionals.features.consultation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatusAndSchedule
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.TimeSlotUpdate
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.UpdateTimeslot
import com.renronia.app.aideprofessionals.features.consultation.attachments.AttachmentInterface
import com.renronia.app.aideprofessionals.features.consultation.attachments.ViewAttachmentsAdapter
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ChatNotifErrorConsumer
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ChatNotifSuccessConsumer
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.SignedImagesErrorConsumer
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.SimpleChatActivity
import com.renronia.app.aideprofessionals.features.consultation.video_chat.TimeSlotAdapter
import com.renronia.app.aideprofessionals.features.consultation.video_chat.TimeSlotAdapterV2
import com.renronia.app.aideprofessionals.features.consultation.video_chat.VideoChatViewActivity
import com.renronia.app.aideprofessionals.features.consultation.video_chat.VideoConsultReschedActivity
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.renronia.app.aideprofessionals.ui.request.ThumbnailAdapter
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_video_consult_request.*

class VideoConsultRequestActivity : AppCompatActivity(), TimeSlotAdapterV2.TimeSlotSelectedListener, AttachmentInterface {

    val apiPro = AideRxService.proApi!!
    private val apiCommon = AideRxService.commonApi!!
    private val apiProv2= AideRxService.proV2Api!!
    private val apiUtil= AideRxService.utilApi!!
    private val apiPatient= AideRxService.proPatientApi!!
    val cd = CompositeDisposable()


    private  val processedList= ArrayList<MPAvailability>()
    private  val processedListAM = ArrayList<MPAvailability>()
    private  val processedListPM = ArrayList<MPAvailability>()
    lateinit var amTimeslotAdapter: TimeSlotAdapterV2
    lateinit var pmTimeslotAdapter: TimeSlotAdapterV2
    var chosenTimeslot: MPAvailability? = null
    var schedFrom: String? = null
    var schedTo: String? = null
    // adapter for the timeslot spinner
    private lateinit var customDropDownAdapter: TimeSlotAdapter

    // timeslot returned by VideoConsultReschedActivity
    var reschedTimeslot: MPAvailability? = null

    private var title: String? = null
    lateinit var mContext: Context
    private lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation
    lateinit var toolbar: Toolbar
    var request: Request? = null
    var dialogbar: androidx.appcompat.app.AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_consult_request)
        request = this.intent?.getParcelableExtra(Constants.REQUEST)
        mContext = this
        initializeViews()
        if(request != null){
            displayRequest()
            handleStatus(request?.status!!)
        }
        Log.e("vcResched", "data: ${Gson().toJson(request)}")

        setListeners()
        getMpAvailability()

        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext)
        builder.setCancelable(false) // if you want user to wait for some process to finish,
        builder.setView(R.layout.dialog_please_wait)
        dialogbar = builder.create()


    }

    private fun setListeners(){

        cv_startConsult.setOnClickListener {
            val intent = Intent(mContext, VideoChatViewActivity::class.java)

            postChatNotif("AIDE", "AIDE Video Consultation", "Your doctor is now on the lobby. Open video consultation now." , request?.user_id!!, request?.id!!, "", "request_chat" )

            intent.putExtra("request", request)
            startActivity(intent)
        }

        tv_updateDone.setOnClickListener(UpdateDoneClickListener(this))
        btn_decline.setOnClickListener(DeclineClickListener(this))
        btn_accept.setOnClickListener(AcceptClickListener(this))

        tv_goToResched.setOnClickListener{
            val intent = Intent(mContext, VideoConsultReschedActivity::class.java)
            intent.putExtra("status", request?.status)
            intent.putExtra("request_id", request?.id)
            intent.putExtra("user_id", request?.user_id)
            startActivityForResult(intent,
                Constants.VC_RESCHED)
        }

        tv_goToResched2.setOnClickListener {
            val intent = Intent(mContext, VideoConsultReschedActivity::class.java)
            intent.putExtra("status", request?.status)
            intent.putExtra("request_id", request?.id)

            intent.putExtra("request_id", request?.id)
            intent.putExtra("user_id", request?.user_id)
            startActivityForResult(intent,
                Constants.VC_RESCHED)
        }

        iv_deleteResched.setOnClickListener {
            cv_scheduleV2.visibility = View.GONE
            tv_goToResched.visibility = View.VISIBLE
            cv_timeSlots.visibility = View.VISIBLE
            reschedTimeslot = null


        }

        ll_cancelRequest.setOnClickListener(DeclineClickListener(this))

        ll_vcProceed.setOnClickListener {
            val intent = Intent(mContext, VideoChatViewActivity::class.java)

            postChatNotif("AIDE", "AIDE Video Consultation", "Your doctor is now on the lobby. Open video consultation now." , request?.user_id!!, request?.id!!, "", "request_chat" )
            intent.putExtra("request", request)
            startActivity(intent)
        }
        ll_chatProceed.setOnClickListener {
            val intent = Intent(mContext, SimpleChatActivity::class.java)
            intent.putExtra("request", request)
            startActivity(intent)
        }

        iv_closeSeniorVC.setOnClickListener(CloseSeniorVcClickListener(this))

        tv_viewIdentificationVC.isEnabled = false
        tv_viewIdentificationVC.setOnClickListener {
            rl_idsForDiscountVC.visibility = View.VISIBLE
            rl_idsForDiscountVC.startAnimation(anim_slideUp)
            toolbar.isEnabled = false
        }

        viewPagerSeniorVC.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(y: Int) {
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == Constants.VC_RESCHED){
            if (resultCode == Activity.RESULT_OK) {
                if(data?.extras?.getString("status") != null && data?.extras?.getParcelable<MPAvailability>("resched") != null){
                    Log.e("vcResched", "pain: ${data?.extras?.getParcelable<MPAvailability>("resched")}")
                    reschedTimeslot = data?.extras?.getParcelable<MPAvailability>("resched")
                    var status = data?.extras?.getString("status")

                    if(status == ConsultationStatus.NEW.toString()){
                        if(reschedTimeslot != null){
                            status = request?.status
                            setSchedule(status!!, reschedTimeslot!!.date_available_start, reschedTimeslot!!.date_available_end)
                        }

                    }else if(status == ConsultationStatus.OPEN.toString()){
                        request?.reschedule_to = reschedTimeslot!!.date_available_end
                        request?.reschedule_from = reschedTimeslot!!.date_available_start
                        handleStatus(RequestStates.OPEN.toString())
                        setSchedule(RequestStates.OPEN.toString(), reschedTimeslot!!.date_available_start, reschedTimeslot!!.date_available_end)
                        // release the originally scheduled timeslot
                        findTimeSlotIdCancel(request?.schedule_from!!, request?.schedule_to!!)

                    }
                }
            }
        }
    }

    private fun initializeViews(){
        toolbar = findViewById(R.id.app_bar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    private fun displayRequest(){
        if(request?.profile != null){
            tv_name.text = "${request?.profile?.first_name} ${request?.profile?.last_name}"
            tv_gender.visibility = View.VISIBLE
            tv_age.visibility = View.VISIBLE
            tv_gender.text = request?.profile?.gender!!
            tv_age.text = "${DateFormatter.getAgeInt(request?.profile?.birthdate!!).toInt()} years old"
        }
        if(request?.video?.reason != null && request?.video?.reason!!.isNotEmpty()){
            tv_reason.text = StringArrayFormatter(request?.video?.reason!!).getDisplayForText()
        }

        if(request?.video?.attachments != null){
            if(request?.video?.attachments!!.isNotEmpty()){
                getSignedImagesIds(request?.video?.attachments!!)
            }
            else{
                cv_nutritionist.visibility = View.GONE
            }
        }else{
            cv_nutritionist.visibility = View.GONE
        }

        var notes = ""

        if(!request?.video!!.request_consult.isNullOrEmpty()){
            if(request?.video!!.request_consult.equals("someone", true)){
                notes += "This patient is consulting for someone else"
            }
            else{
                if(request?.profile?.gender == "Male"){
                    notes += "This patient is consulting for himself"
                }
                else if( request?.profile?.gender == "Female"){
                    notes += "This patient is consulting for herself"
                }
            }
        }
        else{
            if(request?.profile?.gender == "Male"){
                notes += "This patient is consulting for himself"
            }
            else if( request?.profile?.gender == "Female"){
                notes += "This patient is consulting for herself"
            }
        }
        if(!request?.video?.height.isNullOrEmpty()){
            notes += "\n\nHeight: ${request?.video?.height} cm"
        }
        if(!request?.video?.weight.isNullOrEmpty()){
            notes += "\nWeight: ${request?.video?.weight} kg"
        }
        if(request?.video?.is_pregnant == true){
            notes += "\nPatient is pregnant."
        }
        if(!request?.video!!.request_medcert.isNullOrEmpty()){
            if(request?.video!!.request_medcert.equals("Yes", true)){
                notes += "\nRequesting for a medical certificate"
            }
        }
        if(notes.trim().isNotEmpty()){
            tv_notes.text = notes
        }

        //expand
        when(request?.status!!) {
            ConsultationStatus.NEW.toString() -> {
                el_reason.expand()
            }
            ConsultationStatus.OPEN.toString() -> {
                el_reason.expand()
            }
            else -> {

            }
        }

        //set informative text for available schedule
        cv_schedule.visibility = View.GONE
        tv_prefSched.text = displaySchedule(request?.schedule_from, request?.schedule_to, showTime = false, split = false)


    }

    fun displaySchedule(str_from: String?, str_to: String?, showTime: Boolean?, split: Boolean?):String{
        val timeslot_from = str_from?.split(" ")
        val timeslot_to = str_to?.split(" ")


        var prettyTime = ""
        if(timeslot_from?.size!! > 1){
            prettyTime += DateFormatter.requestTimeFormat.format(DateFormatter.serverTimeFormat.parse(timeslot_from!![1]))
        }
        if(timeslot_to?.size!! > 1){
            prettyTime += " - ${DateFormatter.requestTimeFormat.format(DateFormatter.serverTimeFormat.parse(timeslot_to!![1]))}"
        }

        var prettydate = DateFormatter.vcDateDisplayFormat.format(DateFormatter.serverDateFormat.parse(str_from))

        if(showTime!!){
            if(split!!){
                prettydate += "\n$prettyTime"
            }
            else{
                prettydate += "  $prettyTime"
            }
        }
        return prettydate
    }

    fun handleStatus(status: String){

        when(status){
            RequestStates.NEW.toString() -> {
                ll_acceptOrDecline.visibility = View.VISIBLE
                cv_startConsult.visibility = View.INVISIBLE
                tv_consultDone.visibility = View.INVISIBLE
                tv_pending.visibility = View.INVISIBLE
                title = "New Video Consult Request"

                tv_prefSched.visibility = View.VISIBLE
                tv_prefSchedLabel.visibility = View.VISIBLE
                cv_schedule.visibility = View.GONE

                cv_timeSlots.visibility = View.VISIBLE
                tv_goToResched.visibility = View.VISIBLE

            }
            RequestStates.OPEN.toString() -> {
                ll_acceptOrDecline.visibility = View.INVISIBLE
                cv_startConsult.visibility = View.INVISIBLE
                tv_consultDone.visibility = View.INVISIBLE
                ll_consultDone.visibility = View.INVISIBLE
                tv_prefSched.visibility = View.GONE
                tv_prefSchedLabel.visibility = View.GONE
                tv_reminder.visibility = View.GONE

                cv_timeSlots.visibility = View.GONE

                ll_cancelRequest.visibility = View.VISIBLE

                title = "Pending Appointment"

                if(request?.reschedule_to != null && request?.reschedule_from != null){
                    setSchedule(request?.status!!, request?.reschedule_from, request?.reschedule_to)
                }
                else{
                    setSchedule(request?.status!!, request?.schedule_from, request?.schedule_to)
                }
            }
            RequestStates.CONFIRMED.toString() ->{
                tv_consultDone.visibility = View.VISIBLE
                tv_pending.visibility = View.INVISIBLE
                ll_acceptOrDecline.visibility = View.INVISIBLE
                tv_updateDone.visibility = View.VISIBLE
                title = "Confirmed Video Consultation"
                ll_goToVideoConsult.visibility = View.VISIBLE


                if(request?.reschedule_to != null && request?.reschedule_from != null){
                    setSchedule(request?.status!!, request?.reschedule_from, request?.reschedule_to)
                }
                else{
                    setSchedule(request?.status!!, request?.schedule_from, request?.schedule_to)
                }
            }
            RequestStates.COMPLETE.toString() -> {
                title = "Completed Video Consultation"
                ll_acceptOrDecline.visibility = View.INVISIBLE
                cv_startConsult.visibility = View.INVISIBLE
                tv_consultDone.visibility = View.INVISIBLE
                tv_pending.visibility = View.INVISIBLE
                ll_consultDone.visibility = View.INVISIBLE

                ll_cancelRequest.visibility = View.GONE

                if(request?.reschedule_to != null && request?.reschedule_from != null){
                    setSchedule(request?.status!!, request?.reschedule_from, request?.reschedule_to)
                }
                else{
                    setSchedule(request?.status!!, request?.schedule_from, request?.schedule_to)
                }
            }
            RequestStates.CANCELLED.toString() -> {
                title = "Cancelled Video Consultation"
                ll_acceptOrDecline.visibility = View.INVISIBLE
                cv_startConsult.visibility = View.INVISIBLE
                tv_consultDone.visibility = View.INVISIBLE
                tv_pending.visibility = View.INVISIBLE
                ll_consultDone.visibility = View.INVISIBLE

                ll_cancelRequest.visibility = View.GONE
                if(request?.reschedule_to != null && request?.reschedule_from != null){
                    setSchedule(request?.status!!, request?.reschedule_from, request?.reschedule_to)
                }
                else{
                    setSchedule(request?.status!!, request?.schedule_from, request?.schedule_to)
                }
            }
        }

        textViewTitle.text = title
    }

    fun updateRequestStatus(status: String, id: String, is_discount_granted: Boolean? = null){
        dialogbar!!.show()
        cd.add(apiPro.updateRequestStatus(UpdateRequestStatus(id, status, is_discount_granted))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                Log.e("updateDecline", "success")
                dialogbar!!.dismiss()
                if(status == ConsultationStatus.DECLINED.toString()){
                    Toast.makeText(mContext, "You declined this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    finish()
                }else if(status == ConsultationStatus.OPEN.toString()){
                    Toast.makeText(mContext, "You accepted this video chat request", Toast.LENGTH_SHORT).show()
                    handleStatus(status)
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has accepted your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )

                }
                else if(status == ConsultationStatus.CANCELLED.toString()){
                    Toast.makeText(mContext, "You cancelled this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    if(request?.reschedule_to != null && request?.reschedule_from != null){
                        findTimeSlotIdCancel(request?.reschedule_from!!, request?.reschedule_to!!)
                    }else{
                        findTimeSlotIdCancel(request?.schedule_from!!, request?.schedule_to!!)
                    }
                    finish()
                }else{
                    Toast.makeText(mContext, "Consultation done.", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, {
                Log.e("updateDecline", "failed${it.message}")
                dialogbar!!.dismiss()
                Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
            }))
    }


    fun updateRequestSchedule(status: String, id: String, is_discount_granted: Boolean? = null){
        dialogbar!!.show()
        cd.add(apiPro.updateRequestSchedule(UpdateRequestStatusAndSchedule(id, status, schedTo!!, schedFrom!!, is_discount_granted))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                Log.e("updateDecline", "success")
                dialogbar!!.dismiss()
                if(status == ConsultationStatus.DECLINED.toString()){
                    Toast.makeText(mContext, "You declined this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    finish()
                }else if(status == ConsultationStatus.OPEN.toString()){
                    Toast.makeText(mContext, "You accepted this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has accepted your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    request?.status = ConsultationStatus.OPEN.toString()
                    request?.schedule_from = chosenTimeslot?.date_available_start
                    request?.schedule_to = chosenTimeslot?.date_available_end
                    request?.status = status

                    updateTimeslot(1, chosenTimeslot?.id!!)
                    handleStatus(status)
                }
                else if(status == ConsultationStatus.CANCELLED.toString()){
                    Toast.makeText(mContext, "You declined this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    finish()
                }else{
                    Toast.makeText(mContext, "Consultation done.", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, {
                Log.e("updateDecline", "failed${it.message}")
                dialogbar!!.dismiss()
                Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
            }))
    }

    fun updateRequestReschedule(status: String, id: String, reSchedTo: String?, reSchedFrom: String?, is_discount_granted: Boolean? = null){
        dialogbar!!.show()
        cd.add(apiPro.updateRequestReschedule(UpdateRequestReschedule(id, status, reSchedTo!!, reSchedFrom!!, is_discount_granted))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                Log.e("updateDecline", "success")
                dialogbar!!.dismiss()
                if(status == ConsultationStatus.DECLINED.toString()){
                    Toast.makeText(mContext, "You declined this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    finish()
                }else if(status == ConsultationStatus.OPEN.toString()){
                    Toast.makeText(mContext, "You accepted this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has accepted your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    request?.status = ConsultationStatus.OPEN.toString()
                    if(reschedTimeslot != null){
                        request?.schedule_from = reschedTimeslot?.date_available_start
                        request?.schedule_to = reschedTimeslot?.date_available_end
                        request?.reschedule_from = reschedTimeslot?.date_available_start
                        request?.reschedule_to = reschedTimeslot?.date_available_end
                        updateTimeslot(1, reschedTimeslot?.id!!)

                    }

                    handleStatus(status)

                }
                else if(status == ConsultationStatus.CANCELLED.toString()){
                    Toast.makeText(mContext, "You declined this video chat request", Toast.LENGTH_SHORT).show()
                    postChatNotif("AIDE", "AIDE Video Consultation", "The Medical Professional has declined your Video Consultation Request." , request?.user_id!!, request?.id!!, "", "" )
                    finish()
                }else{
                    Toast.makeText(mContext, "Consultation done.", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, {
                Log.e("updateDecline", "failed${it.message}")
                dialogbar!!.dismiss()
                Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
            }))
    }

    fun postChatNotif(to: String, title: String, message: String, userId: String, requestId: String, convoId: String, type: String){
        Log.e("chatnotif", "${Gson().toJson(Notification(to, title, message, userId, requestId, convoId, type)).toString()}")

        cd.add(apiUtil.postChatNotifs(Notification(to, title, message, userId, requestId, convoId, type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChatNotifSuccessConsumer, ChatNotifErrorConsumer))
    }

    fun getMpAvailability(){
        cd.add(apiPatient.getMpAvailability(MpId(AIDE.prefs!!.mpId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("getMpAvailability", "success")
                    Log.e("getMpAvailability", "data = ${Gson().toJson(it.payload)}")
                    val timeslots = it.payload.mp_availability!!
                    val today = request?.schedule_from!!.split(" ")[0]
                    var currentDate = com.renronia.app.aideprofessionals.helper.DateFormatter.serverDateTimeFormat.format(Date())
                    for (item in timeslots){
                        //filter out expired
                        try {
                            val tsDate = DateFormatter.serverDateTimeFormat.parse(item.date_available_end)
                            if(tsDate.time < Date().time){
                                item.is_taken = 1
                            }

                        }catch (e: Exception){

                        }

                        //filter out not equal to selected date
                        if(item.date_available_start!!.contains(today) && item.date_available_end!!.contains(today)){
                            processedList.add(item)

                            val c = Calendar.getInstance()
                            val date = DateFormatter.serverDateTimeFormat.parse(item.date_available_start)
                            c.time = date
                            val hour = c.get(Calendar.HOUR_OF_DAY)
                            if (hour in 0..11) {
                                processedListAM.add(item)
                            } else {
                                processedListPM.add(item)
                            }
                        }
                    }

                    processedList.add(0, MPAvailability(0, "first item", "", ""))


                    customDropDownAdapter = TimeSlotAdapter(this@VideoConsultRequestActivity, processedList)
                    amTimeslotAdapter = TimeSlotAdapterV2(this@VideoConsultRequestActivity, processedListAM, "AM", this)
                    pmTimeslotAdapter = TimeSlotAdapterV2(this@VideoConsultRequestActivity, processedListPM, "PM", this)
                    val lmAmSlots = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    val lmPmSlots = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

                    rv_amtime.layoutManager = lmAmSlots
                    rv_pmtime.layoutManager = lmPmSlots

                    rv_amtime.adapter = amTimeslotAdapter
                    rv_pmtime.adapter = pmTimeslotAdapter

                    //Handle if no timeslot for today
                    if(processedListAM.size == 0 && processedListPM.size == 0){
                        rl_timeSlots.visibility = View.GONE
                        ll_noTimeSlot.visibility = View.VISIBLE
                    }



                    customDropDownAdapter = TimeSlotAdapter(this@VideoConsultRequestActivity, processedList)
                    sp_timeslots.adapter = customDropDownAdapter

                    if(request?.status!! == ConsultationStatus.NEW.toString()){
                        tv_goToResched.visibility = View.VISIBLE
                    }

                }, GetMpAvailabilityErrorConsumer
            ))
    }

    fun findTimeSlotIdCancel(timeFrom: String, timeTo: String){
        cd.add(apiPatient.getMpAvailability(MpId(AIDE.prefs!!.mpId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("getMpAvailability", "success")
                    Log.e("getMpAvailability", "data = ${Gson().toJson(it.payload)}")
                    dialogbar?.hide()
                    val timeslots = it.payload.mp_availability!!

                    var timeslotId = ""
                    for (item in timeslots){

                        if(item.date_available_start!!.equals(timeFrom) && item.date_available_end.equals(timeTo)){
                            timeslotId = item.id!!
                            break
                        }
                    }

                    updateTimeslot(0, timeslotId)


                }, FindTimeSlotIdCancelErrorConsumer
            ))
    }

    fun updateTimeslot(takenValue: Int = 1, timeSlotId: String){
        cd.add(apiPatient.updateTimeslot(UpdateTimeslot(AIDE.prefs!!.mpId,
            arrayListOf(TimeSlotUpdate(takenValue, timeSlotId))))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateTimeslotSuccessConsumer, UpdateTimeslotErrorConsumer))
    }

    override fun onTimeSelected(time: String) {
        if(time.equals("am", true)){
            if(pmTimeslotAdapter.returnSelectedItemIndex() > -1){
                val oldPosition = pmTimeslotAdapter.returnSelectedItemIndex()
                pmTimeslotAdapter.setSelectedIndex(-1)
                pmTimeslotAdapter.notifyItemChanged(oldPosition)
            }
        }

        if(time.equals("pm", true)){
            if(amTimeslotAdapter.returnSelectedItemIndex() > -1){
                val oldPosition = amTimeslotAdapter.returnSelectedItemIndex()
                amTimeslotAdapter.setSelectedIndex(-1)
                amTimeslotAdapter.notifyItemChanged(oldPosition)
            }
        }
    }

    private fun setSchedule(reqStatus: String, str_from: String?, str_to: String?){
        cv_scheduleV2.visibility = View.VISIBLE
        tvSchedulelblV2.text = "Schedule"
        iv_deleteResched.visibility = View.GONE
        tv_goToResched2.visibility = View.GONE

        when(reqStatus) {
            ConsultationStatus.NEW.toString() -> {
                tvSchedulelblV2.text = "Reschedule Request"
                tvScheduleV2.text = displaySchedule(str_from, str_to, true, false)
                iv_deleteResched.visibility = View.VISIBLE
                //hide timeslot
                tv_goToResched.visibility = View.GONE
                cv_timeSlots.visibility = View.GONE
            }
            ConsultationStatus.OPEN.toString() -> {

                if(request?.reschedule_to != null || request?.reschedule_from != null){
                    tv_goToResched2.visibility = View.GONE
                    tv_goToResched.visibility = View.GONE
                    tvScheduleV2.text = displaySchedule(str_from, str_to, true, false)
                }else{
                    tv_goToResched2.visibility = View.VISIBLE
                    tv_goToResched.visibility = View.GONE
                    tvScheduleV2.text = displaySchedule(str_from, str_to, true, true)
                }

            }
            ConsultationStatus.CONFIRMED.toString() -> {
                tvScheduleV2.text = displaySchedule(str_from, str_to, true, false)

            }
            ConsultationStatus.COMPLETE.toString() -> {
                tvScheduleV2.text = displaySchedule(str_from, str_to, true, false)
            }
            ConsultationStatus.CANCELLED.toString() -> {
                tvScheduleV2.text = displaySchedule(str_from, str_to, false, false)
            }
        }
    }

    private fun getSignedImagesIds(attachments: List<String>){
        val ids = ArrayList<String>()
        for(i in attachments){
            var id = i.replace("https://files-bucket.storage-regional.example/", "")
            id = id.replace("https://talk-bucket.storage-regional.example/", "")
            id = id.replace("https://s3-ap-southeast-1.amazonaws.com/talk-bucket/", "")
            id = id.replace("https://talk-bucket.storage.example/", "")
            id = id.replace("https://files-bucket.storage.example/", "")
            id = id.replace("https://s3-ap-southeast-1.amazonaws.com/files-bucket/", "")

            id = id.replace("%20", " ")
            id = id.replace("%2C", ",")
            id = id.replace("%3D", "=")
            id = id.replace("%3A", ":")
            ids.add(id)
            Log.e("IMAGE LIST", i)
        }

        cd.add(apiPro.getSignedImages(SignedImages("aide-image-upload", ids))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                Log.e("getSignedImages", "success")
                Log.e("getSignedImages", "data: ${Gson().toJson(it.payload)}")

                viewPagerSeniorVC.adapter = ImageViewPagerAdapter(mContext, it.payload, viewPagerSeniorVC)
                rv_thumbnailsSeniorVC.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                rv_thumbnailsSeniorVC.adapter = ThumbnailAdapter(mContext, it.payload, viewPagerSeniorVC)
                tv_viewIdentificationVC.isEnabled = true
                //load into rv
                val adapter = ViewAttachmentsAdapter(this@VideoConsultRequestActivity, this)
                adapter.setData(it.payload)

                rvAttachment.layoutManager = LinearLayoutManager(mContext)
                rvAttachment.adapter = adapter
                cv_nutritionist.visibility = View.VISIBLE

            }, SignedImagesErrorConsumer))
    }

    override fun onAttachmentClick(index: Int, url: String?) {
        rl_idsForDiscountVC.visibility = View.VISIBLE
        rl_idsForDiscountVC.startAnimation(anim_slideUp)
        viewPagerSeniorVC.currentItem = index
        toolbar.isEnabled = false
    }

    override fun onAttachmentLoad(index: Int, url: String?, imageView: ImageView?) {

    }

    override fun onAttachmentRemove(index: Int) {

    }
}
