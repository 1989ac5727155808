/*
 * Declares the Retrofit endpoints the professional app calls on its main backend, one method per
 * call, each turning a body or path value into an HTTP request and parsing the JSON reply into a
 * typed response. Most methods return an RxJava Single that emits one response or an error once
 * subscribed; getRequestCourotine returns a coroutine Deferred and getAvatarUrl returns an
 * Observable. Several methods share one verb and path and differ only in body type, so the fields
 * sent are what tell the calls apart. Methods taking @Url expect a relative path such as those
 * UrlHelper builds.
 */
package com.renronia.app.aideprofessionals.api

import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapBody
import com.renronia.app.aideprofessionals.data.models.soap.Soap
import com.renronia.app.aideprofessionals.data.payloads.FloatPayload
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.GetChatMessagesResponse
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.GetPackagesPartners
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.MedcoorRequest
import com.renronia.app.aideprofessionals.data.request_bodies.MobileNumber
import com.renronia.app.aideprofessionals.data.request_bodies.MpCancellationFee
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.OnlineTime
import com.renronia.app.aideprofessionals.data.request_bodies.PackageName
import com.renronia.app.aideprofessionals.data.request_bodies.ProfileId
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.data.request_bodies.TransactionHistoryReq
import com.renronia.app.aideprofessionals.data.request_bodies.UpdateUnreads
import com.renronia.app.aideprofessionals.data.request_bodies.availability.PostAvailability
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.ConversationId
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.GetRequestByConvoId
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessage
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessageResponse
import com.renronia.app.aideprofessionals.data.request_bodies.firebase.FirebaseToken
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPushNotif
import com.renronia.app.aideprofessionals.data.request_bodies.patient.UserId
import com.renronia.app.aideprofessionals.data.request_bodies.rating.PostPatientRating
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOffer
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferVaccine
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferVaccineResched
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateOfferReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestInquiry
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestMpId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus2
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatusAndSchedule
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.UpdateRequestOfferStatus
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.data.request_bodies.reschedule.Reschedule
import com.renronia.app.aideprofessionals.data.request_bodies.sign_up.SignUpRequestBody
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.request_bodies.soap.SoapParams
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.UpdateRequestSchedule
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.UpdateTimeslot
import com.renronia.app.aideprofessionals.data.response_bodies.DoctorVisitSymptomsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetAllLabPackageResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetAppointmentsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvailabilityResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvatarResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetCancellationFeeResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetChatNotifResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetLabPackageResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetMpAvailabilityResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetMpConversationsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetMpResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetNotificationsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetNurseTier
import com.renronia.app.aideprofessionals.data.response_bodies.GetPackageResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetProfessionResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetProfessionsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestOfferResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsCountResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetSignedImagesResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleRequest
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleSoapResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetTriggerNotifResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetUserResponse
import com.renronia.app.aideprofessionals.data.response_bodies.MedcorCreateRequestResponse
import com.renronia.app.aideprofessionals.data.response_bodies.NewVaccinesResponse
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetAssessmentsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetIndividualTestsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetMedicinesResponse

import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Paths carry no leading slash, so Retrofit resolves each one relative to the base URL given to
 * the Retrofit instance that creates this interface.
 */
interface AideProApi {
    /**
     * POST mp is shared with signUpMp; only the body type, MobileNumber here, differs between the
     * two.
     */
    @POST("mp")
    fun getMpId(@Body body: MobileNumber): Single<StringPayload>

    /**
     * ResponseBody hands back the reply without JSON conversion.
     */
    @POST("push-notification")
    fun triggerPushNotif(@Body body: TriggerPushNotif): Single<ResponseBody>

    /**
     * PATCH mp also serves patchOnlineTime; only the body type tells the two apart.
     */
    @PATCH("mp")
    fun updateFirebaseToken(@Body body: FirebaseToken): Single<StringPayload>

    @POST("mp/mobile")
    fun getUserMobile(@Body body: UserId): Single<GetUserResponse>

