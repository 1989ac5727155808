/*
 * Asks the API to notify the patient of a request, then after a fixed delay closes the current
 * screen and starts the intent the caller passed in. The call runs on an IO thread, and the
 * subscription lives in the caller's CompositeDisposable, so disposing it cancels both the call
 * and the pending navigation.
 */
package com.renronia.app.aideprofessionals.helper.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RequestCommons {

    companion object {
        fun triggerPatientNotif(
            mContext: Context,
            cd: CompositeDisposable,
            apiCommon: AideProApi,
            intent: Intent,
            request: Request
        ) {

            // Both ids must be set before the call. If either is null, it throws here, before any
            // request is sent.
            val id = request.id!!
            val user_id = request.user_id!!

            // The 3000 ms delay starts after a successful response and runs on the main-thread
            // scheduler. On error, nothing navigates and the failure is only logged.
            cd.add(
                apiCommon.triggerPatientNotif(
                    TriggerPatientNotif(
                        id,
                        user_id
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .delay(3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        (mContext as Activity).finish()
                        // startActivity still works after finish, because finish only schedules
                        // the activity's teardown.
                        mContext.startActivity(intent)
                    }, { err ->
                        Log.e("W-T", "trigger patient notif err", err)
                    })
            )
        }
    }
}
