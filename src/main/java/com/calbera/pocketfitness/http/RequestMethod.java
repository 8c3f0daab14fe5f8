/*
 * Declares the app's HTTP API as a Retrofit interface, and Retrofit generates the implementation
 * from these annotations. Every method returns an RxJava 1 Observable of HttpResult, whose type
 * argument is the payload model to parse; Object or a raw HttpResult appears where no payload
 * model is given. @Query values go into the URL, @FormUrlEncoded POSTs send @Field values as a
 * form body, and the single @Multipart method sends a file part. As with Retrofit's Rx adapter
 * generally, nothing is sent until the Observable is subscribed, and each subscription sends the
 * request again.
 */
package com.calbera.pocketfitness.http;

import rx.Observable;

import com.calbera.pocketfitness.model.ActivationResult;
import com.calbera.pocketfitness.model.AdConfigModel;
import com.calbera.pocketfitness.model.AllActionModel;
import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.model.ConfigModel;
import com.calbera.pocketfitness.model.DetailsModel;
import com.calbera.pocketfitness.model.DiscoveryModel;
import com.calbera.pocketfitness.model.GuideModel;
import com.calbera.pocketfitness.model.InstructionModel;
import com.calbera.pocketfitness.model.InviteeModel;
import com.calbera.pocketfitness.model.LessonMoreModel;
import com.calbera.pocketfitness.model.LogoffModel;
import com.calbera.pocketfitness.model.MarketingModel;
import com.calbera.pocketfitness.model.OnlineConfigModel;
import com.calbera.pocketfitness.model.OperCollectionModel;
import com.calbera.pocketfitness.model.OperHistoryModel;
import com.calbera.pocketfitness.model.PayModel;
import com.calbera.pocketfitness.model.PayResult;
import com.calbera.pocketfitness.model.PayStatus;
import com.calbera.pocketfitness.model.PaymentModel;
import com.calbera.pocketfitness.model.PlanItemModel;
import com.calbera.pocketfitness.model.PlanModel;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.model.SubjectItemModel;
import com.calbera.pocketfitness.model.SubjectModel;
import com.calbera.pocketfitness.model.SwitchResultModel;
import com.calbera.pocketfitness.model.TableScreenModel;
import com.calbera.pocketfitness.model.TagModel;
import com.calbera.pocketfitness.model.TipsListModel;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.model.UserOnlineDataModel;
import com.calbera.pocketfitness.model.WeightUnitModel;
import com.calbera.pocketfitness.model.WorkoutModel;
import com.calbera.pocketfitness.model.WxOrder;
import com.calbera.pocketfitness.model.playable.SimpleResultModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RequestMethod {


    /**
     * Sends mobile and vcode together and parses a UserInfoModel. smsVerifyCode uses this same
     * path with mobile alone and an untyped payload, so the two calls differ on the wire only by
     * vcode.
     */
    @GET("/api/mobi/v2/user/smslogin")
    Observable<HttpResult<UserInfoModel>> smsLogin(@Query("mobile") String mobile, @Query("vcode") String vcode);

    @GET("/api/mobi/v2/user/smslogin")
    Observable<HttpResult<Object>> smsVerifyCode(@Query("mobile") String mobile);

    /**
     * Sends uid together with mobile and the same vcode parameter that smsLogin uses.
     */
    @GET("/api/mobi/v2/user/smsbind")
    Observable<HttpResult<UserInfoModel>> smsBind(@Query("uid") String uid, @Query("mobile") String mobile, @Query("vcode") String vcode);



    /**
     * This is the non-v2 path taking uid and code; active() is a separate, parameterless call
     * under /api/mobi/v2/user/active.
     */
    @GET("/api/mobi/user/active")
    Observable<HttpResult<ActivationResult>> activate(@Query("uid") String uid, @Query("code") String code);

    @GET("/api/mobi/userinfo")
    Observable<HttpResult<UserInfoModel>> getUserInfo(@Query("uid") String uid);

    /**
     * Sends every value as a GET query parameter and parses the reply as UserInfoModel. Its path
     * /user/info differs from getUserInfo's /userinfo by a single slash, so the two are easy to
     * mix up.
     */
    @GET("/api/mobi/user/info")
    Observable<HttpResult<UserInfoModel>> uploadPrivateInfo(@Query("uid") String uid, @Query("gender") int gender, @Query("age") int age, @Query("tw") int tw, @Query("cw") int cw, @Query("fre") int fre, @Query("ft") int ft, @Query("g") int g);

    @GET("/api/mobi/discovery")
    Observable<HttpResult<DiscoveryModel>> getDiscovery(@Query("uid") String uid);

    /**
     * getPayData and getPayment call product and product2 and parse into different models,
     * PayModel and PaymentModel.
     */
    @GET("/api/mobi/product")
    Observable<HttpResult<PayModel>> getPayData();

    @GET("/api/mobi/product2")
    Observable<HttpResult<PaymentModel>> getPayment();

    @GET("/api/mobi/unit")
    Observable<HttpResult<WeightUnitModel>> checkWeightUnit();

    @GET("/api/mobi/lesson/detail")
    Observable<HttpResult<DetailsModel>>getDetailModel(@Query("lesson_id") String id);

    /**
     * The Java parameter userId is sent as uid and id as tid, so the names differ from the query
     * keys.
     */
    @GET("/api/mobi/tag")
    Observable<HttpResult<TagModel>> getTagById(@Query("uid") String userId, @Query("tid") String id);

    /**
     * Shares /api/mobi/dialog with getMarketing. The two differ in what they send (event here, uid
     * and debug there) and in the model the reply is parsed into.
     */
    @GET("/api/mobi/dialog")
    Observable<HttpResult<TableScreenModel>> getTableScreen(@Query("event") String event);

    @GET("/api/mobi/wxorder")
    Observable<HttpResult<WxOrder>> getWxOrder(@Query("pid") String pid, @Query("deviceid")String deviceId, @Query("c")String c);

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root, unlike most endpoints here. payTime and payState are form-encoded as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("api/mobi/v2/pay")
    Observable<HttpResult<PayResult>> googlePayResult(@Field("uid") String uid, @Field("orderId") String orderId, @Field("sku") String sku, @Field("payTime") long payTime, @Field("payState") int payState, @Field("devPayLoad") String devPayLoad, @Field("token") String token);

    /**
     * The query key is lowercase orderid here, while googlePayResult sends orderId.
     */
    @GET("/api/mobi/paystatus")
    Observable<HttpResult<PayStatus>> getWxPayStatus(@Query("uid") String uid, @Query("orderid") String orderId);

    @GET("/api/mobi/dialog")
    Observable<HttpResult<MarketingModel>> getMarketing(@Query("uid") String uid, @Query("debug") int debug);

    @GET("/api/mobi/teach")
    Observable<HttpResult<InstructionModel>> getInstructionModel();

    /**
     * This is a relative path with a trailing slash, so the final URL depends on the base URL's
     * path and ends in group/.
     */
    @GET("api/mobi/teach/action/group/")
    Observable<HttpResult<AllActionModel>> getAllActionLibrary();

    @GET("/api/mobi/taglesson")
    Observable<HttpResult<AllLessonModel>> getAllLesson();

    @GET("/api/mobi/subjectlist")
    Observable<HttpResult<List<SubjectModel>>> getSubjectList(@Query("uid") String uid);

    @GET("/api/mobi/subject")
    Observable<HttpResult<SubjectItemModel>> getSubjectItem(@Query("uid") String uid, @Query("sid") String id);

    @GET("/api/mobi/planlist")
    Observable<HttpResult<List<PlanModel>>> getPlanList(@Query("uid") String uid);

    @GET("/api/mobi/plan")
    Observable<HttpResult<PlanItemModel>> getPlanItem(@Query("uid") String uid, @Query("pid") String pid);

    /**
     * The Java parameter id is sent as pid, and the payload is a list of ScheduleModel.
     */
    @GET("/api/mobi/lesson/customize2")
    Observable<HttpResult<List<ScheduleModel>>> getScheduleList(@Query("uid") String uid, @Query("pid") String id);

    /**
     * Uses a raw HttpResult with no type argument, so callers get no typed payload.
     */
    @GET("/api/mobi/lesson/hotplan")
    Observable<HttpResult>hotplan(@Query("uid")String uid, @Query("pid")String pid);

    /**
     * The response type nests HttpResult inside HttpResult, and the inner one is raw.
     */
    @GET("/api/mobi/user/clcustom")
    Observable<HttpResult<HttpResult>> deleteSchedule(@Query("uid") String uid, @Query("pid") String pid);

    /**
     * Positional order is gender, age, tw, cw, ft, fre, g; a call copied from uploadPrivateInfo,
     * which has fre before ft, would swap those two values.
     */
    @GET("/api/mobi/v2/user/preinfo")
    Observable<HttpResult<ScheduleModel>> getMonthSchedule(@Query("gender")int gender, @Query("age")int age,  @Query("tw")int tw, @Query("cw")int cw, @Query("ft")int ft,@Query("fre")int fre, @Query("g") int g);

    /**
     * Relative path, like googlePayResult. It sends grant_type, client_id and client_secret form
     * fields, the same trio that wxLogin, register, resetPasswd and login send.
     */
    @FormUrlEncoded
    @POST("api/mobi/v2/user/fblogin")
    Observable<HttpResult<UserInfoModel>> fbLogin(@Field("fb_access_token") String accessToken, @Field("grant_type") String grant_type, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    @GET("/api/mobi/user/online")
    Observable<HttpResult<UserOnlineDataModel>> getOnlineUserData(@Query("uid") String uid);

    /**
     * Posts the FCM token for uid as a form body.
     */
    @FormUrlEncoded
    @POST("/api/mobi/user/fcmtoken")
    Observable<HttpResult<SwitchResultModel>> postGooglePushUserToken(@Field("uid") String uid, @Field("fcmtoken") String fcmToken);

    /**
     * Relative path, like fbLogin, with info sent as one form field next to the client trio.
     */
    @FormUrlEncoded
    @POST("api/mobi/v2/user/wxlogin")
    Observable<HttpResult<UserInfoModel>> wxLogin(@Field("info") String info, @Field("grant_type") String grant_type, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    /**
     * Sends uid and info only, with no client trio, unlike wxLogin.
     */
    @FormUrlEncoded
    @POST("/api/mobi/v2/user/wxbind")
    Observable<HttpResult<UserInfoModel>> wxBind(@Field("uid") String uid, @Field("info") String info);

    /**
     * cleanCollection and optionCollection share this path. They differ only in lesson_id and in
     * the expected payload: untyped here, OperCollectionModel there.
     */
    @GET("/api/mobi/user/collect")
    Observable<HttpResult> cleanCollection(@Query("ac")String ac, @Query("uid")String uid);

    @GET("/api/mobi/user/collect")
    Observable<HttpResult<OperCollectionModel>> optionCollection(@Query("ac")String ac, @Query("uid")String uid, @Query("lesson_id")String lessonId);

    @GET("/api/mobi/teach/lesson/class/list")
    Observable<HttpResult<LessonMoreModel>> getLessonGroup(@Query("class_id")String classId);

    /**
     * Relative path without a leading slash, with the reply parsed into SimpleResultModel from the
     * playable package.
     */
    @GET("api/mobi/user/rate_active")
    Observable<HttpResult<SimpleResultModel>> changeUserVip(@Query("uid") String uid);

    @GET("/api/mobi/user/history")
    Observable<HttpResult> cleanHistory(@Query("ac")String ac, @Query("uid")String uid);

    /**
     * Like the collection pair, this shares its path with cleanHistory and adds lesson_id and an
     * int progress.
     */
    @GET("/api/mobi/user/history")
    Observable<HttpResult<OperHistoryModel>> optionHistory(@Query("ac")String ac, @Query("uid")String uid, @Query("lesson_id")String lessonId, @Query("progress")int progress);

    @GET("/api/mobi/lesson/guide")
    Observable<HttpResult<GuideModel>> getScheduleDailyNotify();

    @GET("/api/mobi/workout")
    Observable<HttpResult<WorkoutModel>> getWorkoutModel();

    @GET("/api/mobi/teach/knowledge")
    Observable<HttpResult<TipsListModel>> getTipsList();

    /**
     * Lives under /api/settings, while getOnlineConfig uses /api/setting; both sit outside
     * /api/mobi.
     */
    @GET("/api/settings/advertising")
    Observable<HttpResult<AdConfigModel>> adConfig();

    @GET("/api/setting/config/onlineconfig")
    Observable<HttpResult<OnlineConfigModel>> getOnlineConfig();

    @GET("/api/mobi/v2/user/active")
    Observable<HttpResult<Object>> active();

    @GET("/api/mobi/v2/invited")
    Observable<HttpResult> uploadInvition(@Query("uid")String uid, @Query("inuid") String inuid);

    @GET("/api/mobi/v2/user/wxlogoff")
    Observable<HttpResult<LogoffModel>> wxLogoff(@Query("uid")String uid);

    /**
     * The form keys are user_id, push_time and push_switch rather than uid, and isOn is sent as
     * the text true or false.
     */
    @FormUrlEncoded
    @POST("/api/user/update")
    Observable<HttpResult<SwitchResultModel>> postUserPushDate(@Field("user_id") String id, @Field("push_time") String time, @Field("push_switch") boolean isOn);

    /**
     * Sends type, key and value as plain query strings for uid, with the reply parsed as
     * ConfigModel.
     */
    @GET("/api/mobi/v2/user/config")
    Observable<HttpResult<ConfigModel>> config(@Query("uid") String uid, @Query("type") String type, @Query("key") String key, @Query("value") String value);

    /**
     * The payload is the nested InviteeModelContainer type, not InviteeModel itself.
     */
    @GET("/api/mobi/v2/inviters")
    Observable<HttpResult<InviteeModel.InviteeModelContainer>> getInviteeList(@Query("uid") String uid);

    /**
     * Every profile value is a String here, unlike uploadPrivateInfo's ints, and all are sent as
     * GET query parameters.
     */
    @GET("/api/mobi/v2/user/updatename")
    Observable<HttpResult<Object>> updateUserInfo(@Query("uid") String uid,@Query("name") String name,@Query("age") String age,@Query("gender") String gender);
    @FormUrlEncoded
    @POST("/api/mobi/v2/user/eregister")
    Observable<HttpResult<UserInfoModel>> register(@Field("name") String name,@Field("username") String username,@Field("password") String password,@Field("grant_type") String grant_type,@Field("client_id") String clientId,@Field("client_secret") String clientSecret);

    @Multipart
    @POST("/api/mobi/v2/user/updateface")
    Observable<HttpResult<Object>> updateFace(@Query("uid") String uid , @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("/api/mobi/v2/user/resetemail")
    Observable<HttpResult<UserInfoModel>> resetPasswd(@Field("username") String username,@Field("grant_type") String grant_type,@Field("client_id") String clientId,@Field("client_secret") String clientSecret);

    /**
     * All five values, including the password, go in the form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("/api/mobi/v2/user/login")
    Observable<HttpResult<UserInfoModel>> login(@Field("username") String username,@Field("password") String password,@Field("grant_type") String grant_type,@Field("client_id") String clientId,@Field("client_secret") String clientSecret);
}
