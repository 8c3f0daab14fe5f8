/*
 * Holds a lazily built instance with an OkHttpClient and the Retrofit RequestMethod service made
 * on it; init has to store the application context before the first getInstance. Each public call
 * picks an endpoint, adds fixed form values or the signed-in uid, and hands the Observable to
 * send, which unwraps the envelope, or to deliverEnvelope, which keeps it; both end in deliver.
 * addCommonParams runs for every request of the shared client, including the captcha and player
 * GETs built here by hand and any URL given to requestUrl, but it changes only requests under
 * /api/ on the base host and port. The proxy setting is read once, when the instance is built, and
 * the instance is never replaced.
 */
package com.calbera.pocketfitness.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.responsehandler.JsonResponseHandler;
import com.calbera.pocketfitness.model.ActivationResult;
import com.calbera.pocketfitness.model.AdConfigModel;
import com.calbera.pocketfitness.model.AllActionModel;
import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.model.CaptchaModel;
import com.calbera.pocketfitness.model.ConfigModel;
import com.calbera.pocketfitness.model.DetailsModel;
import com.calbera.pocketfitness.model.DiscoveryModel;
import com.calbera.pocketfitness.model.InstructionModel;
import com.calbera.pocketfitness.model.InviteeModel;
import com.calbera.pocketfitness.model.LessonMoreModel;
import com.calbera.pocketfitness.model.LogoffModel;
import com.calbera.pocketfitness.model.MarketingModel;
import com.calbera.pocketfitness.model.OnlineConfigModel;
import com.calbera.pocketfitness.model.OperCollectionModel;
import com.calbera.pocketfitness.model.OperHistoryModel;
import com.calbera.pocketfitness.model.PayModel;
import com.calbera.pocketfitness.model.PayStatus;
import com.calbera.pocketfitness.model.PaymentModel;
import com.calbera.pocketfitness.model.PlanItemModel;
import com.calbera.pocketfitness.model.PlanModel;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.model.ScheduleModel;
import com.calbera.pocketfitness.model.SubjectItemModel;
import com.calbera.pocketfitness.model.SubjectModel;
import com.calbera.pocketfitness.model.SwitchResultModel;
import com.calbera.pocketfitness.model.TagModel;
import com.calbera.pocketfitness.model.TipsListModel;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.model.UserOnlineDataModel;
import com.calbera.pocketfitness.model.WorkoutModel;
import com.calbera.pocketfitness.model.WxOrder;
import com.calbera.pocketfitness.model.playable.SimpleResultModel;
import com.calbera.pocketfitness.utils.ChannelUtils;
import com.calbera.pocketfitness.utils.DeviceIdUtils;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's client of its backend: RequestMethod over Retrofit with results on the main thread.
 * Typed calls hand the envelope's data to onSuccess and turn a non-success status into
 * onError(ApiException); calls typed HttpResult hand over the envelope itself. The base URL is the
 * resource api_base_url. Requests to it carry the stored token (header "token") and, when absent,
 * the device id and channel as the common query parameters deviceid and c.
 */
public class ApiClient {

    /** OAuth-style form values of the login calls; the app holds no client secret. */
    private static final String GRANT_TYPE = "password";
    private static final String GRANT_TYPE_WECHAT = "wechat";
    private static final String CLIENT_SECRET = "";

    /** The ac values of the favourite and history calls, and the history progress of a start and a finish. */
    private static final String AC_ADD = "add";
    private static final String AC_DEL = "del";
    private static final String AC_CLEAN = "clean";
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_DONE = 100;

    /** The per-user setting that holds the push switch; an empty value reads it. */
    private static final String CONFIG_TYPE = "notification";
    private static final String CONFIG_KEY_PUSH = "push";

    /**
     * Appended to the base URL's path; with a base path of / the result starts with /api/, so the
     * interceptor adds the common parameters to these hand-built GETs too.
     */
    private static final String PATH_PLAYER = "api/mobi/lesson/player";
    private static final String PATH_CAPTCHA = "api/mobi/captcha";

    /**
     * Set by init and read by getInstance, the interceptor and uid; getInstance throws until it is
     * set.
     */
    private static Context appContext;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ApiClient instance;

