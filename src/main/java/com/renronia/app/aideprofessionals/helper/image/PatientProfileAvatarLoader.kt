/*
 * Looks up an avatar's image URL through the API on an IO thread, then has Glide load that URL
 * into the given view on the main thread. The subscription is added to the caller's
 * CompositeDisposable, so clearing it drops a lookup that is still pending.
 */
package com.renronia.app.aideprofessionals.helper.image

import android.content.Context
import android.widget.ImageView
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.helper.GlideApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PatientProfileAvatarLoader {

    companion object {
        fun load(
            cd: CompositeDisposable,
            aideProApi: AideProApi,
            mContext: Context,
            avatarId: String,
            loadTo: ImageView
        ) {

            // A missing payload passes a null URL to Glide, while a failed lookup does nothing, so
            // the view keeps whatever it showed.
            cd.add(
                aideProApi.getAvatarUrl(avatarId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ resp ->
                        GlideApp
                            .with(mContext)
                            .load(resp.payload?.url)
                            .into(loadTo)
                    }, { err ->

                    })
            )
        }
    }

}
