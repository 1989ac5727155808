/*
 * Holds the type strings, claim names, intent keys, request codes, fees and suggestion lists that
 * screens and requests share. The const vals are compile-time constants, so their values are
 * inlined wherever they are used, and changing one needs every reader recompiled. The aliases are
 * defined by reference, so each compares equal to the name it stands for.
 */
package com.renronia.app.aideprofessionals.data

/**
 * App-wide constants held in a companion object, so callers read them as `Constants.NAME` or
 * import single members from `Constants.Companion`. The request types, claim names and server
 * messages below are compared with what the backend sends, so both sides must use the same
 * strings.
 */
class Constants {

    /**
     * Members are reached without an instance. The lists and arrays are not const, so they are
     * built once when the companion is loaded and then shared by every caller.
     */
    companion object {
        // Request types, compared with Request.type and the profession scope list. The values
        // match Scopes where both exist (DOCTOR_VISIT, PHYSICAL_THERAPY, NURSING_CARE, DIAGNOSTIC).
        const val REQ_TYPE_DOCTOR_VISIT = "DOCTOR_VISIT"
        /**
         * Values are matched exactly, so case and underscores count: "PHYSICAL_THERAPY" does not
         * equal "physical_therapy".
         */
        const val REQ_TYPE_PT = "PHYSICAL_THERAPY"
        const val REQ_TYPE_NURSING_CARE = "NURSING_CARE"
        const val REQ_TYPE_DIAGNOSTIC = "DIAGNOSTIC"
        // Diagnostic request covering several patients (Diagnostic.multiple_patient).
        const val REQ_TYPE_DIAGNOSTIC_M = "DIAGNOSTIC_MULTIPLE"
        /**
         * Adult, pediatric and bulk vaccination are three distinct strings, so a check for any
         * vaccination has to name all three.
         */
        const val REQ_TYPE_VAX_A = "ADULT_VACCINATION"
        const val REQ_TYPE_VAX_P = "PEDIA_VACCINATION"
        // Vaccination for a group of patients (Vaccination.multiple_vaccines).
        const val REQ_TYPE_VAX_B = "BULK_VACCINATION"
        const val REQ_TYPE_COVID_TEST = "COVID_TEST"
        const val REQ_TYPE_PERSONAL_COACH = "PERSONAL_COACH"
        const val REQ_TYPE_FITNESS_COACH = "FITNESS_COACH"
        const val REQ_TYPE_CHAT_DOCTOR = "CHAT_DOCTOR"
        const val REQ_TYPE_VIDEO_CONSULT = "VIDEO_CONSULT"

        // Request types sent by the Medcor create-request screen; they are the same types as
        // above, so the created requests show up like any other request of that kind.
        const val REQ_TYPE_DO = REQ_TYPE_DOCTOR_VISIT
        /**
         * Each alias takes its value from the long name rather than from its own literal. Changing
         * REQ_TYPE_VAX_A therefore changes REQ_TYPE_VA as well.
         */
        const val REQ_TYPE_VA = REQ_TYPE_VAX_A
        const val REQ_TYPE_VP = REQ_TYPE_VAX_P
        const val REQ_TYPE_DI = REQ_TYPE_DIAGNOSTIC
        const val REQ_TYPE_CT = REQ_TYPE_COVID_TEST

        // NursingCare.term values.
        const val NURSE_SHORT_TERM = "SHORT_TERM"
        const val NURSE_LONG_TERM = "LONG_TERM"

        // Lone entry of Diagnostic.individual_test that marks a special (dengue) request.
        const val SPECIAL_REQUEST = "Special Request"

        // PatientProfile.relationship_to_primary of the account holder, lower case because the
        // profile value is lower-cased before the comparison.
        const val PRIMARY = "primary"

        // Default mp id used to list Medcor e-consult requests.
        const val MEDCOR_DFAULT = "medcor-default"

        // Recipient app of push and chat notifications.
        const val AIDE = "AIDE"

        // Server response messages. SUCCESS_ is the exact message the server sends; SUCCESS is
        // only ever compared case-insensitively, so the same message matches both.
        const val SUCCESS = "SUCCESS"
        /**
         * Example: "Success".equals(SUCCESS, ignoreCase = true) is true, but "Success" == SUCCESS
         * is false, so an exact comparison must use SUCCESS_.
         */
        const val SUCCESS_ = "Success"

        // Cognito id token claims (custom user attributes) and the phone number claim, which is
        // also the intent key for the number passed to the reset-password screen.
        const val COGNITO_MP_ID = "custom:mp_id"
        /**
         * The "custom:" prefix is part of the claim name Cognito gives custom attributes, so a
         * lookup without it finds nothing.
         */
        const val COGNITO_PROF_ID = "custom:prof_id"
        const val COGNITO_TIER_ID = "custom:tier_id"
        const val PHONE_NUMBER = "phone_number"

        // Cognito identity pool for the S3 uploads of chat images. Local placeholder id.
        const val IDENTITY_POOL_ID = "ap-southeast-1:local-identity-pool"

        // Retries of calls that failed with 401/403, after a token refresh.
        const val MAX_TRIES = 3L
        /**
         * Both values are Long, the type that RxJava's retry counts and delays take, so they pass
         * without conversion.
         */
        const val RETRY_DELAY_MILLISECONDS = 1000L

        // Intent extra and bundle keys.
        const val REQUEST = "request"
        /**
         * A key has to be the same on the screen that puts an extra and on the one that reads it;
         * otherwise the reader finds no value.
         */
        const val REQUEST_OFFER = "request_offer"
        const val PATIENT_PROFILE = "patient_profile"
        const val PATIENT_AVATAR_URL = "patient_avatar_url"
        const val MP = "mp"
        const val PROFESSION = "profession"
        const val PROFESSION_ID = "profession_id"
        const val SELECTED_DATE = "selected_date"
        const val PRO_FEE = "pro_fee"
        const val VACCINE_PRICE = "vaccine_price"
        const val HAS_VAX_PRICE = "has_vaccine_price"
        // Same key the request and breakdown screens write as a literal.
        const val SENIOR_PWD_APPROVED = "is_discount_granted"
        const val THANK_YOU = "on_board_page"
        // Value of MainActivity.FRAGMENT_TO_LOAD that opens the appointments tab.
        const val APPTS = "appointments"

        // Request codes for startActivityForResult; each value is distinct.
        const val CHOOSE_PROFESSION = 101
        /**
         * The SOAP codes 102 to 106 follow the S, vitals, O, A and P sections in order. A new code
         * should take 120 or above so it never collides with one already here.
         */
        const val SOAP_S = 102
        const val SOAP_VITALS = 103
        const val SOAP_O = 104
        const val SOAP_A = 105
        const val SOAP_P = 106
        const val MEDS_PRESCRIPTION = 107
        const val LAB_REQUEST = 108
        const val IMAGING = 109
        const val LAB_PACKAGE = 110
        const val INDIVIDUAL_TEST = 111
        const val CHAT_PATIENT = 112
        const val CHAT_ASSESSMENT = 113
        const val CHAT_PLAN = 114
        const val CHAT_MEDICAL_CERTIFICATE = 115
        const val CHAT_PLAN_MEDICATION = 116
        const val CHAT_PLAN_LABORATORY = 117
        const val CHAT_PLAN_IMAGING = 118
        const val VC_RESCHED = 119

        // Status labels for requests and offers.
        const val PENDING_APPT = "Pending Appointment"
        /**
         * These are shown text. They differ from the upper-case status names, such as OPEN, that
         * the consultation code compares Request.status with.
         */
        const val CONFIRMED_APPT = "Confirmed Appointment"
        const val CANCELLED_APPT = "Cancelled Appointment"
        const val EXPIRED_APPT = "Expired Appointment"
        const val PENDING_PATIENT_CONFIRMATION = "Pending Patient Confirmation"
        const val ONLINE = "Online"

        // Default first name when a name is missing.
        const val PATIENT = "Patient"

        // Vaccine supply notes; NO_VAX_SUPPLY is for administration-only requests.
        const val HAS_VAX_SUPPLY = "Vaccine to be supplied by the professional"
        /**
         * Exactly one of these two notes fits a vaccination request, depending on who supplies the
         * vaccine.
         */
        const val NO_VAX_SUPPLY = "Administration only, patient has the vaccine"

        // Transaction titles, followed by the patient's name. DO_TMPL8 carries its own "for ",
        // the diagnostic and therapy ones end in "for", the rest get " for " from the caller.
        const val DO_TMPL8 = "Doctor Visit for "
        /**
         * DO_TMPL8 + name reads "Doctor Visit for " followed directly by the name. DIA_TEMPL8,
         * DB_TEMPL8 and PT_TEMPL8 end in "for" with no space, so " " must go before the name.
         */
        const val DIA_TEMPL8 = "Laboratory Test for"
        const val DB_TEMPL8 = "Laboratory Test (Multiple Patients) for"
        const val PT_TEMPL8 = "Physical Therapy for"
        const val VAX_A_TEMPL8 = "Adult Vaccination"
        const val VAX_P_TEMPL8 = "Pediatric Vaccination"
        const val VAX_B_TEMPL8 = "Bulk Vaccination"
        const val CT_TEMPL8 = "COVID Test"
        const val CD_TEMPL8 = "Chat Consultation"
        const val VC_TEMPL8 = "Video Consultation"

        // Fees in pesos: the booking fee kept per nursing day, and the home service fees of
        // Medcor laboratory requests.
        const val AIDE_ADDITIONAL_FEE = 200.0
        /**
         * All fees are Doubles in pesos. A nursing request of 3 days keeps 3 × 200.0 = 600.0 as
         * the booking fee.
         */
        const val COVID_TEST_HSF = 300.0
        /**
         * A same-day lab costs 800.0 and a regular one 500.0; SAME_DAY_LABS below decides which
         * applies.
         */
        const val LABS_NEW_SAME_DAY = 800.0
        const val LABS_NEW_REGULAR = 500.0

        // Laboratory tests (by test name) that get the COVID or the same-day home service fee.
        val COVID_TESTS = listOf(
            "RT-PCR",
            "RT-PCR Swab",
            "Antigen Swab test"
        )
        /**
         * Entries are full display names. contains on a List compares with equals, so "urinalysis"
         * is not found here.
         */
        val SAME_DAY_LABS = listOf(
            "Complete Blood Count (CBC) with platelet",
            "Urinalysis",
            "Fecalysis",
            "Fasting blood sugar (FBS)",
            "Creatinine",
            "Lipid Profile"
        )

        // Suggestions for the prescription fields; typed text outside these lists is offered
        // as a new entry.
        val MEDS_INSTRUCTIONS = arrayOf(
            "Take after meals",
            "Take before meals",
            "Take with a full glass of water",
            "Take at bedtime",
            "Take as needed for pain",
            "Take as needed for fever"
        )
        val MEDS_FORMULATION = arrayOf(
            "Tablet",
            "Capsule",
            "Syrup",
            "Suspension",
            "Drops",
            "Cream",
            "Ointment",
            "Inhaler"
        )
        /**
         * MEDS_FREQ says how often and MEDS_FREQ2 says for how long, so a full line reads, for
         * example, "Twice a day" then "for 7 days".
         */
        val MEDS_FREQ = arrayOf(
            "Once a day",
            "Twice a day",
            "Three times a day",
            "Four times a day",
            "Every 4 hours",
            "Every 6 hours",
            "Every 8 hours",
            "As needed"
        )
        // Durations, filled in the second frequency field.
        val MEDS_FREQ2 = arrayOf(
            "for 3 days",
            "for 5 days",
            "for 7 days",
            "for 14 days",
            "for 1 month",
            "until symptoms resolve"
        )
    }
}