    private final HttpUrl baseUrl;
    private final OkHttpClient httpClient;
    private final RequestMethod service;
    /**
     * The same Gson serves Retrofit's converter and the captcha parsing.
     */
    private final Gson gson = new Gson();
    /**
     * Used only by getCaptcha, whose OkHttp callbacks run off the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    // Checked inside the lock, so a missing init fails every getInstance call
                    // instead of building a client without a context.
                    if (appContext == null) {
                        throw new IllegalStateException("ApiClient.init(context) must run first");
                    }
                    instance = new ApiClient(appContext);
                }
            }
        }
        return instance;
    }

    private ApiClient(Context context) {
        // HttpUrl.get throws IllegalArgumentException when the resource is not an http or https
        // URL, so getInstance fails in that case.
        baseUrl = HttpUrl.get(context.getString(R.string.api_base_url));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(this::addCommonParams);
        // The debug screen's proxy switch lets a debugging proxy see the traffic; otherwise
        // the system proxy is bypassed.
        if (!Boolean.TRUE.equals(PreferenceUtils.get(context, PreferenceUtils.keyEnableProxy, false))) {
            builder.proxy(Proxy.NO_PROXY);
        }
        // Built once; every Retrofit call and every hand-built GET share its connection pool and
        // its interceptor.
        httpClient = builder.build();
        // Retrofit resolves RequestMethod's relative paths against baseUrl; the RxJava adapter
        // lets its methods return Observables, and Gson turns the JSON replies into HttpResult
        // envelopes.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RequestMethod.class);
    }

    private Response addCommonParams(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // Requests to other hosts or ports, or outside /api/, pass through unchanged: they get
        // neither the token header nor the query parameters.
        if (!url.host().equals(baseUrl.host()) || url.port() != baseUrl.port()
                || !url.encodedPath().startsWith("/api/")) {
            return chain.proceed(request);
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Values already in the query are kept: e.g. a URL with c=x but no deviceid gets only
        // deviceid added.
        if (url.queryParameter("deviceid") == null) {
            urlBuilder.addQueryParameter("deviceid", DeviceIdUtils.getDeviceId(appContext));
        }
        if (url.queryParameter("c") == null) {
            urlBuilder.addQueryParameter("c", ChannelUtils.getChannel(appContext));
        }
        // The request is rebuilt with the new URL; its method, body and other headers carry over.
        Request.Builder requestBuilder = request.newBuilder().url(urlBuilder.build());
        // Read on each request, so a login or logout takes effect without rebuilding the client;
        // an empty token sends no header.
        String token = (String) PreferenceUtils.get(appContext, PreferenceUtils.userInfoToken, "");
        if (!TextUtils.isEmpty(token)) {
            // header() replaces any token header the request already had.
            requestBuilder.header("token", token);
        }
        return chain.proceed(requestBuilder.build());
    }

    /** A reply whose status is not success; code is the server's status, e.g. 901 or 902. */
    public static class ApiException extends RuntimeException {
        /**
         * The server's status, or -1 when the reply had no envelope at all.
         */
        private final int code;

