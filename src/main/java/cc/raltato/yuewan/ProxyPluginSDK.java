/*
 * Connects the AkSDK game framework to the UnionSDK channel SDK. The game's lifecycle, login,
 * payment and role calls arrive here and are passed on to UnionSDK, and UnionSDK's callbacks are
 * turned into AkSDK result codes. Login has three steps: UnionSDK returns an authorize_code,
 * loginVerifyToken checks it over HTTP to mark the framework logged in, and accessUserInfo fills
 * the static accessToken and uid that payment and role reporting read later. Payment first asks
 * the server for an order, then pays through UnionSDK, opens a channel selection screen or stops.
 * Pending orders are rechecked through checkOrderId after a success callback and on each resume.
 */
package cc.raltato.yuewan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.callback.IShowLogoCallBack;
import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.plugin.AKStatistics;
import cc.dkmproxy.framework.recharge.AkPayChannelList;
import cc.dkmproxy.framework.recharge.AkRechargeSelectActivity;
import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.framework.util.StringUtil;
import cc.dkmproxy.framework.util.checkOrderId;
import cc.dkmproxy.openapi.AkSDK;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.iapi.ICallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK {

	/**
	 * Created on the first getInstance call and reused after that; the private constructor keeps
	 * other code from making more.
	 */
	private static ProxyPluginSDK instance;
	/**
	 * Static session values are written only by the accessUserInfo callbacks when they get retCode
	 * 1. They stay null until then, so an earlier SdkPay sends a null access_token and an earlier
	 * role upload sends a null uid.
	 */
	private static String accessToken;
	private static String uid;
	private static String userName;

	private ProxyPluginSDK() {
	}

	public static ProxyPluginSDK getInstance() {

		if (instance == null) {
			instance = new ProxyPluginSDK();
		}
		return instance;
	}

	/**
	 * Copied from AkSDKConfig after the HTTP login succeeds and sent back by logout; both stay
	 * empty strings until a verification succeeds.
	 */
	private String mUid = "";
	private String mAccount = "";
	private String mToken = "";

	/**
	 * Registered with UnionSDK in initChannelSDK and called when the player switches account
	 * there; only retCode 0 and 1 are acted on, and any other code is ignored.
	 */
	ICallback switchAccountCallback = new ICallback() {
		@Override
		public void onFinished(int retCode, final JSONObject data) {
			switch (retCode) {
				case 0:
					AkSDK.getInstance().logout();
					// optString gives an empty string when authorize_code is absent, and that
					// empty code is still passed to loginVerifyToken.
					final String authorizeCode = data.optString("authorize_code");
					loginVerifyToken(authorizeCode);
					UnionSDK.getInstance().onShowFloatWidget(AkSDK.getInstance().getActivity()); //显示悬浮窗
					// Success here is retCode 1, not the 0 used by the login result itself; any
					// other code, or a JSONException, leaves the static values as they were.
					UnionSDK.getInstance().accessUserInfo(new ICallback() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							try {
								switch (retCode) {
									case 1:
										//access_token查询方法
										accessToken = data.has("access_token") ? data
												.getString("access_token") : "";
										uid = data.has("user_id") ? data.getString("user_id") : "";
										userName = data.has("user_name") ? data
												.getString("user_name") : "";
										break;
									default:
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					break;
				case 1: // retCode==1表示登录失败
					// Login failure reaches the game as result 4 with a fixed message, and no
					// retry follows.
					AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Normal login callback. It matches switchAccountCallback except that no logout is sent first.
	 */
	ICallback loginCallback = new ICallback() {
		@Override
		public void onFinished(int retCode, final JSONObject data) {
			switch (retCode) {
				case 0:
					final String authorizeCode = data.optString("authorize_code");
					loginVerifyToken(authorizeCode);
					UnionSDK.getInstance().onShowFloatWidget(AkSDK.getInstance().getActivity()); //显示悬浮窗
					UnionSDK.getInstance().accessUserInfo(new ICallback() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							try {
								switch (retCode) {
									// Same extraction as in switchAccountCallback: a missing key
									// gives an empty string rather than leaving the old value.
									case 1:
										accessToken = data.has("access_token") ? data
												.getString("access_token") : "";
										uid = data.has("user_id") ? data.getString("user_id") : "";
										userName = data.has("user_name") ? data
												.getString("user_name") : "";
										break;
									default:
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					break;
				case 1:
					AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
					break;
				default:
					break;
			}
		}
	};

	public void init() {
	}

	/**
	 * Initialises UnionSDK and reports the outcome to the game. Result 1 is sent when the init
	 * callback returns 64 and result 2 for any other code, and both carry the game, partner,
	 * channel and package ids.
	 */
	public void initChannelSDK() {
		// runOnUiThread runs the task at once when the caller is already on the UI thread and
		// otherwise queues it, so the order status check after this call may start before or after
		// channel init.
		AkSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AKLogUtil.e("result", "init start");
				String appId = PlatformConfig.getInstance().getData("appId", "");
				String appKey = PlatformConfig.getInstance().getData("appKey", "");
				int screenOrientation;
				// An absent or "0" orientation setting selects sensor landscape; any other value,
				// such as "1", selects sensor portrait.
				if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				} else {
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}
				UnionSDK.getInstance().setSwitchingAccountCallBack(switchAccountCallback);
				UnionSDK.getInstance().init(AkSDK.getInstance().getActivity(), screenOrientation, new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						if (64 == retCode) {
							// The init flag is set before the result is delivered, so code that
							// reacts to result 1 already sees the framework as initialised.
							AkSDKConfig.getInstance().setIsInit(true);
							JSONObject initInfo = new JSONObject();
							// If a put throws, the exception is only logged and no init result
							// reaches the game.
							try {
								initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
								initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
								initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
								initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
								AkSDK.getInstance().getResultCallback().onResult(1, initInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AkSDKConfig.getInstance().setIsInit(false);
							JSONObject initInfo = new JSONObject();
							try {
								initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
								initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
								initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
								initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
								AkSDK.getInstance().getResultCallback().onResult(2, initInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

		});

		//检查订单状态
		checkOrderId.checkOderIdStatus();
	}

	public void login() {
		AKLogUtil.e("resultMI开始登陆");
		// Action 33 opens the channel login UI. The result arrives in loginCallback.
		UnionSDK.getInstance().invokeAction(AkSDK.getInstance().getActivity(), 33, null, loginCallback);
	}

	/**
	 * Sends the channel authorize code to the framework's HTTP login. On success it copies
	 * AkSDKConfig.sUid and sAccount into this instance and sets the login flag; a failure changes
	 * nothing here.
	 */
	public void loginVerifyToken(String verifyToken) {
		AKHttpUtil.login(AkSDK.getInstance().getActivity(), verifyToken, new AKHttpUtil.SuccessCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				mUid = AkSDKConfig.sUid;
				mAccount = AkSDKConfig.sAccount;
				AkSDKConfig.getInstance().setIsLogin(true);
			}

			@Override
			public void onFaile(String msg) {
			}
		});
	}

	/**
	 * Reports logout to the game as result 7 with the uid and account from the last successful
	 * verification, and clears the framework's login flag; UnionSDK itself is not called.
	 */
	public void logout() {
		JSONObject js = new JSONObject();
		try {
			js.put("uid", mUid);
			js.put("account", mAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AkSDKConfig.getInstance().setIsLogin(false);
		AkSDK.getInstance().getResultCallback().onResult(7, js);
	}

	/**
	 * Without a framework uid and token, a channel login is started instead and param is not kept,
	 * so no payment follows that login. Otherwise the server creates an order, and its payType
	 * decides how payment goes on.
	 */
	public void localpay(final AkPayParam param) {
		if (AkSDKConfig.sUid == null || TextUtils.isEmpty(AkSDKConfig.sToken)) {
			login();
		} else {
			AKHttpUtil.payOrderId(AkSDK.getInstance().getActivity(), AkSDKConfig.sUid, param,
					new AKHttpUtil.SuccessCallback() {

						@Override
						public void onSuccess(JSONObject data) {
							try {
								// A missing orderId leaves an empty order id on param, and payment
								// still goes ahead with it.
								String orderid = "";
								if (data.has("orderId")) {
									orderid = data.getString("orderId");
								}
								
								param.setOrderID(orderid);
								// payType defaults to 1. An absent value, 1 or any unknown value
								// goes to SdkPay, 2 opens the channel selection screen, and 3 ends
								// without paying.
								int payType = 1;
								if (data.has("payType")) {
									payType = data.getInt("payType");
								}
								switch (payType) {
									case 1://SdkPay
										SdkPay(param);
										break;
									case 2://AkRechargeSelectActivity
										AKLogUtil.d(data.toString());
										JSONArray payChannels = new JSONArray();
										if (data.has("payChannel")) {
											payChannels = data.getJSONArray("payChannel");
										}
										ArrayList<String> payList = new ArrayList<String>();
										for (int i = 0; i < payChannels.length(); i++) {
											payList.add(i,(String) payChannels.get(i));
										}
										// The channel list and param reach
										// AkRechargeSelectActivity through static setters, set
										// before startActivity rather than sent as Intent extras.
										AkPayChannelList.setServerPayList(payList);
										Intent intent = new Intent(AkSDK.getInstance().getActivity(), AkRechargeSelectActivity.class);
										AkRechargeSelectActivity.setAkPayParam(param);
										AkSDK.getInstance().getActivity().startActivity(intent);
										break;
									case 3:
										return;
									default://SdkPay
										SdkPay(param);
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFaile(String msg) {
						}
					});
		}

	}

	/**
	 * Builds the UnionSDK order map from param, records payment-start statistics and registers the
	 * order with checkOrderId, all before the channel payment opens.
	 */
	public void SdkPay(final AkPayParam param) {
		// Price is in yuan and total_fee is in fen. For example, 6.0 becomes 600; the product is
		// rounded, since a float price such as 2.1 multiplies to just under 210.
		int amount = Math.round(param.getPrice() * 100.0F);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cp_trade_no", param.getOrderID());
		params.put("server_id", param.getServerId());
		params.put("app_role_id", param.getRoleId());
		params.put("app_role_name", param.getRoleName());
		params.put("access_token", accessToken);
		params.put("total_fee", amount);
		params.put("exchange_rate", 10);
		params.put("body", param.getProductDesc());
		params.put("product_id", param.getProductId());
		params.put("product", param.getProductName());
		// The notify URL comes from AK_PAYNOTICEURL in the platform config, with a built-in
		// default when that key is absent.
		String AK_PAYNOTICEURL = PlatformConfig.getInstance().getData("AK_PAYNOTICEURL", "http://pay.example/pay_Platform_YueWanHandle");
		params.put("notify_url", AK_PAYNOTICEURL);
		//-----------------数据统计----------
		AKStatistics.getInstance().setPaymentStart(param.getOrderID(), "yuewan", "CNY", param.getPrice()); // 支付事件开始
		AKStatistics.getInstance().setGamePaymentStart(AkSDKConfig.onEnterRoleInfo, param, param.getOrderID(), "yuewan", "CNY", param.getPrice(), 0.0F, param.getProductName(), 1);
		checkOrderId.addOrderId(AkSDK.getInstance().getActivity(), param.getOrderID(), param);
		UnionSDK.getInstance().onPay(AkSDK.getInstance().getActivity(), params, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject jsonObject) {
				// Success is not reported to the game directly; checkState is asked to look at the
				// tracked orders instead. Failure becomes result 11, and every other code is
				// ignored.
				switch (retCode) {
					case 32: //支付成功
						checkOrderId.checkState();
						break;
					case 33: //支付失败
						AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Opens the framework's customer service screen; when there is no current activity the call
	 * does nothing.
	 */
	public void openCustomerserviceCenter() {
		if (AkSDK.getInstance().getActivity() != null) {
			Intent intent = new Intent(AkSDK.getInstance().getActivity(), AkCustomerAct.class);
			AkSDK.getInstance().getActivity().startActivity(intent);
		}
	}

	public void CheckUpdateStart() {
	}

	public void CheckUpdateFinish() {
	}

	public void ClickEnterGameButton() {
	}

	/**
	 * Builds a map from AkSDKConfig.onEnterRoleInfo plus the static uid and sends it to
	 * UnionSDK.initRoleInfo; nothing is sent while onEnterRoleInfo is null.
	 */
	public void createRole() {
		if (AkSDKConfig.onEnterRoleInfo != null) {
			HashMap<String, Object> user_map = new HashMap<String, Object>();
			user_map.put("uid", uid);
			user_map.put("roleid", AkSDKConfig.onEnterRoleInfo.getRoleId()); //角色ID
			user_map.put("rolename", AkSDKConfig.onEnterRoleInfo.getRoleName()); //角色名
			user_map.put("serverid", AkSDKConfig.onEnterRoleInfo.getServerId()); //服务器ID
			user_map.put("level", AkSDKConfig.onEnterRoleInfo.getRoleLevel()); //角色等级
			UnionSDK.getInstance().initRoleInfo(user_map);//上传角色信息
		}
	}

	/**
	 * Sends the same upload as createRole, taken from whatever onEnterRoleInfo holds at call time.
	 */
	public void enterGame() {
		if (AkSDKConfig.onEnterRoleInfo != null) {
			HashMap<String, Object> user_map = new HashMap<String, Object>();
			user_map.put("uid", uid);
			user_map.put("roleid", AkSDKConfig.onEnterRoleInfo.getRoleId()); //角色ID
			user_map.put("rolename", AkSDKConfig.onEnterRoleInfo.getRoleName()); //角色名
			user_map.put("serverid", AkSDKConfig.onEnterRoleInfo.getServerId()); //服务器ID
			user_map.put("level", AkSDKConfig.onEnterRoleInfo.getRoleLevel()); //角色等级
			UnionSDK.getInstance().initRoleInfo(user_map);//上传角色信息
		}
	}

	/**
	 * Sends the same upload again, so the level reported is the one onEnterRoleInfo holds when
	 * this is called.
	 */
	public void roleUpLevel() {
		if (AkSDKConfig.onEnterRoleInfo != null) {
			HashMap<String, Object> user_map = new HashMap<String, Object>();
			user_map.put("uid", uid);
			user_map.put("roleid", AkSDKConfig.onEnterRoleInfo.getRoleId()); //角色ID
			user_map.put("rolename", AkSDKConfig.onEnterRoleInfo.getRoleName()); //角色名
			user_map.put("serverid", AkSDKConfig.onEnterRoleInfo.getServerId()); //服务器ID
			user_map.put("level", AkSDKConfig.onEnterRoleInfo.getRoleLevel()); //角色等级
			UnionSDK.getInstance().initRoleInfo(user_map);//上传角色信息
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStart() {
	}

	public void onPause() {
		UnionSDK.getInstance().onPause(AkSDK.getInstance().getActivity());
	}

	/**
	 * Besides passing resume to UnionSDK, rechecks tracked orders, so they are looked at on each
	 * resume and not only after a payment success callback.
	 */
	public void onResume() {
		UnionSDK.getInstance().onResume(AkSDK.getInstance().getActivity());
		checkOrderId.checkState();
	}

	public void onNewIntent(Intent newIntent) {
	}

	public void onStop() {
		UnionSDK.getInstance().onStop(AkSDK.getInstance().getActivity());
	}

	public void onDestroy() {
		UnionSDK.getInstance().onDestroy(AkSDK.getInstance().getActivity());
	}

	public void onRestart() {
	}

	/**
	 * Passes the back press to UnionSDK action 35 and returns true whatever the outcome. Only
	 * callback code 27 finishes the activity, kills the process and calls System.exit; any other
	 * code leaves the game running.
	 */
	public boolean onBackPressed() {
		UnionSDK.getInstance().invokeAction(AkSDK.getInstance().getActivity(), 35, null, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject jsonObject) {
				if (retCode == 27) {
					AkSDK.getInstance().getActivity().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}
		});
		return true;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onCreate(Bundle savedInstanceState) {
		// Only orientation "1" picks shu.png; an absent or any other value keeps heng.png.
		String orientation = PlatformConfig.getInstance().getData("orientation", "");
		String logoName = "heng.png";
		if ("1".equals(orientation)) {
			logoName = "shu.png";
		}
		// The logo callback only prints to standard output, and nothing here waits for it.
		AkSDK.getInstance().showLogo(AkSDK.getInstance().getActivity(), logoName, 3000, new IShowLogoCallBack() {
			@Override
			public void onFinished(String message, int code) {
				System.out.println("splash end");
			}
		});
	}
}
