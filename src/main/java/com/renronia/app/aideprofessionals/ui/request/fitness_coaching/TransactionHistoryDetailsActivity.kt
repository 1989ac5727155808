/*
 * Shows the transaction history details screen by inflating its layout only; it reads no extras
 * and binds no data.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renronia.app.aideprofessionals.R

class TransactionHistoryDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history_details)
    }
}
