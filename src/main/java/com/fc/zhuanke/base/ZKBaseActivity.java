/*
 * Base activity that the app's screens share for server-driven dialogs, response error handling,
 * loading overlays, update prompts and task abandonment. handleResponse is the central failure
 * path: a result code of 10000 gets a retry dialog that re-executes the same request. Other
 * failures get either a dialog built from the server's dialog JSON, whose buttons route through
 * handleDialogButton, or a toast plus a log upload. After that, any update info in the response
 * feeds checkUpdate. checkUpdate sizes a text view and waits for a global layout pass so that
 * UpdateManager receives real line metrics. Lifecycle hooks set the status bar colour, enforce a
 * minimum Android version and cache the screen size in LoginState.
 */
package com.fc.zhuanke.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.base.ActivityStack;
import com.fc.tjlib.base.BaseActivity;
import com.fc.tjlib.base.XStatusBar;
import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.dialog.NetworkTimeoutDialog;
import com.fc.zhuanke.dialog.TwoButtonDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;
import com.fc.zhuanke.model.ServerDialogBean;
import com.fc.zhuanke.model.tagLoginInfor;
import com.fc.zhuanke.ui.aty.MainActivity;
import com.fc.zhuanke.ui.view.LoadingOverlay;
import com.fc.zhuanke.ui.view.Placeholder;
import com.fc.zhuanke.utils.AppHelper;
import com.fc.zhuanke.utils.UpdateManager;
import com.fc.zhuanke.webview.util.TaskJumpHelper;
import com.fc.zhuanke.webview.util.WebDownloadManager;

import d.a.a.log.Logger;
import app.message.MessageDispatcher;
import app.network.HttpClient2;
import app.network.callback.HttpCallback;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.toast.ToastHelper;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.util.SpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * base activity
 */
public abstract class ZKBaseActivity extends BaseActivity {

	/**
	 * Reassigned by every onCreate, so it points at the most recently created subclass instance;
	 * it is not cleared on destroy here.
	 */
	public static BaseActivity currentActivity;
	private TwoButtonDialog giveUpDialog;
	private TwoButtonDialog versionDialog;
	private LoadingOverlay loadingView;
	private Placeholder backPressHandler;
	/**
	 * Guards the layout listener so UpdateManager.checkUpdate runs once per checkUpdate call; it
	 * is reset to false at the start of each call.
	 */
	private boolean layoutDone;
	private TextView updateTextView;

