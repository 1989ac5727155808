/*
 * Exposes a companion-level load entry point that takes a disposable container, the API client, a
 * context, an avatar id and a target ImageView.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context
import android.widget.ImageView

import com.renronia.app.aideprofessionals.api.AideProApi

import io.reactivex.disposables.CompositeDisposable

class PatientProfileAvatarLoader {
    companion object {
        fun load(cd: CompositeDisposable, aideProApi: AideProApi, mContext: Context, avatarId: String, loadTo: ImageView) {
        }
    }
}
