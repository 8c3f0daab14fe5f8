/*
 * Registers 25 activity routes of the "app" group with the router: loadInto fills the caller's
 * atlas map, keyed by path, with one RouteMeta per activity class. Each RouteMeta records the
 * route type, the target class, the group name, the names and integer type codes of any
 * parameters, a priority and an extra value. The caller owns the map and decides when to call;
 * nothing here keeps state, so a second call simply overwrites the same 25 keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.calbera.pocketfitness.ui.activity.AboutActivity;
import com.calbera.pocketfitness.ui.activity.ActionLibraryActivity;
import com.calbera.pocketfitness.ui.activity.ActivitionCodeActivity;
import com.calbera.pocketfitness.ui.activity.AllLessonActivity;
import com.calbera.pocketfitness.ui.activity.ForgotPasswordActivity;
import com.calbera.pocketfitness.ui.activity.InvitionActivity;
import com.calbera.pocketfitness.ui.activity.LessonDetailsActivity;
import com.calbera.pocketfitness.ui.activity.LessonMoreActivity;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.MonthScheduleActivity;
import com.calbera.pocketfitness.ui.activity.MyInfoActivity;
import com.calbera.pocketfitness.ui.activity.PaymentActivity;
import com.calbera.pocketfitness.ui.activity.PlanItemActivity;
import com.calbera.pocketfitness.ui.activity.PlanListActivity;
import com.calbera.pocketfitness.ui.activity.PreSignInActivity;
import com.calbera.pocketfitness.ui.activity.QAActivity;
import com.calbera.pocketfitness.ui.activity.ScheduleActivity;
import com.calbera.pocketfitness.ui.activity.SignUpActivity;
import com.calbera.pocketfitness.ui.activity.SubjectItemActivity;
import com.calbera.pocketfitness.ui.activity.SubjectListActivity;
import com.calbera.pocketfitness.ui.activity.TagActivity;
import com.calbera.pocketfitness.ui.activity.TermsActivity;
import com.calbera.pocketfitness.ui.activity.TipsActivity;
import com.calbera.pocketfitness.ui.activity.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; each call of loadInto builds fresh RouteMeta objects and fresh parameter maps.
 */
public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each route is stored under the same string it passes as the path argument, so the entry
    // found under a path reports that same path. Every entry uses group "app" and priority -1, and
    // unless noted its extra is Integer.MIN_VALUE. A null parameter map means the route declares
    // no named parameters.
    atlas.put("/app/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/app/about", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/activition", RouteMeta.build(RouteType.ACTIVITY, ActivitionCodeActivity.class, "/app/activition", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/alllesson", RouteMeta.build(RouteType.ACTIVITY, AllLessonActivity.class, "/app/alllesson", "app", null, -1, Integer.MIN_VALUE));
    // The double-brace map is an anonymous HashMap subclass that holds a reference to this
    // instance. Its keys are parameter names and its values are type codes: here lesson_can_do_it
    // carries code 0 while the other four names carry 8.
    atlas.put("/app/details", RouteMeta.build(RouteType.ACTIVITY, LessonDetailsActivity.class, "/app/details", "app", new HashMap<String, Integer>() {{put("lesson_can_do_it", 0); put("trysee", 8); put("locked", 8); put("lesson_from", 8); put("lesson_id", 8); }}, -1, Integer.MIN_VALUE));
    // This is one of four routes with an extra other than Integer.MIN_VALUE: invition, pay and qa
    // use 1, and library uses 2. Code that reads RouteMeta's extra can pick these out from the
    // routes left at the default.
    atlas.put("/app/invition", RouteMeta.build(RouteType.ACTIVITY, InvitionActivity.class, "/app/invition", "app", null, -1, 1));
    atlas.put("/app/lessonmore", RouteMeta.build(RouteType.ACTIVITY, LessonMoreActivity.class, "/app/lessonmore", "app", new HashMap<String, Integer>() {{put("lesson_more_id", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/library", RouteMeta.build(RouteType.ACTIVITY, ActionLibraryActivity.class, "/app/library", "app", null, -1, 2));
    // login and pay declare the same two parameter names, params_from_page and next_page_uri, both
    // with code 8, so one set of those keys fits either route.
    atlas.put("/app/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/login", "app", new HashMap<String, Integer>() {{put("params_from_page", 8); put("next_page_uri", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main", "app", new HashMap<String, Integer>() {{put("fragment_index", 8); put("push_router", 8); }}, -1, Integer.MIN_VALUE));
    // pid is shared with planitem and schedule, but SELECTED_CUSTOMIZE_PARAMS carries code 10, the
    // only use of that code in this table.
    atlas.put("/app/monthschedule", RouteMeta.build(RouteType.ACTIVITY, MonthScheduleActivity.class, "/app/monthschedule", "app", new HashMap<String, Integer>() {{put("pid", 8); put("SELECTED_CUSTOMIZE_PARAMS", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/my_info", RouteMeta.build(RouteType.ACTIVITY, MyInfoActivity.class, "/app/my_info", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/pay", RouteMeta.build(RouteType.ACTIVITY, PaymentActivity.class, "/app/pay", "app", new HashMap<String, Integer>() {{put("params_from_page", 8); put("next_page_uri", 8); }}, -1, 1));
    atlas.put("/app/plan", RouteMeta.build(RouteType.ACTIVITY, PlanListActivity.class, "/app/plan", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/planitem", RouteMeta.build(RouteType.ACTIVITY, PlanItemActivity.class, "/app/planitem", "app", new HashMap<String, Integer>() {{put("pid", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/presignin", RouteMeta.build(RouteType.ACTIVITY, PreSignInActivity.class, "/app/presignin", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/qa", RouteMeta.build(RouteType.ACTIVITY, QAActivity.class, "/app/qa", "app", new HashMap<String, Integer>() {{put("params_from_page", 8); }}, -1, 1));
    atlas.put("/app/resetpwd", RouteMeta.build(RouteType.ACTIVITY, ForgotPasswordActivity.class, "/app/resetpwd", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/schedule", RouteMeta.build(RouteType.ACTIVITY, ScheduleActivity.class, "/app/schedule", "app", new HashMap<String, Integer>() {{put("pid", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/signup", RouteMeta.build(RouteType.ACTIVITY, SignUpActivity.class, "/app/signup", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/subject", RouteMeta.build(RouteType.ACTIVITY, SubjectListActivity.class, "/app/subject", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/subjectitem", RouteMeta.build(RouteType.ACTIVITY, SubjectItemActivity.class, "/app/subjectitem", "app", new HashMap<String, Integer>() {{put("sid", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/tag", RouteMeta.build(RouteType.ACTIVITY, TagActivity.class, "/app/tag", "app", new HashMap<String, Integer>() {{put("name", 8); put("tid", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/app/terms", RouteMeta.build(RouteType.ACTIVITY, TermsActivity.class, "/app/terms", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/tips", RouteMeta.build(RouteType.ACTIVITY, TipsActivity.class, "/app/tips", "app", null, -1, Integer.MIN_VALUE));
    // This is the last entry. A new route needs its own distinct path key, because a repeated key
    // would replace the earlier RouteMeta in the atlas.
    atlas.put("/app/webview", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/app/webview", "app", new HashMap<String, Integer>() {{put("h5_title", 8); put("h5_uri", 8); }}, -1, Integer.MIN_VALUE));
  }
}
