package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.helper.PicassoEngine
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickClick
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import java.io.File
import java.io.IOException
import java.util.HashMap

class ConversationActivityV2 : AppCompatActivity() , ConnectivityReceiver.ConnectivityReceiverListener {

    private var isTyping = false
    private var pageNo = 0
    private var photoFile: File? = null

    private lateinit var anim_slideUp: Animation
    lateinit var anim_slideDown: Animation

    private lateinit var  scrollListener: EndlessRecyclerViewScrollListener
    lateinit var mContext: Context
    private var from: String? = null
    var requestId: String? = null
    var messageList: MutableList<MessageBean> = arrayListOf()

    private lateinit var mLayoutManager: LinearLayoutManager
    lateinit var ra: ConversationAdapterV2

    private var isImageOpen = false

    companion object {
        lateinit var activity: Activity
        private val REQUEST_ID_MULTIPLE_PERMISSIONS = 0
    }
    fun initializeViews(){
        val myToolbar = findViewById<Toolbar>(R.id.app_bar)
        if(from.equals("consultation")) myToolbar.title = "E-Consultation" else myToolbar.title = "Chat"
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        myToolbar.setNavigationOnClickListener { onBackPressed() }

        ra = ConversationAdapterV2(mContext,messageList)

        mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.reverseLayout = true

        mLayoutManager.stackFromEnd = true

        //attach layout manager and adapter to recycler view
        rv_conversation.layoutManager = mLayoutManager
        rv_conversation.adapter = ra

        //uri adapter initialization
        mAdapter = UriAdapter(mContext)

        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                retrieveMessages(requestId,++pageNo)
            }

            override fun onHide() { }

            override fun onShow() {
            }
        }

        rv_conversation.addOnScrollListener(scrollListener)

        et_message.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!isTyping && s.toString().isNotEmpty()){
                    isTyping = true

                    rtmClient.createMessage().apply {
                        text = "User is typing"
                    }.also { sendChannelMessage(it) }
                }
            }

        })
    }

    private fun initializeAnimations(){
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    private fun setImageListeners(){
        rv_thumbnails.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        iv_close.setOnClickListener {
            rl_viewImages.visibility = View.GONE
            isImageOpen = false
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        iv_closeSeniorCD.setOnClickListener {
            rl_idsForDiscountCD.startAnimation(anim_slideDown)
            rl_idsForDiscountCD.visibility = View.GONE
        }
        tv_viewIdentificationCD.isEnabled = false
        tv_viewIdentificationCD.setOnClickListener(View.OnClickListener{
            rl_idsForDiscountCD.visibility = RelativeLayout.VISIBLE
            rl_idsForDiscountCD.startAnimation(anim_slideUp)

        })
        viewPagerSeniorcD.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }
    fun viewImages(images:List<File>){
        rl_viewImages.visibility = RelativeLayout.VISIBLE
        imageViewPagerAdapter = ImageFileViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter = imageViewPagerAdapter
        isImageOpen = true
    }
    fun viewUrlImages(images:List<String>){
        rl_viewImages.visibility = RelativeLayout.VISIBLE
        imageUrlViewPagerAdapter= ImageViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter = imageUrlViewPagerAdapter
        isImageOpen = true
    }

    private lateinit var  imageViewPagerAdapter: ImageFileViewPagerAdapter
    private lateinit var imageUrlViewPagerAdapter: ImageViewPagerAdapter

    /*
    image picker dialog
     */

    fun chooseMode(){
        val dialog = PickImageDialog.build(PickSetup()
            .setTitle("Upload Photo.")
            .setTitleColor(ContextCompat.getColor(mContext, android.R.color.black))
            .setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
            .setCancelText("Cancel")
            .setCancelTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setDimAmount(.7f).setFlip(true).setMaxSize(500).setCameraButtonText("Take a Photo")
            .setGalleryButtonText("Photo library").setButtonOrientation(LinearLayoutCompat.VERTICAL)
            .setSystemDialog(false)).apply {
                setOnClick(object : IPickClick {
                    override fun onGalleryClick() {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            launchMatisse()
                        } else {
                            ActivityCompat.requestPermissions(
                                mContext as Activity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                PERMISSION_REQUEST_READ_EXTERNAL
                            )
                        }
                        dismiss()
                    }

                    override fun onCameraClick() {
                        requestForCamera()
                        dismiss()
                    }
                })
            }.show(this)
    }

    fun launchMatisse(){
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
            .countable(true)
            .maxSelectable(1)
            .addFilter(GifSizeFilter( 320, 320, 5* Filter.K * Filter.K))
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.matisse_resolution))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(PicassoEngine())
            .forResult(REQUEST_CODE_CHOOSE)
    }




    private lateinit var mAdapter: UriAdapter
    private val REQUEST_CODE_CHOOSE =0
    private val PERMISSION_EXTERNAL_STORAGE = 0
    private val PERMISSION_REQUEST_CAMERA =0
    private val PERMISSION_REQUEST_READ_EXTERNAL =0
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE =0




    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestForWriteStorage()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()

                finish()
            }
        } else if (requestCode == PERMISSION_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()

                finish()
            }
        }
        else if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchMatisse()
            } else {
                Toast.makeText(
                    mContext,
                    "cant access",
                    Toast.LENGTH_SHORT).show()
                  }
        }

        else if (requestCode == PERMISSION_REQUEST_AUDIO) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestAudioPermissions()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        else if(requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS){
            val perms = HashMap<String, Int>()
            // Initial
            perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for storage and audio recording permissions
                if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[android.Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                ) {
                    // All Permissions Granted
                    Log.d("permission", "sms & location services permission granted")
                    Toast.makeText(mContext, "Please Hold again to record.",Toast.LENGTH_SHORT).show()
                } else {
                    // Permission Denied
                    Log.d("permission", "Some permissions are not granted ask again ")
                    // proceed again to check permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.RECORD_AUDIO)) {
                        showDialogOK("Service Permissions are required for this app",
                            DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    DialogInterface.BUTTON_NEGATIVE -> finish()
                                }
                            })
                    }
                    else {
                        explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?")
                    }
                }
            }
        }

    }



    /*
   taking a  picture from camera
    */

    private fun takePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            photoFile = createImageFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            val photoURI = FileProvider.getUriForFile(mContext,
                "${applicationContext.packageName}.com.vansuita.pickimage.provider",
                photoFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    private val PERMISSION_REQUEST_AUDIO =0
}
