/*
 * Keeps a set of values in one private SharedPreferences file and exposes each value as a Kotlin
 * property. Each property's getter reads its own key and falls back to a fixed default when that
 * key has never been written. Each setter commits a single value through apply(). clear() wipes
 * the whole file, so every later read returns its property's default again.
 */
package com.renronia.app.aideprofessionals

import android.content.Context
import android.content.SharedPreferences

class Prefs (context: Context) {

    val PREFS_FILENAME = "com.renronia.app.aideprofessionals"
    /**
     * Each property reads and writes under one of these key strings. Changing a string here leaves
     * values already stored under the old key unreachable.
     */
    val MP_ID = "mp_id"
    val PROFESSION_ID = "profession_id"
    val TIER_ID = "tier_id"
    val MOBILE_NUMBER = "mobile_number"
    val AWS_TOKEN = "aws_token"
    val IS_ONLINE = "is_online"
    val COGNITO_ID = "cognito_id"
    val REMINDER_NOTIF_UNDERSTAND = "reminder_notif"
    val IS_CHAT_ENABLED = "is_chat_enabled"
    val IS_MEDCOR = "is_medical_coordinator"
    val IS_VIDEOCHAT_ENABLED = "is_video_chat_enabled"
    val IS_CHAT_NOTIF_READ = "is_chat_notif_read"
    val NOTIF_REQUEST_ID = "notif_request_id"
    val IS_CONVO_PRESENTED = "is_convo_presented"
    val IS_TERMS_AGREE = "is_terms_agree"
    val IS_NEW_TERMS_AGREE = "is_new_terms_agree_aaaaaaa_3"
    val SCOPE = "REQUEST_SCOPE"
    val MARK_AS_COMPLETE_DONT_SHOW = "mark_as_complete_dont_show_again"
    val PROFESSION = "mp_profession"
    val FIT_CANCEL = "fit_cancel"
    val MEDCERT_FEE = "medcert_fee"

    /**
     * Opened once per Prefs instance. Android caches SharedPreferences by file name within a
     * process, so separate Prefs instances see the same data.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * getString returns the default "" when the key is absent. The !! holds because that default
     * is non-null and setters store only non-null strings. apply() updates memory at once and
     * writes to disk in the background.
     */
    var mpId: String
        get() = prefs.getString(MP_ID, "")!!
        set(value) = prefs.edit().putString(MP_ID, value).apply()

    var profId: String
        get() = prefs.getString(PROFESSION_ID, "")!!
        set(value) = prefs.edit().putString(PROFESSION_ID, value).apply()

    var mobileNumber: String
        get() = prefs.getString(MOBILE_NUMBER, "")!!
        set(value) = prefs.edit().putString(MOBILE_NUMBER, value).apply()

    var tierId: String
        get() = prefs.getString(TIER_ID, "")!!
        set(value) = prefs.edit().putString(TIER_ID, value).apply()

    var awsToken: String
        get() = prefs.getString(AWS_TOKEN, "")!!
        set(value) = prefs.edit().putString(AWS_TOKEN, value).apply()

    /**
     * Boolean properties read false until first written, except isShowMarkAsCompleteDia.
     */
    var isOnline: Boolean
        get() = prefs.getBoolean(IS_ONLINE, false)
        set(value) = prefs.edit().putBoolean(IS_ONLINE, value).apply()

    var cognitoId: String
        get() = prefs.getString(COGNITO_ID, "")!!
        set(value) = prefs.edit().putString(COGNITO_ID, value).apply()

    var isAgreeNewTermsAndCondition: Boolean
        get() = prefs.getBoolean(IS_NEW_TERMS_AGREE, false)
        set(value) = prefs.edit().putBoolean(IS_NEW_TERMS_AGREE, value).apply()

    var isReminderNotifUnderstand: Boolean
        get() = prefs.getBoolean(REMINDER_NOTIF_UNDERSTAND, false)
        set(value) = prefs.edit().putBoolean(REMINDER_NOTIF_UNDERSTAND, value).apply()

    var isChatEnabled: Boolean
        get() = prefs.getBoolean(IS_CHAT_ENABLED, false)
        set(value) = prefs.edit().putBoolean(IS_CHAT_ENABLED, value).apply()

    var isMedcor: Boolean
        get() = prefs.getBoolean(IS_MEDCOR, false)
        set(value) = prefs.edit().putBoolean(IS_MEDCOR, value).apply()

    var isVideoChatEnabled: Boolean
        get() = prefs.getBoolean(IS_VIDEOCHAT_ENABLED, false)
        set(value) = prefs.edit().putBoolean(IS_VIDEOCHAT_ENABLED, value).apply()

    var isChatNotifRead: Boolean
        get() = prefs.getBoolean(IS_CHAT_NOTIF_READ, false)
        set(value) = prefs.edit().putBoolean(IS_CHAT_NOTIF_READ, value).apply()

    /**
     * Unlike the other string properties, this one defaults to "0" rather than "", so a fresh or
     * cleared store yields "0".
     */
    var requestId: String
        get() = prefs.getString(NOTIF_REQUEST_ID, "0")!!
        set(value) = prefs.edit().putString(NOTIF_REQUEST_ID, value).apply()

    var isConvoPresented: Boolean
        get() = prefs.getBoolean(IS_CONVO_PRESENTED, false)
        set(value) = prefs.edit().putBoolean(IS_CONVO_PRESENTED, value).apply()

    var scope: String
        get() = prefs.getString(SCOPE, "")!!
        set(value) = prefs.edit().putString(SCOPE, value).apply()

    /**
     * Reads true when never written, so code checking it sees true until something stores false.
     */
    var isShowMarkAsCompleteDia: Boolean
        get() = prefs.getBoolean(MARK_AS_COMPLETE_DONT_SHOW, true)
        set(value) = prefs.edit().putBoolean(MARK_AS_COMPLETE_DONT_SHOW, value).apply()

    var mpProfession: String
        get() = prefs.getString(PROFESSION, "")!!
        set(value) = prefs.edit().putString(PROFESSION, value).apply()

    var fitCancellation: String
        get() = prefs.getString(FIT_CANCEL, "")!!
        set(value) = prefs.edit().putString(FIT_CANCEL, value).apply()

    /**
     * Stored as text, not a number, and defaults to "0.0". Callers must parse it themselves.
     */
    var medcertFee: String
        get() = prefs.getString(MEDCERT_FEE, "0.0")!!
        set(value) = prefs.edit().putString(MEDCERT_FEE, value).apply()

    /**
     * Removes every key in the file, not just those listed above. For example, requestId then
     * reads "0" and isOnline reads false.
     */
    fun clear() = prefs.edit().clear().apply()
}
