/*
 * Stand-in for dialog.PickImageDialog of PickImage (com.vansuita.pickimage), which is not served.
 * An androidx DialogFragment with a title, a camera and a gallery button and a cancel button, styled by
 * a PickSetup; the two source buttons call the IPickClick listener.
 */
package com.vansuita.pickimage.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickClick;

/** Asks whether an image should come from the camera or the gallery. */
public class PickImageDialog extends DialogFragment {

    private static final String SETUP = "pick_setup";
    private static final String TAG = "PickImageDialog";

    private IPickClick onClick;

    /** A dialog styled by the given setup. */
    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(SETUP, setup);
        dialog.setArguments(args);
        return dialog;
    }

    public PickImageDialog setOnClick(IPickClick onClick) {
        this.onClick = onClick;
        return this;
    }

    /** Shows the dialog over the activity. */
    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
        return this;
    }

    private PickSetup setup() {
        Bundle args = getArguments();
        PickSetup setup = args == null ? null : (PickSetup) args.getSerializable(SETUP);
        return setup != null ? setup : new PickSetup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PickSetup setup = setup();
        int padding = dp(16);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(setup.getBackgroundColor());

        TextView title = text(setup.getTitle(), setup.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(setup.getButtonOrientation() == LinearLayout.HORIZONTAL
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        TextView camera = text(setup.getCameraButtonText(), setup.getButtonTextColor());
        camera.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onCameraClick();
            } else {
                // Without a listener this stub only closes the dialog; the library instead starts
                // its own camera capture.
                dismiss();
            }
        });
        TextView gallery = text(setup.getGalleryButtonText(), setup.getButtonTextColor());
        gallery.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onGalleryClick();
            } else {
                // Without a listener this stub only closes the dialog; the library instead opens
                // its own gallery pick.
                dismiss();
            }
        });
        buttons.addView(camera);
        buttons.addView(gallery);
        root.addView(buttons);

        TextView cancel = text(setup.getCancelText(), setup.getCancelTextColor());
        cancel.setGravity(Gravity.END);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(setup().getDimAmount());
        }
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextColor(color);
        view.setPadding(dp(8), dp(12), dp(8), dp(12));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