        public ApiException(int code, String message) {
            // An empty message becomes e.g. "error 500" for status 500.
            super(TextUtils.isEmpty(message) ? "error " + code : message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static <T> T unwrap(HttpResult<T> result) {
        // A null envelope becomes status -1; otherwise a status that isRight rejects becomes
        // ApiException(status, msg), and a success returns data.
        if (result == null) {
            throw new ApiException(-1, "empty reply");
        }
        if (!result.isRight()) {
            throw new ApiException(result.status, result.msg);
        }
        return result.data;
    }

    private <T> void send(Observable<HttpResult<T>> observable, ResultCallback<T> callback) {
        // An ApiException thrown by unwrap inside map ends the stream with an error instead of a
        // value.
        deliver(observable.map(ApiClient::unwrap), callback);
    }

    private <T> void deliver(Observable<T> observable, ResultCallback<T> callback) {
        // The request runs on RxJava's io scheduler and the callback on the main thread; the
        // returned Subscription is not kept.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<T>(callback));
    }

    /**
     * The Observable arrives raw and is cast unchecked; nothing unwraps it, so a non-success
     * status reaches onSuccess and the caller has to check the envelope itself.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverEnvelope(Observable observable, ResultCallback<HttpResult> callback) {
        deliver((Observable<HttpResult>) observable, callback);
    }

    private static String uid(Context context) {
        // A null context falls back to the application context; the uid is the one
        // UserPrefs.getUid returns for it.
        return UserPrefs.getUid(context != null ? context : appContext);
    }

    // ---------------------------------------------------------------- account

    public void sendSmsVerifyCode(String mobile, ResultCallback<Object> callback) {
        // The account calls below unwrap the envelope: a failed login reaches the callback as an
        // ApiException with the server's status and message.
        send(service.smsVerifyCode(mobile), callback);
    }

    public void smsLogin(String mobile, String vcode, ResultCallback<UserInfoModel> callback) {
        send(service.smsLogin(mobile, vcode), callback);
    }

    public void smsBind(String uid, String mobile, String vcode, ResultCallback<UserInfoModel> callback) {
        send(service.smsBind(uid, mobile, vcode), callback);
    }

    public void wxLogin(String authJson, ResultCallback<UserInfoModel> callback) {
        // The login and registration calls send the grant type together with the app's package
        // name and CLIENT_SECRET as form values.
        send(service.wxLogin(authJson, GRANT_TYPE_WECHAT, appContext.getPackageName(), CLIENT_SECRET), callback);
    }

    public void wxBind(String uid, String authJson, ResultCallback<UserInfoModel> callback) {
        send(service.wxBind(uid, authJson), callback);
    }

    public void register(String email, String password, String username, ResultCallback<UserInfoModel> callback) {
        // Note the order: RequestMethod takes username before email and password.
        send(service.register(username, email, password, GRANT_TYPE, appContext.getPackageName(), CLIENT_SECRET), callback);
    }

    public void resetPasswd(String email, ResultCallback<UserInfoModel> callback) {
        send(service.resetPasswd(email, GRANT_TYPE, appContext.getPackageName(), CLIENT_SECRET), callback);
    }

    public void fetchUserInfo(String uid, ResultCallback<UserInfoModel> callback) {
        send(service.getUserInfo(uid), callback);
    }

    public void updateUserInfo(String uid, String name, String age, String gender, ResultCallback<Object> callback) {
        send(service.updateUserInfo(uid, name, age, gender), callback);
    }

    public void updateFace(String uid, MultipartBody.Part face, ResultCallback<Object> callback) {
        send(service.updateFace(uid, face), callback);
    }

    public void wxLogoff(String uid, ResultCallback<LogoffModel> callback) {
        send(service.wxLogoff(uid), callback);
    }

    public void activateUser(ResultCallback<Object> callback) {
        send(service.active(), callback);
    }

    public void uploadPrivateInfo(PrivateTutorial t, ResultCallback<UserInfoModel> callback) {
        // An empty uid in the tutorial falls back to the uid of the current user.
        String uid = TextUtils.isEmpty(t.uid) ? uid(null) : t.uid;
        send(service.uploadPrivateInfo(uid, t.gender, t.age, t.targetWeight, t.currWeight, t.frequency, t.fitType, t.goals), callback);
    }

    public void postPushDate(String uid, boolean on, String time, ResultCallback<SwitchResultModel> callback) {
        // The endpoint takes the time before the switch, the reverse of this method's parameters.
        send(service.postUserPushDate(uid, time, on), callback);
    }

    public void fetchPushConfig(Context context, ResultCallback<ConfigModel> callback) {
        // Same endpoint as setPushConfig; only the value differs.
        send(service.config(uid(context), CONFIG_TYPE, CONFIG_KEY_PUSH, ""), callback);
    }

    public void setPushConfig(Context context, String value, ResultCallback<ConfigModel> callback) {
        send(service.config(uid(context), CONFIG_TYPE, CONFIG_KEY_PUSH, value), callback);
    }

    // ---------------------------------------------------------------- VIP, pay, invites

    public void fetchPayment(ResultCallback<PaymentModel> callback) {
        send(service.getPayment(), callback);
    }

    public void fetchPayData(ResultCallback<PayModel> callback) {
        send(service.getPayData(), callback);
    }

    public void fetchWxOrder(String productId, ResultCallback<WxOrder> callback) {
        // Device id and channel go in as arguments as well, besides the query parameters the
        // interceptor adds to /api/ requests.
        send(service.getWxOrder(productId, DeviceIdUtils.getDeviceId(appContext), ChannelUtils.getChannel(appContext)), callback);
    }

    public void fetchWxPayStatus(String uid, String outTradeNo, ResultCallback<PayStatus> callback) {
        send(service.getWxPayStatus(uid, outTradeNo), callback);
    }

    public void activate(String uid, String code, ResultCallback<ActivationResult> callback) {
        send(service.activate(uid, code), callback);
    }

    public void changeUserVip(String uid, ResultCallback<SimpleResultModel> callback) {
        send(service.changeUserVip(uid), callback);
    }

    public void fetchInviteeList(Context context, ResultCallback<InviteeModel.InviteeModelContainer> callback) {
        send(service.getInviteeList(uid(context)), callback);
    }

    /** Records inviterUid as the one who invited the signed-in user. */
    public void uploadInvition(Context context, String inviterUid, ResultCallback<HttpResult> callback) {
        // Kept as an envelope: a non-success status is not turned into an error.
        deliverEnvelope(service.uploadInvition(uid(context), inviterUid), callback);
    }

    // ---------------------------------------------------------------- content

    public void fetchWorkout(ResultCallback<WorkoutModel> callback) {
        send(service.getWorkoutModel(), callback);
    }

    public void fetchDiscovery(Context context, ResultCallback<DiscoveryModel> callback) {
        send(service.getDiscovery(uid(context)), callback);
    }

    public void getLessonDetails(String lessonId, ResultCallback<DetailsModel> callback) {
        send(service.getDetailModel(lessonId), callback);
    }

    public void fetchAllLessons(ResultCallback<AllLessonModel> callback) {
        send(service.getAllLesson(), callback);
    }

    public void fetchAllActions(ResultCallback<AllActionModel> callback) {
        send(service.getAllActionLibrary(), callback);
    }

    public void fetchInstruction(ResultCallback<InstructionModel> callback) {
        send(service.getInstructionModel(), callback);
    }

    public void fetchTipsList(ResultCallback<TipsListModel> callback) {
        send(service.getTipsList(), callback);
    }

    public void fetchLessonGroup(String classId, ResultCallback<LessonMoreModel> callback) {
        send(service.getLessonGroup(classId), callback);
    }

    public void fetchTagById(Context context, String tagId, ResultCallback<TagModel> callback) {
        send(service.getTagById(uid(context), tagId), callback);
    }

    public void fetchSubjectList(Context context, ResultCallback<List<SubjectModel>> callback) {
        send(service.getSubjectList(uid(context)), callback);
    }

    public void fetchSubjectItem(Context context, String subjectId, ResultCallback<SubjectItemModel> callback) {
        send(service.getSubjectItem(uid(context), subjectId), callback);
    }

    public void fetchPlanList(Context context, ResultCallback<List<PlanModel>> callback) {
        send(service.getPlanList(uid(context)), callback);
    }

    public void fetchPlanItem(Context context, String planId, ResultCallback<PlanItemModel> callback) {
        send(service.getPlanItem(uid(context), planId), callback);
    }

    /** The player script is read as JSON by the handler, outside Retrofit. */
    public Call fetchPlayerModel(String lessonId, JsonResponseHandler handler) {
        // Built by hand and sent through requestUrl, so the handler reads the raw response on
        // OkHttp's thread, not on the main thread.
        HttpUrl url = baseUrl.newBuilder().addEncodedPathSegments(PATH_PLAYER)
                .addQueryParameter("lesson_id", lessonId).build();
        return requestUrl(url.toString(), handler);
    }

    // ---------------------------------------------------------------- schedules

    public void fetchMonthSchedule(PrivateTutorial t, ResultCallback<ScheduleModel> callback) {
        // No uid argument goes with it; the request carries only the tutorial answers, plus what
        // the interceptor adds.
        send(service.getMonthSchedule(t.gender, t.age, t.targetWeight, t.currWeight, t.fitType, t.frequency, t.goals), callback);
    }

    public void fetchScheduleList(Context context, String planId, ResultCallback<List<ScheduleModel>> callback) {
        send(service.getScheduleList(uid(context), planId), callback);
    }

    public void getSchedule(Context context, String planId, ResultCallback<List<ScheduleModel>> callback) {
        // Same call as fetchScheduleList.
        fetchScheduleList(context, planId, callback);
    }

    /** All of the user's plans (an empty pid). */
    public void fetchScheduleListDefault(Context context, ResultCallback<List<ScheduleModel>> callback) {
        fetchScheduleList(context, "", callback);
    }

    public void hotPlan(Context context, String planId, ResultCallback<HttpResult> callback) {
        // hotPlan, deleteSchedule and the delete and clean calls below return the envelope, so
        // their callers read the status themselves.
        deliverEnvelope(service.hotplan(uid(context), planId), callback);
    }

    public void deleteSchedule(Context context, String planId, ResultCallback<HttpResult> callback) {
        deliverEnvelope(service.deleteSchedule(uid(context), planId), callback);
    }

    // ---------------------------------------------------------------- favourites, history, totals

    public void fetchOnlineUserData(String uid, ResultCallback<UserOnlineDataModel> callback) {
        send(service.getOnlineUserData(uid), callback);
    }

    public void addCollection(String uid, String lessonId, ResultCallback<OperCollectionModel> callback) {
        // Only the add variant unwraps; delete and clean keep the envelope.
        send(service.optionCollection(AC_ADD, uid, lessonId), callback);
    }

    public void deleteCollection(String uid, String lessonId, ResultCallback<HttpResult> callback) {
        deliverEnvelope(service.optionCollection(AC_DEL, uid, lessonId), callback);
    }

    public void cleanCollection(String uid, ResultCallback<HttpResult> callback) {
        // The clean calls send only the user, with no lesson.
        deliverEnvelope(service.cleanCollection(AC_CLEAN, uid), callback);
    }

    public void addHistory(String uid, String lessonId, ResultCallback<OperHistoryModel> callback) {
        // Differs from addHistoryRanked only in the progress, 0 here against 100 there.
        send(service.optionHistory(AC_ADD, uid, lessonId, PROGRESS_START), callback);
    }

    /** A finished lesson: the reply carries its duration and calorie for the totals. */
    public void addHistoryRanked(String uid, String lessonId, ResultCallback<OperHistoryModel> callback) {
        send(service.optionHistory(AC_ADD, uid, lessonId, PROGRESS_DONE), callback);
    }

    public void cleanHistory(String uid, ResultCallback<HttpResult> callback) {
        deliverEnvelope(service.cleanHistory(AC_CLEAN, uid), callback);
    }

    // ---------------------------------------------------------------- configuration

    public void fetchOnlineConfig(ResultCallback<OnlineConfigModel> callback) {
        // Both configuration fetches unwrap, so a non-success status reaches the callback as
        // ApiException.
        send(service.getOnlineConfig(), callback);
    }

    public void fetchAdConfig(ResultCallback<AdConfigModel> callback) {
        send(service.adConfig(), callback);
    }

    public void fetchMarketing(Context context, ResultCallback<MarketingModel> callback) {
        send(service.getMarketing(uid(context), 0), callback);
    }

    public void getCaptcha(String token, final ResponseCallback<CaptchaModel> callback) {
        HttpUrl url = baseUrl.newBuilder().addEncodedPathSegments(PATH_CAPTCHA)
                .addQueryParameter("token", token).build();
        // Sent outside Retrofit, so the body is parsed on OkHttp's thread and each outcome is
        // posted to the main thread.
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IO failures, a cancelled call among them, are posted to the main thread like
                // every other outcome.
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply becomes an IOException and goes to onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("unexpected response code " + response.code());
                    }
                    // The TypeToken keeps the generic type, so Gson parses data as CaptchaModel
                    // instead of a map.
                    HttpResult<CaptchaModel> result = gson.fromJson(response.body().string(),
                            new TypeToken<HttpResult<CaptchaModel>>() { }.getType());
                    // A non-success status throws ApiException here, and the catch below hands it
                    // to onFailure.
                    CaptchaModel data = unwrap(result);
                    mainHandler.post(() -> callback.onSuccess(data));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFailure(e));
                } finally {
                    // Closed in finally, so the connection is released on every path.
                    response.close();
                }
            }
        });
    }

    // ---------------------------------------------------------------- plain GET

    /** Starts a GET of url; the handler gets the response. The call is returned for cancelling. */
    public Call requestUrl(String url, Callback handler) {
        // Any URL can be passed, and the interceptor decides whether it gets the token and the
        // common parameters; a string that is not an http or https URL makes Request.Builder
        // throw.
        Call call = httpClient.newCall(new Request.Builder().url(url).build());
        // enqueue runs the call on OkHttp's dispatcher, so the handler is not called on the main
        // thread.
        call.enqueue(handler);
        // Cancelling the returned call stops it, and the handler then hears of it through
        // onFailure.
        return call;
    }
}