	/**
	 * Shows a loading overlay tagged appTaskGiveUp and posts the abandonment with type 3. A
	 * success, or any failure other than code 10000, resets the jump result to 0 and closes the
	 * screen. Code 10000 instead offers a retry dialog holding the same request task.
	 */
	private void giveUpTask(final String taskId) {
		showLoadingDialog("appTaskGiveUp", 1);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", taskId);
		params.put("type", "3");
		HttpClient2.post(LoginState.apiBaseUrl + "appTaskGiveUp", params, new HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				dismissLoadingDialog("appTaskGiveUp");
				TaskJumpHelper.getInstance().setResult(0);
				closeActivity();
			}

			@Override
			public void onFailure(ApiResponse response, RequestTask task) {
				dismissLoadingDialog("appTaskGiveUp");
				if (response.getResultCode() == 10000) {
					AppHelper.showRetryDialog("appTaskGiveUp", 1, ZKBaseActivity.this, task);
				} else {
					TaskJumpHelper.getInstance().setResult(0);
					closeActivity();
				}
			}
		});
	}

	public void openMainActivity() {
		ActivityStack.backTo("MainActivity");
	}

	/**
	 * Stores the update info first, so UpdateManager has it even when this layout lacks the testRL
	 * container. The container width is set to 72% of the screen, for example 1080 px gives (int)
	 * 777.6 = 777 px.
	 */
	public void checkUpdate(tagLoginInfor.tagUpdate updateInfo, int updateSource) {
		UpdateManager.getInstance().setUpdateInfo(updateInfo, updateSource);
		RelativeLayout updateContainer = findViewById(R.id.testRL);
		if (updateContainer != null) {
			layoutDone = false;
			DisplayMetrics outMetrics = getResources().getDisplayMetrics();
			updateContainer.getLayoutParams().width = (int) (0.72f * outMetrics.widthPixels);
			updateTextView = findViewById(R.id.testTV);
			updateTextView.setText(updateInfo.updateContent);
			// Line count and line height are only valid after the text has been laid out at the
			// new width, hence the deferred listener rather than reading them here.
			updateTextView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
			updateContainer.requestLayout();
		}
	}

	private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// Removed before anything else so later layout passes don't call back again.
			updateTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			if (!layoutDone) {
				layoutDone = true;
				UpdateManager.getInstance().checkUpdate(ZKBaseActivity.this, updateTextView.getLineCount(), updateTextView.getLineHeight());
			}
		}
	}


	/**
	 * 处理弹窗按钮点击事件
	 */
	private void handleDialogButton(TwoButtonDialog dialog, ServerDialogBean.DialogBtn btn) {
		// Action codes: 1 closes the dialog; 2 closes it and finishes every activity; 3 closes it
		// and opens btn.url in a browser; 4 closes it and sends message 35; 5 opens the URL but
		// leaves the dialog up. Any other code does nothing. A null button just closes the dialog.
		if (btn != null) {
			switch (btn.action) {
				case 1:
					dialog.cancel();
					break;
				case 2:
					dialog.cancel();
					exitApp();
					break;
				case 3:
					dialog.cancel();
					AppHelper.openInBrowser(btn.url);
					break;
				case 4:
					dialog.cancel();
					MessageDispatcher.getInstance().sendEmpty(35);
					break;
				case 5:
					AppHelper.openInBrowser(btn.url);
					break;
			}
		} else if (dialog != null) {
			dialog.cancel();
		}
	}

	public void exitApp() {
		ActivityStack.finishAll();
	}

	/**
	 * Uploads the request URL, request, response and message under the given error code; both
	 * callbacks are empty, so the outcome is ignored.
	 */
	public void reportLog(int errorCode, ApiResponse response) {
		HashMap<String, String> params = new HashMap<>();
		params.put("reqUrl", response.getRequestUrl());
		params.put("request", response.getRequest());
		params.put("response", response.getResponse());
		params.put("toastMsg", response.getMessage());
		HttpClient2.request(LoginState.logBaseUrl + "log", errorCode, params, new HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
			}

			@Override
			public void onFailure(ApiResponse response, RequestTask task) {
			}
		});
	}


	public void handleResponse(ApiResponse response, final RequestTask task) {
		Logger.logError(response.getResultCode() + "_" + response.getMessage());

		// Code 10000 gets a non-dismissable dialog whose confirm re-executes the failed task; this
		// branch skips the server dialog, toast, log and update handling below.
		if (response.getResultCode() == 10000) {
			NetworkTimeoutDialog dialog = new NetworkTimeoutDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContent(response.getMessage());
			dialog.show();
			dialog.setListener(new DialogCallback() {
				@Override
				public void onConfirm() {
					HttpClient2.execute(task);
				}
			});
		} else {

			// handle popup
			if (response.getDialogData() != null) {
				// If the dialog JSON does not parse into a bean, a toast is shown instead and no
				// log is reported.
				final ServerDialogBean bean = JsonUtils.fromJson(response.getDialogData(), ServerDialogBean.class);
				if (bean != null) {
					final TwoButtonDialog dialog = new TwoButtonDialog(this);
					if (bean.title != null) {
						if (bean.title.type == 1) {
							dialog.setTitleHtml(bean.title.text);
						} else {
							dialog.setTitle(bean.title.text);
						}
						dialog.setTitleAlignment(bean.title.align);
					}
					if (bean.content != null) {
						if (bean.content.type == 1) {
							dialog.setMessageHtml(bean.content.text);
						} else {
							dialog.setMessage(bean.content.text);
						}
						dialog.setMessageAlignment(bean.content.align);
					}
					// One button uses mode 1 with its own colours. Two or more use mode 2, placed
					// by their align value, and a button whose align is neither left nor right is
					// not shown. With no buttons, mode 0 is used.
					if (bean.btns != null && bean.btns.size() > 0) {
						if (bean.btns.size() == 1) {
							dialog.setMode(1);
							ServerDialogBean.DialogBtn btn = bean.btns.get(0);
							dialog.setSingleText(btn.text);
							dialog.setSingleBgColor(AppHelper.parseColorSafe(btn.bgColor));
							dialog.setSingleTextColor(AppHelper.parseColorSafe(btn.textColor));
						} else {
							dialog.setMode(2);
							for (ServerDialogBean.DialogBtn candidate : bean.btns) {
								if ("left".equals(candidate.align)) {
									dialog.setLeftButtonText(candidate.text);
									dialog.setLeftBgColor(AppHelper.parseColorSafe(candidate.bgColor));
									dialog.setLeftTextColor(AppHelper.parseColorSafe(candidate.textColor));
								} else if ("right".equals(candidate.align)) {
									dialog.setRightButtonText(candidate.text);
									dialog.setRightBgColor(AppHelper.parseColorSafe(candidate.bgColor));
									dialog.setRightTextColor(AppHelper.parseColorSafe(candidate.textColor));
								}
							}
						}
					} else {
						dialog.setMode(0);
					}
					dialog.setCanceledOnTouchOutside(false);
					// A backAction of 0 makes the dialog non-cancelable. Otherwise the back key
					// reaches onCancel, which wraps backAction in a synthetic button so it runs
					// through the same action table.
					dialog.setCancelable(bean.backAction != 0);

					dialog.setListener(new DialogCallback() {

						@Override
						public void onCancel() {
							ServerDialogBean.DialogBtn backBtn = new ServerDialogBean.DialogBtn();
							backBtn.action = bean.backAction;
							handleDialogButton(dialog, backBtn);
						}

						@Override
						public void onConfirm() {
							// The single-button mode confirms with the first button in the list.
							handleDialogButton(dialog, bean.btns.get(0));
						}

						@Override
						public void onLeftClick() {
							// The button is looked up again at click time; if none is aligned
							// left, btn stays null and handleDialogButton only closes the dialog.
							ServerDialogBean.DialogBtn btn = null;
							for (ServerDialogBean.DialogBtn candidate : bean.btns) {
								if ("left".equals(candidate.align)) {
									btn = candidate;
									break;
								}
							}
							handleDialogButton(dialog, btn);
						}

						@Override
						public void onRightClick() {
							ServerDialogBean.DialogBtn btn = null;
							for (ServerDialogBean.DialogBtn candidate : bean.btns) {
								if ("right".equals(candidate.align)) {
									btn = candidate;
									break;
								}
							}

							handleDialogButton(dialog, btn);
						}
					});
					dialog.show();
				} else {
					ToastHelper.getInstance().showText("弹窗数据异常", 1);
				}
			} else {
				// Only responses without dialog data are toasted and logged, and the log is sent
				// even when the message is empty.
				if (!TextUtils.isEmpty(response.getMessage())) {
					ToastHelper.getInstance().showText(response.getMessage(), 1);
				}
				reportLog(response.getResultCode(), response);
			}

			// handle app update
			if (response.getJson() != null) {
				tagLoginInfor userInfor = JsonUtils.fromJson(response.getJson(), tagLoginInfor.class);
				if (userInfor != null && userInfor.updateInfo != null) {
					checkUpdate(userInfor.updateInfo, 1);
				}
			}
		}
	}

	/**
	 * Left button abandons the task via giveUpTask after closing the dialog; right button only
	 * closes it. The dialog can't be dismissed by back or an outside touch, so one of the two must
	 * be chosen.
	 */
	public void showGiveUpDialog(final String taskId) {
		//放弃确认弹窗
		giveUpDialog = new TwoButtonDialog(this);
		giveUpDialog.setMode(2);
		giveUpDialog.setCancelable(false);
		giveUpDialog.setCanceledOnTouchOutside(false);

		giveUpDialog.setTitle("任务份数有限，放弃后可能无法再次参与，请勿随意放弃！");
		giveUpDialog.setLeftButtonText("放弃");
		giveUpDialog.setRightButtonText("继续任务");
		giveUpDialog.enableBoldButtons();
		// 使用主题紫色
		giveUpDialog.setRightTextColor(getResources().getColor(R.color.purple_6447b5));

		giveUpDialog.setListener(new DialogCallback() {

			@Override
			public void onLeftClick() {
				//关闭当前弹窗
				giveUpDialog.cancel();
				//点击了放弃按钮
				giveUpTask(taskId);
			}

			@Override
			public void onRightClick() {
				//点击了继续按钮
				//直接关闭当前弹窗即可
				giveUpDialog.cancel();
			}
		});

		giveUpDialog.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadingView = new LoadingOverlay(this);
		super.onCreate(savedInstanceState);
		currentActivity = this;

		// MainActivity always gets a fixed light color. Other pages use LoginState.statusBarColor as
		// a color string, falling back to #464664.
		if (getClass().getSimpleName().equals("MainActivity")) {
			XStatusBar.setColor(this, Color.parseColor("#FAFAFA"), 0);
		} else {
			// An empty or null statusBarColor uses the title_bg resource; the #464664 fallback
			// applies only when a non-empty value is passed to parseColorWithFallback.
			if (TextUtils.isEmpty(LoginState.statusBarColor)) {
				XStatusBar.setColor(this, getResources().getColor(R.color.title_bg), 0);
			} else {
				XStatusBar.setColor(this, AppHelper.parseColorWithFallback(LoginState.statusBarColor, "#464664"), 0);
			}
		}
	}

	public boolean isMainActivityShowing() {
		BaseActivity activity = ActivityStack.getTopActivity();
		// Matches by simple class name, so any top activity whose class is called MainActivity
		// counts, whatever its package.
		if (activity != null && activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The preference defaults to true, so downloads are refreshed on every destroy unless
		// nonWifiDown was stored as false.
		if (SpHelper.getDefault().getBoolean("nonWifiDown", true)) {
			AppLoader.refreshDownloads();
		}
		if (loadingView != null) {
			loadingView.stopLoading();
		}
		// Cancels a visible give-up dialog so it is not left attached to the destroyed activity's
		// window.
		if (giveUpDialog != null && giveUpDialog.isShowing()) {
			giveUpDialog.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (backPressHandler != null) {
			throw null;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The tag pairs this call with dismissLoadingDialog, so a request can stop only its own
	 * indicator; hideLoadingDialog stops it regardless of tag.
	 */
	public void showLoadingDialog(String requestTag, int mode) {
		loadingView.startLoading(requestTag, mode);
	}

	public void hideLoadingDialog() {
		loadingView.stopLoading();
	}

	public void dismissLoadingDialog(String requestTag) {
		loadingView.stopLoadingFor(requestTag);
	}

	/**
	 * 上报接口错误数据
	 */
	public void reportErrorData(String api, String errorResult, int type) {
		Map<String, String> params = new HashMap<>();
		params.put("api", api);
		// Seconds since the epoch via integer division, for example 1700000000123 ms becomes
		// "1700000000". The callback is null, so the response is not handled.
		params.put("time", "" + System.currentTimeMillis() / 1000L);
		params.put("errorResult", errorResult);
		params.put("type", "" + type);
		HttpClient2.post(LoginState.apiBaseUrl + "logErrorData", params, null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WebDownloadManager.getInstance().refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int version = Build.VERSION.SDK_INT;
		if (version < Build.VERSION_CODES.P) {
			// Below Android P (API 28) a blocking dialog is shown; the isShowing check keeps
			// repeated resumes from stacking new dialogs. Its only button closes this activity.
			if (versionDialog == null || !versionDialog.isShowing()) {
				versionDialog = new TwoButtonDialog(this);
				versionDialog.setMode(1);
				versionDialog.setListener(new DialogCallback() {

					@Override
					public void onConfirm() {
						versionDialog.cancel();
						closeActivity();
					}
				});
				versionDialog.setTitle("温馨提示");
				versionDialog.setMessage("当前手机系统版本过低，无法正常运行应用。请尝试升级手机系统至最新版后再打开应用");
				versionDialog.setMessageAlignment("left");
				versionDialog.setSingleText("退出应用");
				versionDialog.setCancelable(false);
				versionDialog.setCanceledOnTouchOutside(false);
				versionDialog.show();
			}
		}

		// Old systems return here, so the screen size below is only cached on API 28 and above.
		if (version < Build.VERSION_CODES.P) {
			return;
		}
		// Filled once while screenWidth is 0. If getScreenSize returns 0 as its first value, it is
		// recomputed on every resume.
		if (LoginState.screenWidth == 0) {
			int[] screenSize = ScreenUtils.getScreenSize(this);
			LoginState.screenWidth = screenSize[0];
			LoginState.screenHeight = screenSize[1];
		}
	}
}
