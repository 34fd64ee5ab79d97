package com.geetest.onelogin;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetOpConfigNode: gets the op config, using preset values or a network request, and may schedule
 * periodic refreshes of it.
 */
public class a2 extends o {

    /**
     * Set to true by the scheduled refresh task and cleared by a(f3, n4). While true, the state is
     * not set to RUNNING, and a 200 response calls h2.J().A() instead of posting the success
     * message.
     */
    private boolean b = false;
    /**
     * True while a refresh-triggered request is in flight. The scheduled task skips its tick while
     * this is set, and any response clears it.
     */
    private boolean c = false;
    /**
     * The refresh interval, in seconds, that is currently scheduled.
     */
    private int d = 0;
    private final int e = 3;
    /**
     * Count of consecutive non-200 responses. It is reset on 200 and compared with e.
     */
    private int f = 0;

    public a2() {
        super();
    }

    private void c(final n4 context) {
        if (!b) {
            a = f3.RUNNING;
        }

        s2.d("GetOpConfigNode enter");
        d(context);
        g5.a().b("PRE_GET_TOKEN:G");

        // When the config is preset, no request is made and success is posted at once. An empty
        // appId ends the step as FAILURE, and nothing is posted.
        final v4 requestConfig = context.c();

        // 已经配置了运营商 opconfig 参数
        if (requestConfig.b().e()) {
            s2.d("已配置运营商参数");

            a = f3.SUCCESS;
            a(context);
        } else {
            if (TextUtils.isEmpty(m3.e().d())) {
                a = f3.FAILURE;
                s2.d("appId is empty,not request op info");
                return;
            }
            final String pid = k4.a();
            final String timestamp = k4.a(pid);

            requestConfig.d(pid);
            requestConfig.a(pid);
            requestConfig.e(timestamp);

            // The network-reset path runs only while the value read via f4 is still "teser". It
            // writes "reset" before doing anything else.
            a();

            final z1 request = z1.a(context.a(), requestConfig);
            c2.a().a(request, new m2() {

                @Override
                public void a(int responseCode, String responseResult, Object response) {
                    b0 configResponse = (b0) response;
                    a(responseCode, responseResult, configResponse);
                }

                public void a(int responseCode, String responseResult, b0 response) {
                    a2.this.c = false;
                    // The request was closed, so the response is dropped without changing the
                    // state or the failure count. Note that c has already been cleared above.
                    if (requestConfig.o()) {
                        s2.d("请求被关闭");
                        return;
                    }
                    if (responseCode == 200) {
                        a2.this.f = 0;
                        g5.a().a("PRE_GET_TOKEN:G");
                        g5.a().b("PRE_GET_TOKEN:O");
                        a2.this.a = f3.SUCCESS;
                        // Rescheduling happens only when the interval from the config differs from
                        // the one in use. For example, 1800 arriving while 3600 is active triggers
                        // a reschedule.
                        if (a2.this.d != requestConfig.b().b()) {
                            a2.this.a(context, requestConfig, requestConfig.b().b());
                        }

                        if (!a2.this.b) {
                            a2.this.a(context);
                        } else {
                            h2.J().A();
                        }
                        return;
                    } else {
                        // The first 3 failures only raise f. From then on, while f stays at 3,
                        // each failure reschedules at 3600 s, as long as requestConfig.d() is
                        // non-null.
                        if (a2.this.f >= a2.this.e && requestConfig.d() != null) {
                            s2.d("获取配置错误次数超限后，恢复默认刷新间隔3600s");
                            a2.this.a(context, requestConfig, 3600);
                        } else {
                            a2.this.f++;
                        }
                        switch (responseCode) {
                            default:
                                a2.this.a = f3.FAILURE;
                                // A non-JSON body leaves jsonObject null, and it is passed on as
                                // null.
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(responseResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                context.a(requestConfig,
                                        "-50100", jsonObject, true);
                                break;
                            case -4:
                                a2.this.a = f3.FAILURE;
                                context.b(requestConfig, "-50100", responseResult);
                                break;
                            case -2:
                                a2.this.a = f3.FAILURE;
                                context.d(requestConfig, "-50100",
                                        "Currently pre_get_token request error");
                                break;
                            case -1:
                                a2.this.a = f3.FAILURE;
                                s2.b("Current network is unavailable");
                                context.d(requestConfig, "-20200",
                                        "Current network is unavailable");
                                break;
                            case -3:
                                a2.this.a = f3.FAILURE;
                                // Adds a readable "msg" for status 11100 or 11102 before the error
                                // is reported.
                                responseResult = a2.this.a(responseResult);
                                context.d(requestConfig, "-50101", responseResult);
                                break;
                        }
                    }

                    s2.d("GetOpConfigNode leave");
                }
            });
        }
    }

    /**
     * Runs once for each request config, guarded by p(), which is set right after the check. When
     * g_2.c() is false, a warning is logged and the rest of the setup is skipped.
     */
    private void d(final n4 context) {
        if (context.c().p()) {
            return;
        }
        context.c().c(true);

        g_2.a(context.a());

        f5.b().a(new Runnable() {

            @Override
            public void run() {
                a5.b();
                w1.a(context.a());
                r1.a();
            }
        });
        g5.a().a(false);
        q0.a(1);

        s2.d("SDK 版本为: 2.9.8, Android 版本为: " + Build.VERSION.RELEASE);

        if (!g_2.c()) {
            s2.c("请尽量只在主进程初始化 OneLogin SDK");
            return;
        }

        d_2.b().b((Application) context.a());

        b3.a().b();
    }

    public void e(n4 context) {
        a(context);
    }


    private void b(String msg) {
        b5 request = b5.a(g_2.b(), msg);
        c2.a().a(request, null);
    }

    public void b(n4 context) {
        c(context);
    }

    /**
     * Acts on the previous node's state. Both EMPTY and FAILURE run the fetch, SUCCESS only posts
     * success, and RUNNING only logs. b is cleared so this run is not treated as a refresh.
     */
    public void a(f3 state, n4 context) {
        b = false;
        if (state == f3.EMPTY) {
            c(context);
        } else if (state == f3.FAILURE) {
            b(context);
        } else if (state == f3.SUCCESS) {
            e(context);
        } else if (state == f3.RUNNING) {
            d3 currentNodeType = d3.GET_OP_CONFIG;
            s2.a("当前节点: " + currentNodeType + ", 前置节点 RUNNING: " + currentNodeType);
        }
    }

    private void a(final n4 context, v4 requestConfig, int refreshInterval) {
        this.d = refreshInterval;
        c(requestConfig);
        // The initial delay and the period are both refreshInterval seconds. An interval of zero
        // or less schedules nothing.
        if (refreshInterval > 0) {
            requestConfig.a(f5.b().a(new Runnable() {

                @Override
                public void run() {
                    // The run is marked as a refresh before the in-flight check, so b stays true
                    // even when the tick is skipped.
                    b = true;
                    s2.d("GetOpConfigNode Thread" + Thread.currentThread().getName());
                    if (c) {
                        return;
                    }
                    c = true;
                    c(context);
                }
            }, (long) refreshInterval, (long) refreshInterval, TimeUnit.SECONDS));
        }
    }

    private void a() {
        String netTag = f4.a("reset", "teser");
        s2.d("prepareNetwork tag :" + netTag);
        if (TextUtils.equals(netTag, "teser")) {
            if (p5.a().a(g_2.b())) {
                s2.d("needResetNetwork");

                f4.b("reset", "reset");
                p5.a().b(g_2.b());
                b(m3.e().c());
                p5.a().c(g_2.b());
            }
        }
    }

    /**
     * Returns the body re-serialised when it has both "status" and "error_msg". Otherwise, or when
     * parsing fails, the input is returned unchanged.
     */
    private String a(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("status") && jsonObject.has("error_msg")) {
                int status = jsonObject.getInt("status");
                String errorMsg = jsonObject.getString("error_msg");
                Context context = g_2.b();
                String appId = m3.e().d();
                String pkgName = context.getPackageName();
                String sign = x3.b(context);
                if (status == 11100) {
                    s2.b(errorMsg + "(APP_ID 用错了), 当前产品ID APP_ID:" + appId + ", 包名 pkgName:" + pkgName + ", 包签名 Sign:" + sign);
                    jsonObject.put("msg",
                            "The pkgName " + pkgName + " and APP_ID " + appId + " is not matched, the APP_ID is wrong");
                } else if (status == 11102) {
                    s2.b(errorMsg + "(应用包名与管理后台配置的包名不一致), 当前产品ID APP_ID:" + appId + ", 包名 pkgName:" + pkgName + ", 包签名 Sign:" + sign);
                    jsonObject.put("msg",
                            "The pkgName " + pkgName + " and APP_ID " + appId + " is not matched, the pkgName is wrong");
                }
                return jsonObject.toString();
            }
        } catch (Exception e) {
            s2.b("checkAppId got exception:" + e.toString() + "\nresult:" + s);
        }
        return s;
    }

    /**
     * Posts GET_OP_CONFIG with arg1 SUCCESS to the handler from n4.
     */
    private void a(n4 context) {
        // 触发本节点成功回调
        Message msg = Message.obtain();
        msg.what = d3.GET_OP_CONFIG.value;
        msg.arg1 = f3.SUCCESS.value;
        context.b().sendMessage(msg);
    }
}
