/*
 * Shows one onboarding slide. newInstance stores an OnBoardPage in the argument Bundle under
 * Constants.THANK_YOU, onCreate reads it back, and onCreateView inflates the layout and fills the
 * image and text from it. Fragment arguments survive recreation, so the page comes back after a
 * configuration change.
 */
package com.renronia.app.aideprofessionals.ui.on_boarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants

class OnBoardingFragment : Fragment() {

    private lateinit var onBoardPage: OnBoardPage
    private lateinit var iv_icon: ImageView
    private lateinit var tv_header: TextView
    private lateinit var tv_text: TextView

    companion object {

        fun newInstance(onBoardPage: OnBoardPage): Fragment {
            val fragment = OnBoardingFragment()

            val args = Bundle()
            args.putParcelable(Constants.THANK_YOU, onBoardPage)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // onBoardPage is set only when arguments exist, so the fragment must be created
            // through newInstance; otherwise onCreateView fails on the uninitialized property.
            onBoardPage = arguments!!.getParcelable<OnBoardPage>(Constants.THANK_YOU)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_on_boarding, container, false)

        iv_icon = view.findViewById(R.id.iv_icon)
        tv_header = view.findViewById(R.id.tv_header)
        tv_text = view.findViewById(R.id.tv_text)
        // The fourth and fifth slides give the image container a height of 0 and a weight of 0.9,
        // so the weight, not the layout file, sets its share of the parent LinearLayout.
        if (onBoardPage.icon == R.drawable.on_board_4 || onBoardPage.icon == R.drawable.on_board_5) {
            //Resize linearlayout for image
            val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.9f)
            val ll: LinearLayout = view.findViewById(R.id.ll_img)
            ll.layoutParams = lp
        }
        iv_icon.setImageResource(onBoardPage.icon)
        tv_text.text = onBoardPage.text

        return view
    }

}
