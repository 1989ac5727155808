/*
 * Request holds one request record (scheduling, address, fees, patient profile, per-service
 * details, consultation data and the assigned professional) and lets Android pass it between
 * components as a Parcelable. writeToParcel flattens every property into the parcel in constructor
 * order, and CREATOR.createFromParcel reads that same sequence back, by position, into the
 * constructor. The two sides share no state and agree only on order and encoding. A field added,
 * removed or moved in one must be matched at the same position in the other, or every later read
 * is misaligned. Nested objects delegate to their own CREATOR and writeToParcel.
 */
package com.renronia.app.aideprofessionals.data.models

import android.os.Parcel
import android.os.Parcelable

import com.renronia.app.aideprofessionals.data.models.consulation.Chat
import com.renronia.app.aideprofessionals.data.models.fitness_coach.FitnessCoach
import com.renronia.app.aideprofessionals.data.models.fitness_coach.TrainingDetails
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.models.request_types.CovidTest
import com.renronia.app.aideprofessionals.data.models.request_types.Diagnostic
import com.renronia.app.aideprofessionals.data.models.request_types.DoctorVisit
import com.renronia.app.aideprofessionals.data.models.request_types.NursingCare
import com.renronia.app.aideprofessionals.data.models.request_types.PersonalCoach
import com.renronia.app.aideprofessionals.data.models.request_types.PhysicalTherapy
import com.renronia.app.aideprofessionals.data.models.request_types.Vaccination
import com.renronia.app.aideprofessionals.data.models.soap.SoapResponse

/**
 * The var properties (status, schedule times, soap, hasImage, reschedule times, senior_pwd_id,
 * program_id, training_details, mp) can change after construction, and writeToParcel serializes
 * whatever values they hold when it runs.
 */
