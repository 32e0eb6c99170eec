/*
 * Bridges the merge layer's user, pay and lifecycle calls to the channel SDK. init registers one
 * listener whose callbacks set the init and login flags and translate results for ChannelBridge.
 * It then decodes appId and cpLoginKey from the channel info and starts the SDK with them. login
 * waits for the init flag, while logout, pay and submitExtraData need both flags. For merge
 * channel "15", a pay callback starts a delayed server check of the current order before the
 * result is passed on, and exit relies on the Activity stored by init.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.ChannelBridge;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.SdkRequests;
import com.cyvatix.sdk.CyvaTixChannelListener;
import com.cyvatix.sdk.CyvaTixChannelSDK;
import com.cyvatix.sdk.inner.base.LoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge to CyvaTixChannelSDK. initSuccess and loginSuccess are set only by SDK
 * callbacks, and most calls return early until they are true.
 */
public class ChannelController
{
	/**
	 * Made on the first getInstance call and reused afterwards, so PayAdapter and UserAdapter work
	 * on one shared state.
	 */
	private static ChannelController instance = null;
	/**
	 * appId and cpLoginKey stay "" unless parseChannelInfo finds them, and wdInital receives them
	 * either way.
	 */
	private String appId = "";
	private String cpLoginKey = "";
	private CyvaTixChannelSDK sdk = CyvaTixChannelSDK.getInstance();
	/**
	 * Stored by init from its Context; exit and ExitListener read it, so init has to run before
	 * exit.
	 */
	private Activity activity;
	private boolean initSuccess = false;
	/**
	 * True after onLoginResult and false again after onLogout; realNameRegister checks only this
	 * flag.
	 */
	private boolean loginSuccess = false;
	private ChannelBridge channelHelper;
	private String username;
	private String uuid;

	private ChannelController()
	{
		channelHelper = ChannelBridge.getInstance();
	}

	public static ChannelController getInstance()
	{
		if (instance == null)
		{
			instance = new ChannelController();
		}
		return instance;
	}

	// Accessor used by the exit dialog's listeners below.
	static Activity getActivity(ChannelController controller)
	{
		return controller.activity;
	}

