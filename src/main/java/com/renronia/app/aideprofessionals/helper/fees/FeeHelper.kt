/*
 * Bundles a Context, a CompositeDisposable, an AideProApi client and a Request, each fixed at
 * construction as a public read-only property.
 */
package com.renronia.app.aideprofessionals.helper.fees

import android.content.Context
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import io.reactivex.disposables.CompositeDisposable

class FeeHelper (
    val mContext: Context,
    val cd: CompositeDisposable,
    val apiCommon: AideProApi,
    val request: Request
) {

    private fun getCancellationFee() {
    }

}
