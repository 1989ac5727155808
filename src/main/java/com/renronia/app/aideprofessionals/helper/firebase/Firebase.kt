/*
 * Sends the device's messaging token to the backend together with the id stored in AIDE.prefs. The
 * call runs on the io scheduler and reports back on the main thread. Its disposable is added to
 * cd, so disposing cd cancels a call that is still pending.
 */
package com.renronia.app.aideprofessionals.helper.firebase

import android.util.Log
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.request_bodies.firebase.FirebaseToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class Firebase {
    companion object {
        fun updateFirebaseFromAPI(cd: CompositeDisposable, apiPro: AideProApi, token: String) {

            // Both prefs and mpId must be non-null, or !! throws before any request is built. The
            // empty error callback stops a failed call from reaching RxJava's global error
            // handler.
            cd.add(apiPro.updateFirebaseToken(FirebaseToken( AIDE.prefs?.mpId!!, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { payload: StringPayload? -> Log.e("firebaseToken", token) }
                ) { error: Throwable? -> }
            )

        }

    }


}
