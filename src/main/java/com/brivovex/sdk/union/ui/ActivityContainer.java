/*
 * Hosts the SDK's screens, such as login, quit, bind phone, screenshots, real name and pay result,
 * as fragments in one activity. Callers go through the static start method, which stores the
 * callback for the requested type and launches the activity with that type. onCreate then maps the
 * type to a fragment type and styles the title bar; for the first login in the process it also
 * sends a start log. Fragments, callbacks and flags are static, so they are shared by every
 * instance and outlive a single activity. switchFragment wires the static callback into each new
 * fragment before replacing the main frame.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.sdk.union.SdkManager;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.listener.ActionListener;
import com.brivovex.sdk.union.ui.listener.BackListener;
import com.brivovex.sdk.union.ui.listener.FragmentSwitcher;
import com.brivovex.sdk.union.ui.res.ResUtil;
import com.brivovex.sdk.union.ui.floatwidget.FloatWidgetUtil;
import com.brivovex.sdk.union.util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ActivityContainer extends Activity implements BackListener, FragmentSwitcher, ActionListener {

	/**
	 * Last created instance, set in onCreate; the close button passes it to RealNameFragment.
	 */
	private static Activity activity;

	private static FragmentManager fragmentManager;
	private static FragmentTransaction fragmentTransaction;
	
	private static SignUpFragment signUpFragment;
	private static Fragment loginFragment;
	private static ForgetPwdFragment forgetPwdFragment;
	private static QuitFragment quitFragment;
	private static PayResultFragment payResultFragment;
	private static BindPhoneFragment bindPhoneFragment;
	private static RealNameFragment realNameFragment;
	private static AutoLoginFragment autoLoginFragment;
	private static ScreenShotsFragment screenShotsFragment;
	/**
	 * Callbacks stored by start for each type and read later by switchFragment or onBackPressed; a
	 * new start of the same type replaces the previous one.
	 */
	private static ICallback loginCallback;
	private static ICallback signUpCallback;
	private static ICallback forgetPwdCallback;
	private static ICallback closeCallback;
	private static ICallback quitCallback;
	private static ICallback registerCallback;
	private static ICallback extraCallback;

	/**
	 * True while the login screen is up; start ignores login requests while it is set, and back
	 * presses, onBackListener and onDestroy clear it.
	 */
	private static boolean loginShowing = false;
	/**
	 * Cleared on the first login launch, so the start log is sent once per process.
	 */
	private static boolean firstLaunch = true;

	private static int containerType;

	private static int TIMEOUT_MINUTES = 7 * 24 * 60;

	/**
	 * When set, onDestroy reports code 1 to the close callback once and then clears the flag.
	 */
	private static boolean closeOnDestroy = false;

	public static void setCloseOnDestroy(boolean closeOnDestroy) {
		ActivityContainer.closeOnDestroy = closeOnDestroy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout is looked up by name at runtime.
		setContentView(getResources().getIdentifier(
				"iyw_activity_container", "layout", getPackageName()));
		
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		
		activity = this;

		getWindow().setGravity(Gravity.CENTER);

		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			// the container type from the launching intent selects the fragment to show
			int type = bundle.getInt("TYPE", 48);
			// Container types map to fragment types: 33 to login (16), 35 to quit (19), 38 to bind
			// phone (21), 39 to screenshots (23), 40 to real name (24) and 41 to pay result (25);
			// a missing TYPE reads as 48 and shows no fragment.
			switch (type) {
				case 33:
					if (firstLaunch) {
						firstLaunch = false;
						sendStartLog();
					}
					switchFragment(16, getActionBundle());
					// Set once the login fragment is committed, so a second start with type 33 is
					// dropped while this one is open.
					loginShowing = true;
					break;
				case 35:
					switchFragment(19, null);
					break;
				case 38:
					switchFragment(21, null);
					break;
				case 39:
					switchFragment(23, null);
					break;
				case 40:
					switchFragment(24, null);
					break;
				case 41:
					switchFragment(25, null);
					break;
				default:
					break;
			}
			Button closeButton = (Button)findViewById(ResUtil.getId(this,
					"yw_bind_phone_btn_back"));
			TextView titleText = (TextView) findViewById(ResUtil.getId(this,
					"yw_container_title_text"));
			ImageView titleLogo = (ImageView) findViewById(ResUtil.getId(this,
					"yw_title_bar_logo"));
			ImageView titleTextImage= (ImageView) findViewById(ResUtil.getId(this,
					"yw_title_bar_text"));

			RelativeLayout titleBar = (RelativeLayout) findViewById(ResUtil.getId(this,
					"jh_title_bar_layout"));


			closeButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClick(View v) {
					// containerType is assigned further down in onCreate, before any click can
					// reach this listener; for 38, RealNameFragment is notified before the
					// activity finishes.
					if (containerType == 38) {
						RealNameFragment.notifyClose(ActivityContainer.activity);
					}

					finish();
				}
			});

			// Types 38 and 40 get a visible close button, and 40 also shrinks the bar from 60dp to
			// 40dp and swaps the logo images for a text title; every other type hides the close
			// button and shows the logos in a 60dp bar.
			if(type==38 || type==40){
				containerType = type;
				closeButton.setVisibility(View.VISIBLE);

				titleBar.getLayoutParams().height= ResUtil.dpToPx(activity,60);
				if(type==40){
					titleBar.getLayoutParams().height= ResUtil.dpToPx(activity,40);
					titleText.setVisibility(View.VISIBLE);
					titleLogo.setVisibility(View.GONE);
					titleTextImage.setVisibility(View.GONE);
				}
			}else {
				containerType = type;
				titleBar.getLayoutParams().height= ResUtil.dpToPx(activity,60);
				closeButton.setVisibility(View.GONE);
				titleText.setVisibility(View.GONE);
				titleLogo.setVisibility(View.VISIBLE);
				titleTextImage.setVisibility(View.VISIBLE);
			}
		}

		
	}

	/**
	 * Collects device, network and app details plus the last user name saved in preferences, empty
	 * if none, and posts them to the start log URL; failures are only printed.
	 */
	private void sendStartLog() {
		SharedPreferences preferences = getSharedPreferences("YuewanConfig", MODE_PRIVATE);
		String appid = SdkInfo.getInstance().getAppKey();
		String channelid = SdkManager.getInstance().getChannelId();
		String device_id = DeviceInfo.getDeviceId(this);
		String inip = NetworkUtil.getLocalIp();
		String istablet = String.valueOf(DeviceInfo.isTablet(this));
		String mac = SdkManager.getInstance().getMac();
		String network = NetworkUtil.getNetworkType(this);
		String op = DeviceInfo.getOperator(this);
		Point point = FloatWidgetUtil.getScreenSize(this);
		// Resolution is width*height from the screen size helper, for example 1080*1920.
		String resolution = point.x + "*" + point.y;
		String bundleid = getPackageName();
		String devicetype = DeviceInfo.getDeviceType();
		String os = "android";
		String osversion = DeviceInfo.getOsVersion();
		String time = String.valueOf(System.currentTimeMillis());
		String what = "sdkbegin";
		String who = preferences.getString("last_user", "");
		String uuid = SdkManager.getInstance().getUuid();
		String androidId = DeviceInfo.getAndroidId(this);

		OkHttpUtils.post()
				.url(Constants.URL.SDKBEGIN_LOG)
				.addParams("appid", appid)
				.addParams("channelid", channelid)
				.addParams("device_id", device_id)
				.addParams("inip", inip)
				.addParams("istablet", istablet)
				.addParams("mac", mac)
				.addParams("network", network)
				.addParams("op", op)
				.addParams("resolution", resolution)
				.addParams("bundleid", bundleid)
				.addParams("devicetype", devicetype)
				.addParams("os", os)
				.addParams("osversion", osversion)
				.addParams("time", time)
				.addParams("what", what)
				.addParams("who", who)
				.addParams("uuid", uuid)
				.addParams("androidid", androidId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int id) {
						Logger.info("start success");
					}
				});
	}

	private Bundle getActionBundle() {
		// The user bundle loaded here is given to the login fragment as its action bundle.
		return AccountManager.getInstance().loadUserBundle(this);
	}

	/**
	 * Only login requests are gated: with the login screen already showing, the call returns
	 * without launching anything, and types 38, 39 and 40 store no callback.
	 */
	public static void start(Activity context, int type, Bundle params, ICallback callback) {

		switch (type) {
			case 33:
				if (!loginShowing) {
					loginCallback = callback;
				} else {
					return;
				} break;
			case 34:
				signUpCallback = callback;
				break;
			case 35:
				quitCallback = callback;
				break;
			case 36:
				registerCallback = callback;
				break;
			case 37:
				extraCallback = callback;
				break;
			case 41:
				closeCallback = callback;
				break;
			default:
				break;
		}

		Intent intent = new Intent();
		intent.setClass(context, ActivityContainer.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("ACTION_PARAMS", params);
		context.startActivity(intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void switchFragment(int type, Bundle params) {
		
		// Each call starts a fresh transaction; every case replaces the main frame, pushes onto
		// the back stack and commits, and most keep the new fragment in a static field that
		// onBackPressed checks.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (type) {
			case 16:
				Logger.debug("change to LoginFragment");
				loginFragment = new LoginFragment();
				// Callback and bundle are handed over through static setters on the fragment
				// class, not through arguments on the instance.
				LoginFragment.setCallback(loginCallback);
				LoginFragment.setActionBundle(params);
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						loginFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;

			case 17:
				Logger.debug("change to SignUpFragment");
				SignUpFragment.setCallback(signUpCallback);
				SignUpFragment.setActionBundle(params);
				signUpFragment = new SignUpFragment();

				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						signUpFragment);
				// Sign-up, forget and quit use named back stack entries; the other cases push
				// unnamed ones.
				fragmentTransaction.addToBackStack("sign_up");
				fragmentTransaction.commit();
				break;

			case 18:
				Logger.debug("change to ForgetPwdFragment");
				ForgetPwdFragment.setActionBundle(params);
				ForgetPwdFragment.setCallback(forgetPwdCallback);
				forgetPwdFragment = new ForgetPwdFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						forgetPwdFragment);
				fragmentTransaction.addToBackStack("forget");
				fragmentTransaction.commit();
				break;

			case 19:
				Logger.debug("change to QuitFragment");
				QuitFragment.setCallback(quitCallback);
				quitFragment = new QuitFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						quitFragment);
				fragmentTransaction.addToBackStack("quit");
				fragmentTransaction.commit();
				break;

			case 20:
				Logger.debug("change to ProtocolFragment");
				ProtocolFragment protocolFragment = new ProtocolFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						protocolFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case 21:
				Logger.debug("change to BindPhoneFragment");
				bindPhoneFragment = new BindPhoneFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						bindPhoneFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case 22:
				Logger.debug("change to AutoLoginFragment");
				autoLoginFragment = new AutoLoginFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						autoLoginFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case 23:
				Logger.debug("change to ScreenShotsFragment");
				screenShotsFragment = new ScreenShotsFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						screenShotsFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case 24:
				Logger.debug("change to RealNameFragment");
				realNameFragment = new RealNameFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						realNameFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case 25:
				PayResultFragment.setCallback(closeCallback);
				payResultFragment = new PayResultFragment();
				fragmentTransaction.replace(
						ResUtil.getId(this,"jh_container_layout_main_frame"),
						payResultFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches at or beyond the window edges are consumed without default handling: with a
		// decor view 600 wide, x = 600 or x = 0 is swallowed, while x = 599 is passed on.
		int width = getWindow().getDecorView().getWidth();
		int height = getWindow().getDecorView().getHeight();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (x <= 0 || y <= 0 || x >= width || y >= height) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Logger.error("ActivityContainer onBackPressed.......................");
		// Any back press clears the login flag, even when the back stack just pops.
		loginShowing = false;

		Logger.error("loginFragment != null && loginFragment.isVisible() = " + (loginFragment != null && loginFragment.isVisible()));
		Logger.error("quitFragment != null && quitFragment.isVisible() = " + (quitFragment != null && quitFragment.isVisible()));
		Logger.error("bindPhoneFragment != null && bindPhoneFragment.isVisible() = " + (bindPhoneFragment != null && bindPhoneFragment.isVisible()));

		// While login, quit, bind phone or pay result is visible, back closes the whole activity
		// instead of popping a fragment; for login with a callback, code 2 is reported and a
		// cancel toast is shown first.
		if (loginFragment != null && loginFragment.isVisible()|| (quitFragment != null && quitFragment.isVisible()||bindPhoneFragment != null && bindPhoneFragment.isVisible()||payResultFragment!=null&&payResultFragment.isVisible())) {
			Logger.error("loginCallback != null = "
					+ (loginCallback != null && loginFragment.isVisible()));
				if (loginCallback != null && loginFragment.isVisible()) {
					loginCallback.onFinished(2, null);
					Toast.makeText(ActivityContainer.this, "登录取消", Toast.LENGTH_SHORT).show();
					LoginFragment.setLoginShowing(false);
				}
			finish();
		} else if (autoLoginFragment != null && autoLoginFragment.isVisible()) {
			if (AutoLoginFragment.shouldSkipAutoLogin()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the flag lets a later start with type 33 open the login screen again.
		loginShowing = false;

		if (closeCallback != null && closeOnDestroy) {
			closeOnDestroy = false;
			closeCallback.onFinished(1, new JSONObject());
		}
	}

	@Override
	public void onBackListener() {
		loginShowing = false;
		onBackPressed();
	}

	public static ICallback getLoginCallback() {
		return loginCallback;
	}

	public static boolean isLoginShowing() {
		return loginShowing;
	}

	public static void setLoginShowing(boolean loginShowing) {
		ActivityContainer.loginShowing = loginShowing;
	}
}
