/*
 * Stand-in for bundle.PickSetup of PickImage (com.vansuita.pickimage), which is not served.
 */
package com.vansuita.pickimage.bundle;

import android.graphics.Color;
import android.widget.LinearLayout;

import java.io.Serializable;

/**
 * The look of a PickImageDialog: texts, colours, dim amount and button orientation. Flip, maximum size
 * and the system-dialog switch shape the library's own capture; the app handles both choices itself
 * through IPickClick, so the dialog keeps them only.
 */
public class PickSetup implements Serializable {

    private String title = "Choose";
    private int titleColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private String cancelText = "Cancel";
    private int cancelTextColor = Color.BLACK;
    private int buttonTextColor = Color.BLACK;
    private float dimAmount = 0.3f;
    private boolean flip;
    private int maxSize;
    private String cameraButtonText = "Camera";
    private String galleryButtonText = "Gallery";
    private int buttonOrientation = LinearLayout.VERTICAL;
    private boolean systemDialog;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PickSetup setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public PickSetup setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PickSetup setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public PickSetup setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public PickSetup setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public PickSetup setFlip(boolean flip) {
        this.flip = flip;
        return this;
    }

    public PickSetup setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PickSetup setCameraButtonText(String cameraButtonText) {
        this.cameraButtonText = cameraButtonText;
        return this;
    }

    public PickSetup setGalleryButtonText(String galleryButtonText) {
        this.galleryButtonText = galleryButtonText;
        return this;
    }

    /** LinearLayout.VERTICAL or HORIZONTAL. */
    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public PickSetup setSystemDialog(boolean systemDialog) {
        this.systemDialog = systemDialog;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getCancelText() {
        return cancelText;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public String getCameraButtonText() {
        return cameraButtonText;
    }

    public String getGalleryButtonText() {
        return galleryButtonText;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }
}
