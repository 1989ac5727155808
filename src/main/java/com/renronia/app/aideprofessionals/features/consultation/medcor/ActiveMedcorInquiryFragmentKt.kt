@file:JvmName("ActiveMedcorInquiryFragmentKt")

package com.renronia.app.aideprofessionals.features.consultation.medcor

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Neither key is read anywhere in this file.
 */
private const val ARG_PARAM2 = "param2"