    /**
     * The caller supplies the whole relative path, e.g. UrlHelper.buildPullRequestUrl("abc", 3,
     * true) gives "requests/mp/daily/abc/3", so page and daily variant live in the URL while
     * MpIdDate travels in the body.
     */
    @POST
    fun getRequests(@Url url: String, @Body body: MpIdDate): Single<GetRequestsResponse>

    /**
     * Same call as getRequests but returned as a Deferred for coroutine callers; Retrofit can only
     * build this method if a call adapter for Deferred is registered on the instance.
     */
    @POST
    fun getRequestCourotine(@Url url: String, @Body body: MpIdDate): Deferred<GetRequestsResponse>

    /**
     * Takes a caller-built path like getRequests but parses a count response instead of the
     * request list.
     */
    @POST
    fun getRequestsCount(@Url url: String, @Body body: MpIdDate): Single<GetRequestsCountResponse>

    /**
     * A path of the form UrlHelper.buildPullFollowUrl produces fits here, e.g. ("abc", 1) gives
     * "follow-up/abc/1"; the body carries only MpId.
     */
    @POST
    fun getFollowUps(@Url url: String, @Body body: MpId): Single<GetRequestsResponse>

    /**
     * Retrofit replaces {profId} with the URL-encoded id, so "7" requests "professions/7".
     */
    @GET("professions/{profId}")
    fun getProfession(@Path("profId") id: String): Single<GetProfessionResponse>

    @GET("professions")
    fun getProfessions(): Single<GetProfessionsResponse>

    /**
     * PATCH requests-v2 is shared by many update methods below, for status, schedule, mp id,
     * reschedule and conversation id; each sends its own body class and only the fields that class
     * serializes reach the server.
     */
    @PATCH("requests-v2")
    fun updateRequestInquiryStatus(@Body body: UpdateRequestInquiry): Single<StringPayload>

    @PATCH("requests-v2")
    fun updateRequestStatus(@Body body: UpdateRequestStatus): Single<StringPayload>

    /**
     * Differs from updateRequestStatus only by sending UpdateRequestStatus2.
     */
    @PATCH("requests-v2")
    fun updateRequestStatusJava(@Body body: UpdateRequestStatus2): Single<StringPayload>

    @PATCH("requests-v2")
    fun updateRequestSchedule(@Body body: UpdateRequestStatusAndSchedule): Single<StringPayload>

    /**
     * The page number is written into the path, so page 2 posts to "chat/messages/2", with the
     * RequestId in the body.
     */
    @POST("chat/messages/{page}")
    fun getMessageHistory(@Path("page") page: Int, @Body body: RequestId): Single<GetChatMessagesResponse>

    @POST("chat")
    fun sendMessage(@Body body: SaveMessage): Single<SaveMessageResponse>

    @PATCH("chat")
    fun updateUnreads(@Body body: UpdateUnreads): Single<StringPayload>

    /**
     * Parses the reply with the same GetSingleRequest type that getSingleRequest uses.
     */
    @POST("chat/request")
    fun getRequestByConvoId(@Body body: GetRequestByConvoId): Single<GetSingleRequest>

    @POST("requests/mp")
    fun getSingleRequest(@Body body: RequestId): Single<GetSingleRequest>

    @PATCH("requests-v2")
    fun updateSchedule(@Body body: UpdateRequestSchedule): Single<StringPayload>

    /**
     * getMpAvailability and updateTimeslot both POST to mp-availability; only the body type, MpId
     * or UpdateTimeslot, and the response type differ.
     */
    @POST("mp-availability")
    fun getMpAvailability(@Body body: MpId): Single<GetMpAvailabilityResponse>

    @POST("mp-availability")
    fun updateTimeslot(@Body body: UpdateTimeslot): Single<StringPayload>

    @POST("availability")
    fun postAvailability(@Body body: PostAvailability): Single<StringPayload>

    /**
     * Paged like the other {page} routes, e.g. page 0 posts to "chat/conversations/0".
     */
    @POST("chat/conversations/{page}")
    fun getFitnessConversations(@Path("page") page: Int, @Body body: MpId): Single<GetMpConversationsResponse>