	/**
	 * Fills appId and cpLoginKey from the channel info. On empty info, a code other than 1, or bad
	 * JSON, both stay "" and the failure is reported.
	 */
	private void parseChannelInfo()
	{
		String channelInfo = channelHelper.getChannelInfo();
		if (TextUtils.isEmpty(channelInfo) == true)
		{
			channelHelper.onResult(-10, "初始化时获取渠道信息失败");
		} else
		{
			try
			{
				JSONObject infoObj = new JSONObject(channelInfo);
				// getInt, getJSONObject and getString throw on a missing or mistyped field, which
				// lands in the catch with the generic message.
				int code = infoObj.getInt("code");
				if (code != 1)
				{
					channelHelper.onResult(-10, "初始化时获取渠道信息失败,MSG:" + infoObj.getString("msg"));
				} else
				{
					JSONObject dataJsonObj = infoObj.getJSONObject("data");
					String extension = dataJsonObj.getString("extension");
					// The extension is Base64 of a flat JSON object such as {"appid":"...","cpLoginKey":"..."}
					extension = new String(Base64.decode(extension.getBytes(), Base64.DEFAULT));
					Map<String, String> map = new HashMap<String, String>();
					// The guard leaves strings of length 0 or 1 untouched, where substring(1,
					// length - 1) would throw.
					if (extension.length() > 1)
					{
						// Example: {"appid":"a1","cpLoginKey":"k:2"} loses its braces here and
						// every quote next, including any inside a value. It then splits into
						// appid=a1 and cpLoginKey=k:2, with the limit of 2 keeping the second
						// colon in the value.
						extension = extension.substring(1, extension.length() - 1);
					}
					extension = extension.replaceAll("\"", "");
					// A flat split, so keys and values must not contain ','; a key ends at its first
					// ':', and an entry without ':' is skipped.
					String[] arr = extension.split(",");
					for (String entry : arr)
					{
						String[] keyValue = entry.split(":", 2);
						if (keyValue.length == 2)
						{
							map.put(keyValue[0], keyValue[1]);
						}
					}

					// A missing key leaves the field at its prior value, which is "" on the first
					// run.
					if (map.containsKey("appid"))
					{
						appId = map.get("appid");
					}
					if (map.containsKey("cpLoginKey"))
					{
						cpLoginKey = map.get("cpLoginKey");
					}

				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				channelHelper.onResult(-10, "初始化时获取渠道信息失败");
			}
		}

	}

	public void init(Context context)
	{
		// The cast throws ClassCastException unless the Context is an Activity.
		activity = (Activity) context;

		sdk.wdSetListener(new CyvaTixChannelListener()
		{

			@Override
			public void onLoginResult(LoginResult loginResult)
			{
				LogUtil.d("onLoginResult:" + loginResult.getExtension());
				uuid = loginResult.getUuid();
				username = loginResult.getUsername();
				// The bridge is told before loginSuccess turns true, so a pay or submitExtraData
				// call made from inside that bridge callback on the same thread still returns
				// early.
				channelHelper.onLoginResult(loginResult.getExtension());
				loginSuccess = true;
			}

			@Override
			public void onPayResult(String arg0)
			{
				String mergeChannel = MergeSdk.getInstance().getMergeChannel();
				// Only merge channel "15" verifies the payment; every other channel reports an
				// empty result at once.
				if ("15".equals(mergeChannel))
				{
					// The Handler binds to the calling thread's Looper; the pay check waits 3000
					// ms, queries the order on its own thread and hands the answer back to the
					// main thread.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// The order id is read when this thread runs, 3 s after the
									// callback, not when the callback fired.
									String orderId = MergeSdk.getInstance().getOrderId();
									String re = SdkRequests.checkPay(orderId, 0, "");
									// The three replacements turn an embedded JSON string into a
									// nested object. {"code":1,"data":"{\"a\":1}"} loses its
									// backslashes, then "{ becomes { and }" becomes }, giving
									// {"code":1,"data":{"a":1}}.
									re = re.replaceAll("\\\\", "");
									re = re.replaceAll("\"\\{", "\\{");
									final String checked = re.replaceAll("\\}\"", "\\}");
									MergeSdk.getInstance().runOnMainThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												JSONObject validateParams = new JSONObject(checked);
												// A missing code defaults to 0, so only an explicit
												// code 1 forwards the cleaned JSON; any other answer
												// or unparsable text forwards an empty string.
												int validateCode = validateParams.optInt("code", 0);
												if (validateCode == 1)
												{
													channelHelper.onPayResult(checked, 0);
												} else
												{
													channelHelper.onPayResult("", 0);
												}
											} catch (JSONException e)
											{
												e.printStackTrace();
												channelHelper.onPayResult("", 0);
											}
										}
									});
								}
							}).start();
						}

					}, 3000L);
				}else
				{
					channelHelper.onPayResult("", 0);
				}
			}

			@Override
			public void onResult(int errno, String msg)
			{
				// SDK error codes -1 to -4 become -10, -30, -50 and -70 for the bridge, so errno
				// -2 arrives as -30; any other code passes through unchanged.
				switch (errno)
				{
				case -1:
					channelHelper.onResult(-10, msg);
					break;
				case -2:
					channelHelper.onResult(-30, msg);
					break;
				case -3:
					channelHelper.onResult(-50, msg);
					break;
				case -4:
					channelHelper.onResult(-70, msg);
					break;
				default:
					channelHelper.onResult(errno, msg);
					break;
				}
			}

			@Override
			public void onEnterGameResult()
			{

			}

			@Override
			public void onLogout()
			{
				// With the flag cleared, logout, pay and submitExtraData return early until the
				// next login result.
				loginSuccess = false;
				channelHelper.onLogout();
			}

			@Override
			public void onIDVerification()
			{
				 LogUtil.e("onIDVerification......");
			}

			@Override
			public void  onInit(){
				// The flag is set before the bridge hears onInit, so a login call made from that
				// callback goes through.
				initSuccess = true;
				channelHelper.onInit();
				
			}

			@Override
			public void onLoginOther()
			{
				channelHelper.onLoginOther();			
			}

		});

		// Runs after the listener is set and before wdInital, which reads appId and cpLoginKey. A
		// parse failure is reported, but initialization still goes on with whatever values the
		// fields hold.
		parseChannelInfo();
		sdk.wdInital(context, appId, cpLoginKey);
	}

	public void onCreate(Activity activity)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onNewIntent(Intent intent)
	{
	}



	public void submitExtraData(UserExtraData data)
	{
		LogUtil.d("submitExtendData 6kw");
		if (!initSuccess)
		{
			return;
		}

		if (!loginSuccess)
		{
			return;
		}
		// Appending "" turns the data type and server id into strings, and the payLevel value
		// travels in the local named partyName.
		String dataType = data.getDataType() + "";
		String serverID = data.getServerID() + "";
		String serverName = data.getServerName();
		String roleID = data.getRoleID();
		String roleName = data.getRoleName();
		String roleLevel = data.getRoleLevel();
		String partyName = data.getPayLevel();
		String extension = data.getExtension();
		sdk.wdSubExtraData(dataType, serverID, serverName, roleID, roleName, roleLevel, partyName, extension);
	}

	public void login()
	{
		if (!initSuccess)
		{
			return;
		}
		sdk.wdLogin();
	}

	public void logout()
	{
		LogUtil.d("logout 6kw");
		if (!initSuccess)
		{
			return;
		}

		if (!loginSuccess)
		{
			return;
		}
		sdk.wdLogout();
	}

	public void onRestart()
	{

	}

	/**
	 * Only destroy, resume and pause reach the SDK; the other lifecycle methods in this class are
	 * empty.
	 */
	public void onDestroy()
	{
		sdk.onActivityDestroy();

	}

	public void onStop()
	{

	}

	public void onResume()
	{
		sdk.onActivityResume();

	}

	public void onPause()
	{
		sdk.onActivityPause();

	}

	public void onStart()
	{

	}

	public void pay(PayParams payParam)
	{
		if (!initSuccess)
		{
			return;
		}

		if (!loginSuccess)
		{
			return;
		}

		// The total is buy count times unit price, turned into a string in Java's default format
		// for the product's numeric type.
		String productTotalPrice = payParam.getBuyNum() * payParam.getPrice() + "";

		String svrName = payParam.getServerName();
		String svrID = payParam.getServerID() + "";
		String roleName = payParam.getRoleName();
		String roleID = payParam.getRoleID();
		String roleLevel = payParam.getRoleLevel() + "";

		String proName = payParam.getProductName();
		String proID = payParam.getProductID();
		String cpOrderID = payParam.getOrderID();
		String extension = payParam.getExtension();
		sdk.wdPay(productTotalPrice, svrName, svrID, roleName, roleID, roleLevel, proName, proID, cpOrderID, extension);

	}

	/**
	 * Asks the player to confirm the exit: "好吧" stays (StayListener), "一会再玩" ends the game (ExitListener).
	 */
	public void exit()
	{
		// The dialog is cancelable, so the back key closes it without either listener running.
		new AlertDialog.Builder(activity).setTitle("退出确认").setMessage("现在还早，要不要再玩一会？").setCancelable(true)
				.setPositiveButton("好吧", new StayListener(this)).setNeutralButton("一会再玩", new ExitListener(this)).show();
	}

	public void realNameRegister()
	{
		if (!loginSuccess)
		{
			return;
		}

	}

	/**
	 * Its onClick is empty, so this button's click only closes the dialog.
	 */
	static class StayListener implements DialogInterface.OnClickListener{
		final ChannelController controller;
		StayListener(ChannelController controller){
			this.controller = controller;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			
		}
	}

	/**
	 * Click handler of the confirmed exit: the game hears onExit, then the controller's Activity finishes and the whole
	 * process ends.
	 */
	static class ExitListener implements DialogInterface.OnClickListener{
		final ChannelController controller;
		ExitListener(ChannelController controller){
			this.controller = controller;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ChannelBridge.getInstance().onExit();
			ChannelController.getActivity(controller).finish();
			System.exit(0);
			
		}
	}

}
