/*
 * Stand-in for listeners.IPickClick of PickImage (com.vansuita.pickimage), which is not served.
 */
package com.vansuita.pickimage.listeners;

/** Told which source the user chose in a PickImageDialog. */
public interface IPickClick {

    void onGalleryClick();

    void onCameraClick();
}