    @POST("availability/get")
    fun getAvailabilities(@Body body: MpId): Single<GetAvailabilityResponse>

    @PATCH("requests-v2")
    fun updateRequestMpId(@Body body: UpdateRequestMpId): Single<StringPayload>

    /**
     * Fixed path, unlike getAppointments, whose path the caller builds.
     */
    @POST("appointments-count")
    fun getAppointmentsCount(@Body body: MpIdDate): Single<GetRequestsCountResponse>

    /**
     * Path from UrlHelper.buildPullApptUrl fits here, e.g. (2, true) gives "appointments/daily/2".
     */
    @POST
    fun getAppointments(@Url url: String, @Body body: MpIdDate): Single<GetAppointmentsResponse>

    @POST("mp/details")
    fun getMp(@Body body: Id): Single<GetMpResponse>

    /**
     * The total rating comes back wrapped in FloatPayload.
     */
    @POST("ratings/mp/total")
    fun getMpRating(@Body body: MpId): Single<FloatPayload>

    /**
     * Shares PATCH request-offers with patchRequestOfferReschedule.
     */
    @PATCH("request-offers")
    fun updateRequestOfferStatus(@Body body: UpdateRequestOfferStatus): Single<StringPayload>

    @POST("appointments/get")
    fun getRequestOffer(@Body body: OfferId): Single<GetRequestOfferResponse>

    @POST("cancellation-fee")
    fun postCancellationFee(@Body body: MpCancellationFee): Single<StringPayload>

    @POST("cancellation-fee/get")
    fun getCancellationFee(@Body body: UserId): Single<GetCancellationFeeResponse>

    @POST("ratings/mp")
    fun postPatientRating(@Body body: PostPatientRating): Single<StringPayload>

    /**
     * history/mp/{page} is also used by getHistoryV2, which sends TransactionHistoryReq instead of
     * MpId.
     */
    @POST("history/mp/{page}")
    fun getHistory(@Path("page") page: Int, @Body body: MpId): Single<GetRequestsResponse>

    @GET("assessments")
    fun getAssessments(): Single<GetAssessmentsResponse>

    /**
     * postSoap and postChatSoap both POST soap with different bodies and return the reply
     * unparsed.
     */
    @POST("soap")
    fun postSoap(@Body body: Soap): Single<ResponseBody>

    @POST("soap")
    fun postChatSoap(@Body body: ChatSoapBody): Single<ResponseBody>

    @POST("soap/get")
    fun getSoapSingle(@Body body: RequestId): Single<GetSingleSoapResponse>

    /**
     * SOAP entries are read through GetRequestsResponse, the same type the request lists use.
     */
    @POST("soap/date/{page}")
    fun getSoap(@Path("page") page: Int, @Body body: SoapParams): Single<GetRequestsResponse>

    @POST("soap/by-profile/{page}")
    fun getSoapByProfile(@Path("page") page: Int, @Body body: ProfileId): Single<GetRequestsResponse>

    /**
     * Four methods POST to request-offers, each with its own body class: plain, with reschedule,
     * with vaccine, and with vaccine and reschedule.
     */
    @POST("request-offers")
    fun postRequestOffer(@Body body: PostRequestOffer): Single<StringPayload>

    @POST("request-offers")
    fun postRequestOfferWithReschedule(@Body body: PostRequestOfferReschedule): Single<StringPayload>

    @POST("request-offers")
    fun postRequestOfferWithVaccine(@Body body: PostRequestOfferVaccine): Single<StringPayload>

    @PATCH("request-offers")
    fun patchRequestOfferReschedule(@Body body: UpdateOfferReschedule): Single<StringPayload>

    @POST("request-offers")
    fun postRequestOfferWithVaccineResched(@Body body: PostRequestOfferVaccineResched): Single<StringPayload>

    /**
     * vaccine_type is substituted into the path, e.g. "x" requests "vaccines/x".
     */
    @GET("vaccines/{vaccine_type}")
    fun getVaccines(@Path("vaccine_type") vaccineType: String): Single<NewVaccinesResponse>