data class Request(
    val id: String?,
    val type: String?,
    var status: String?,
    val request_id: String?,
    val user_id: String?,
    val mp_id: String?,
    var schedule_from: String?,
    var schedule_to: String?,
    val old_schedule_from: String?,
    val old_schedule_to: String?,
    val address: Address?,
    val note_to_mp: String?,
    val payment_method: String?,
    val fees: Fees?,
    val discount: Double?,
    val profile_id: String?,
    val profile: PatientProfile?,
    val doctor_visit: DoctorVisit?,
    val vaccination: Vaccination?,
    val physical_therapy: PhysicalTherapy?,
    val nursing_care: NursingCare?,
    val diagnostic: Diagnostic?,
    val personal_coach: List<PersonalCoach?>?,
    val covid_test: CovidTest?,
    val fitness_coach: FitnessCoach?,
    val promo_code: String?,
    val created_at: String?,
    val updated_at: String?,
    val follow_up: Int?,
    var soap: SoapResponse?,
    val conversation_id: String?,
    var hasImage: Boolean?,
    val payment_status: String?,
    val chat: Chat?,
    val video: Chat?,
    val alternate_phone: String?,
    val med_cert: String?,
    val chat_revamp: String?,
    val online_time: Long?,
    val tag: List<String>?,
    var reschedule_to: String?,
    var reschedule_from: String?,
    var senior_pwd_id: List<String>?,
    var program_id: String?,
    var training_details: TrainingDetails?,
    var mp: MedicalProfessional?
) : Parcelable {
    /**
     * Named CREATOR so the Android framework finds it as the creator field every Parcelable needs
     * to be rebuilt from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Request> {
        override fun createFromParcel(parcel: Parcel): Request {
            // Arguments are evaluated left to right, so each read consumes the next value in the
            // order writeToParcel produced. A nullable object or primitive is preceded by an int
            // flag: 0 means null and nothing more follows, any other value means the payload comes
            // next. Plain strings need no flag, since readString returns null for a string written
            // as null.
            return Request(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Address.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),

                if (parcel.readInt() == 0) null else Fees.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readDouble(),


                parcel.readString(),
                if (parcel.readInt() == 0) null else PatientProfile.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else DoctorVisit.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Vaccination.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PhysicalTherapy.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else NursingCare.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Diagnostic.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else arrayListOf<PersonalCoach?>().apply {
                    // The list is stored as a presence flag, a size, then a flag per element. For
                    // example, [a, null] is stored as 1, 2, 1, a's fields, 0, so this loop runs
                    // twice, building a from the parcel and then adding null.
                    repeat(parcel.readInt()) {
                        add(if (parcel.readInt() == 0) null else PersonalCoach.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else CovidTest.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else FitnessCoach.CREATOR.createFromParcel(parcel),

                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else SoapResponse.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else Chat.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Chat.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else TrainingDetails.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MedicalProfessional.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * The framework calls this to allocate Request arrays when unparceling a typed array;
         * every slot starts as null.
         */
        override fun newArray(size: Int): Array<Request?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each branch here must stay in step with the matching argument position in createFromParcel.
     * Nested objects are written with flags 0 whatever flags are passed in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(request_id)
        parcel.writeString(user_id)
        parcel.writeString(mp_id)
        parcel.writeString(schedule_from)
        parcel.writeString(schedule_to)
        parcel.writeString(old_schedule_from)
        parcel.writeString(old_schedule_to)
        // Writes flag 1 followed by the address's own fields, or a lone 0 for null.
        // createFromParcel checks this int before calling Address.CREATOR.
        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(note_to_mp)
        parcel.writeString(payment_method)

        if (fees != null) {
            parcel.writeInt(1)
            fees.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Example: a discount of 2.5 writes 1 then the double 2.5. A null discount writes only 0,
        // and the read side then skips readDouble.
        if (discount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(discount)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(profile_id)
        if (profile != null) {
            parcel.writeInt(1)
            profile.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (doctor_visit != null) {
            parcel.writeInt(1)
            doctor_visit.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (vaccination != null) {
            parcel.writeInt(1)
            vaccination.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (physical_therapy != null) {
            parcel.writeInt(1)
            physical_therapy.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (nursing_care != null) {
            parcel.writeInt(1)
            nursing_care.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (diagnostic != null) {
            parcel.writeInt(1)
            diagnostic.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (personal_coach != null) {
            parcel.writeInt(1)
            // The size comes after the presence flag so the reader knows how many element flags to
            // expect. An empty list writes 1 then 0 and reads back as an empty list rather than
            // null.
            parcel.writeInt(personal_coach.size)
            personal_coach.forEach { personalCoach ->
                if (personalCoach != null) {
                    parcel.writeInt(1)
                    personalCoach.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }

        if (covid_test != null) {
            parcel.writeInt(1)
            covid_test.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }


        if (fitness_coach != null) {
            parcel.writeInt(1)
            fitness_coach.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(promo_code)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // follow_up needs a flag because a bare int cannot represent null. Null writes 0, and 3
        // writes 1 then 3.
        if (follow_up != null) {
            parcel.writeInt(1)
            parcel.writeInt(follow_up)
        } else {
            parcel.writeInt(0)
        }
        // The !! is needed because soap is a var, which Kotlin will not smart-cast after the null
        // check. The same applies to hasImage, training_details and mp below.
        if (soap != null) {
            parcel.writeInt(1)
            soap!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(conversation_id)
        if (hasImage != null) {
            parcel.writeInt(1)
            // The Boolean is stored as an int after its presence flag. False writes 1 then 0, and
            // it reads back as false because the second int is compared with 0.
            parcel.writeInt(if (hasImage!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(payment_status)
        if (chat != null) {
            parcel.writeInt(1)
            chat.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (video != null) {
            parcel.writeInt(1)
            video.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(alternate_phone)
        parcel.writeString(med_cert)
        parcel.writeString(chat_revamp)
        // online_time is a Long, so it is written with writeLong and read back with readLong after
        // the flag.
        if (online_time != null) {
            parcel.writeInt(1)
            parcel.writeLong(online_time)
        } else {
            parcel.writeInt(0)
        }
        // writeStringList encodes null itself, so no presence flag precedes tag or senior_pwd_id.
        // createStringArrayList returns null in that case, and a non-null list reads back as an
        // ArrayList.
        parcel.writeStringList(tag)
        parcel.writeString(reschedule_to)
        parcel.writeString(reschedule_from)
        parcel.writeStringList(senior_pwd_id)
        parcel.writeString(program_id)
        if(training_details != null){
            parcel.writeInt(1)
            training_details!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
        // mp is the last value written and read, so any new field placed after it must also go at
        // the end of the createFromParcel argument list.
        if (mp != null) {
            parcel.writeInt(1)
            mp!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