    @PATCH("mp")
    fun patchOnlineTime(@Body body: OnlineTime): Single<StringPayload>

    @POST("notifications/mp/{page}")
    fun getNotifications(@Path("page") page: Int, @Body body: MpId): Single<GetNotificationsResponse>

    /**
     * Unlike triggerPushNotif, this parses the reply as GetTriggerNotifResponse.
     */
    @POST("notifications/patient")
    fun triggerPatientNotif(@Body body: TriggerPatientNotif): Single<GetTriggerNotifResponse>

    @POST("mp/notification")
    fun postChatNotifs(@Body body: Notification): Single<GetChatNotifResponse>

    @POST("requests")
    fun medcorCreateRequest(@Body body: MedcoorRequest): Single<MedcorCreateRequestResponse>

    /**
     * Sends a PackageName body with POST, while getAllLabPackage calls GET on the same
     * test-packages/all path with no body.
     */
    @POST("test-packages/all")
    fun getPackage(@Body body: PackageName): Single<GetPackageResponse>

    @PATCH("requests-v2")
    fun rescheduleRequest(@Body body: Reschedule): Single<StringPayload>

    @POST("test-packages/get")
    fun getLabPackage(@Body body: Id): Single<GetLabPackageResponse>

    @GET("test-packages/all")
    fun getAllLabPackage(): Single<GetAllLabPackageResponse>

    @POST("tier-get")
    fun getNurseTier(@Body body: TierId): Single<GetNurseTier>

    @PATCH("requests-v2")
    fun updateRequestReschedule(@Body body: UpdateRequestReschedule): Single<StringPayload>

    @PATCH("requests-v2")
    fun updateConfirmedConvoId(@Body body: ConversationId): Single<StringPayload>

    /**
     * The imaging list is parsed with GetAssessmentsResponse, the same type getAssessments uses.
     */
    @GET("imaging")
    fun getImagingRequest(): Single<GetAssessmentsResponse>

    @POST("img")
    fun getSignedImages(@Body body: SignedImages): Single<GetSignedImagesResponse>

    /**
     * Both V2 history calls send TransactionHistoryReq; this one uses history-consult/{page},
     * getHistoryV2 uses history/mp/{page}.
     */
    @POST("history-consult/{page}")
    fun getEconsultHistoryV2(@Path("page") page: Int, @Body body: TransactionHistoryReq): Single<GetRequestsResponse>

    @POST("history/mp/{page}")
    fun getHistoryV2(@Path("page") page: Int, @Body body: TransactionHistoryReq): Single<GetRequestsResponse>

    @POST("chat/requests/{page}")
    fun getEconsultRequests(@Path("page") page: Int, @Body body: MpId): Single<GetRequestsResponse>

    @GET("symptoms")
    fun getDoctorVisitSymptoms(): Single<DoctorVisitSymptomsResponse>

    @GET("medicines")
    fun getMedicines(): Single<GetMedicinesResponse>

    /**
     * getPackagesV2 and getIndividualTestsV2 both parse into GetPackagesPartners.
     */
    @GET("test-packages-v2")
    fun getPackagesV2(): Single<GetPackagesPartners>

    @GET("individual-tests-v2")
    fun getIndividualTestsV2(): Single<GetPackagesPartners>

    @GET("individual-tests")
    fun getIndividualTests(): Single<GetIndividualTestsResponse>

    /**
     * Through Retrofit's RxJava adapter this Observable emits the parsed response once and
     * completes, or emits an error; avatar_id is filled from the parameter named type.
     */
    @GET("patient-profile-avatars/{avatar_id}")
    fun getAvatarUrl(@Path("avatar_id") type: String): Observable<GetAvatarResponse>

    @POST("video/requests/{page}")
    fun getVideoRequests(@Path("page") page: Int, @Body body: MpId): Single<GetRequestsResponse>

    /**
     * POST mp again, now with a SignUpRequestBody and a StringPayload reply like getMpId.
     */
    @POST("mp")
    fun signUpMp(@Body body: SignUpRequestBody): Single<StringPayload>
}
