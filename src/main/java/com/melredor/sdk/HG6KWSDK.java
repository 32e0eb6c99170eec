/*
 * Adapts the game-facing MLSDK layer to the CyvaTixSDK library. Parsed APP_ID, APP_KEY and
 * APP_Radio values feed initialization, and the SDK's listener callbacks are turned into MLSDK
 * results and login data. Login, logout, pay, extra-data and exit requests are translated into the
 * SDK's calls. A single shared instance tracks progress through SDKState, plus the current uid,
 * uname and a logout type flag that the logout callback reads. initSDK(MLSDKParams) sets the
 * appid, appkey, sdk and activity fields that the later calls use. Login, logout and exit are
 * posted to the main thread through wdRunOnMainThread.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cyvatix.mergeSdk.CyvaTixCode;
import com.cyvatix.mergeSdk.CyvaTixListener;
import com.cyvatix.mergeSdk.CyvaTixSDK;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.melredor.MelreDorPay;

import java.util.HashMap;
import java.util.Map;

public class HG6KWSDK {
    /**
     * These states form an ordered lifecycle. isInited, isLogined and login compare ordinals, so
     * declaration order is part of the logic: inserting a constant in between changes which states
     * count as initialized or logged in.
     */
    enum SDKState
    {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    };

    private static final String TAG = "HG6KW";

    private SDKState state;
    
    private static HG6KWSDK instance = null;
    private Activity activity;
    
    private CyvaTixSDK sdk;
    
    private String appid;
    private String appkey;

    private String uid;
    private String uname;

    private String orderID =null;
    
    /**
     * Default ratio from APP_Radio. pay uses it when the request's own ratio is 0.
     */
    private int ratio;
    
    /**
     * Set by logout(type) and read in onLogout. A value of 1 re-logs in; any other value is a
     * plain logout. onLoginResult resets it to 0.
     */
    private int type = 0;
    
    /**
     * Sent with each login result under the key version.
     */
    private String version = "SDK4.0.0";
    
    private HG6KWSDK()
    {
    	state = SDKState.StateDefault;
        uid = "";
        uname = "";
        orderID = null;
        type = 0;
        version = "SDK4.0.0";
    }

    /**
     * Created on the first call; every later call returns the same object. This lets state, uid
     * and the logout type persist across HG6KWPay, HG6KWUser and the listener callbacks.
     */
    public static HG6KWSDK getInstance() {
        if (instance == null) {
            instance = new HG6KWSDK();
        }

        return instance;
    }
    
    /**
     * Moves to StateIniting, takes the activity from MLSDK, wires lifecycle forwarding and the SDK
     * listener, then calls wdInital. StateInited is reached only later, when the SDK calls onInit.
     * It reads appid and appkey, so parseMLSDKParams must have run first for them to be set.
     */
    private void initSDK()
    {
    	
    	state = SDKState.StateIniting;
    	
    	activity = MLSDK.getInstance().getContext(); 
    	sdk = CyvaTixSDK.getInstance();

        try 
        {

           
           
            // Each host activity event goes to the SDK first and then to the adapter's default
            // handling. The activity saved above is what the SDK receives for create, start, pause
            // and similar events.
            MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter(){

				@Override
				public void onActivityResult(int requestCode,int resultCode, Intent data) {
					sdk.wdonActivityResult(requestCode, resultCode, data);
					super.onActivityResult(requestCode, resultCode, data);
				}

				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					sdk.wdonConfigurationChanged(newConfig);
					super.onConfigurationChanged(newConfig);
				}

				@Override
				public void onCreate() {
					sdk.wdonCreate(activity);
					super.onCreate();
				}

				@Override
				public void onDestroy() {
					sdk.wdonDestroy(activity);
					super.onDestroy();
				}

				@Override
				public void onNewIntent(Intent intent) {
					sdk.wdonNewIntent(intent);
					super.onNewIntent(intent);
				}

				@Override
				public void onPause() {
					sdk.wdonPause(activity);
					super.onPause();
				}

			

				@Override
				public void onRequestPermissionsResult(int requestCode,
						String[] permissions, int[] grantResults) {
					sdk.wdonRequestPermissionsResult(requestCode, permissions, grantResults);
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}

				@Override
				public void onRestart() {
					sdk.wdonRestart(activity);
					super.onRestart();
				}

				@Override
				public void onResume() {
					sdk.wdonResume(activity);
					super.onResume();
				}

				@Override
				public void onSaveInstanceState(Bundle outState) {
					sdk.wdonSaveInstanceState(outState);
					super.onSaveInstanceState(outState);
				}

				@Override
				public void onStart() {
					sdk.wdonStart(activity);
					super.onStart();
				}

				@Override
				public void onStop() {
					sdk.wdonStop(activity);
					super.onStop();
				}
            	
            });
            
            /**
             * 设置SDK回调监听器
             */
            sdk.wdSetSdkListener(new CyvaTixListener() {
                @Override
                public void onExit() {
                	Log.e("onExit", "退出游戏");
                	if(!MLSDK.getInstance().getContext().isFinishing())
            		{
            			MLSDK.getInstance().getContext().finish();

            			System.exit(0);
            		}
                }

                @Override
                public void onInit() {
                    Log.e(TAG, "sdl");
                    
                    // The only place initialization moves state to StateInited, which isInited and
                    // login check.
                    state = SDKState.StateInited;
                    
                    MLSDK.getInstance().onResult(MLCode.CODE_INIT_SUCCESS, "init suc");
                }

                @Override
                public void onLoginResult(SDKToken token) {
                	// Stores uid and uname for later submitData calls and passes token, version
                	// and uid to MLSDK as a map. It then sets StateLogined so pay is allowed,
                	// reports success, and finally asks the SDK for its real-name step.
                	uid=token.getUserID();
                	uname=token.getUsername();
                	Map tokenMap =  new HashMap();
                	tokenMap.put("token", token.get6kToken());
                	tokenMap.put("version",version);
                	tokenMap.put("uid", token.getUserID());
                	type = 0;
                	
                	MLSDK.getInstance().onLoginResult(tokenMap);
                	state = SDKState.StateLogined;
                    MLSDK.getInstance().onResult(MLCode.CODE_LOGIN_SUCCESS, "login suc");
                    sdk.wdRealName();
                }

                @Override
                public void onLogout() {
                	
                   Log.e(TAG, "onLogout："+type);
                	// With type 1 (switchLogin), a new login starts and uid, uname and state are
                	// kept until it completes. With any other type, state drops back to
                	// StateInited, the user is cleared, and MLSDK is told through onSwitchAccount.
                	if(type==1)
                	{
                		 login();
                	}
                	
                	if(type!=1)
                	{
                	   state = SDKState.StateInited;
                	   uid = "";
                	   uname = "";
                	   MLSDK.getInstance().onSwitchAccount();
                	}
                    
                }

                @Override
                public void onPayResult(String msg) {
                	// msg is not inspected; every call is reported as CODE_PAY_SUCCESS.
                	Log.e(TAG, "pay suc");
                	MLSDK.getInstance().onResult(MLCode.CODE_PAY_SUCCESS, "pay suc");
                }

                @Override
                public void onResult(int code, String msg) {
                    // Only pay cancel, pay fail and init fail reach MLSDK. Pay cancel and pay fail
                    // both become CODE_PAY_FAIL, so the game sees one failure code. All other
                    // codes are only logged.
                    switch (code) {
                        case CyvaTixCode.CODE_LOGIN_CANCEL:
                            Log.e(TAG, "登录取消: " + msg);
                            break;
                        case CyvaTixCode.CODE_PAY_CANCEL:
                            MLSDK.getInstance().onResult(MLCode.CODE_PAY_FAIL, "pay fail");
                            Log.e(TAG, "支付取消: " + msg);
                            break;
                        case CyvaTixCode.CODE_SHARE_FAIL:
                            Log.e(TAG, "分享失败: " + msg);
                            break;
                        case CyvaTixCode.CODE_LOGOUT_FAIL:
                            Log.e(TAG, "注销失败: " + msg);
                            break;
                        case CyvaTixCode.CODE_VERIFY_FAIL:
                            Log.e(TAG, "验证失败: " + msg);
                            break;
                        case CyvaTixCode.CODE_PAY_FAIL:
                            Log.e(TAG, "支付失败: " + msg);
                            MLSDK.getInstance().onResult(MLCode.CODE_PAY_FAIL, "pay fail");
                            break;
                        case CyvaTixCode.CODE_NO_LOGIN:
                            Log.e(TAG, "未登录");
                            break;
                        case CyvaTixCode.CODE_LOGIN_FAIL:
                            Log.e(TAG, "登录失败: " + msg);
                            break;
                        case CyvaTixCode.CODE_REGISTER_FAIL:
                            Log.e(TAG, "注册失败: " + msg);
                            break;
                        case CyvaTixCode.CODE_INIT_FAIL:
                            Log.e(TAG, "init fail");
                            MLSDK.getInstance().onResult(MLCode.CODE_INIT_FAIL, "init fail");
                            break;
                        default:
                        	Log.e(TAG, msg);
                        	break;
                    }
                }
            });

            Log.e(TAG, "appid: "+ appid);
            // The listener is registered before this call, so callbacks raised during
            // initialization are handled.
            sdk.wdInital(MLSDK.getInstance().getContext(), true, appid, appkey);

        } 
        catch (Exception e)
        {
        	// Any exception while wiring or initializing is reported as CODE_INIT_FAIL with its
        	// message. State stays StateIniting, so isInited stays false.
        	Log.e(TAG, "fail message:" + e.getMessage());
        	MLSDK.getInstance().onResult(MLCode.CODE_INIT_FAIL, e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void parseMLSDKParams(MLSDKParams params)
    {
        appid = params.getString("APP_ID");
        appkey = params.getString("APP_KEY");
        // APP_Radio is the key as written in the params and sets the default ratio.
        ratio = params.getInt("APP_Radio");

    }

    
    /**
     * 分享(6K必选)
     * 
     */
    private void share() {

        // Builds fixed share text and targets and hands them to wdShare with dialog mode on.
        ShareParams params = new ShareParams();
        params.setTitle("6ksdk分享功能");
        params.setContent("6ksdk分享功能");
        params.setDialogMode(true);
        params.setSourceName("6ksdk");
        params.setSourceUrl("http://www.6kw.com/");
        params.setTitleUrl("http://www.6kw.com/");
        params.setUrl("http://www.6kw.com");
        
        sdk.wdShare(params);
    }
    
    /**
     * 退出游戏
     * 
     */
    public void exitSDK()
    {
    	// Posts wdExit to the main thread. Finishing the activity is left to the listener's
    	// onExit.
    	sdk.wdRunOnMainThread(new Runnable(){
    		@Override
			public void run() {
				Log.e("6kw", "exit...");
				sdk.wdExit();
			}
    	});
    }
    
    public void initSDK(MLSDKParams params)
    {
    	// Params are parsed first because initSDK() passes appid and appkey to wdInital.
    	parseMLSDKParams(params);
    	initSDK();
    }


    public boolean isInited() {
		// True for StateInited, StateLogin and StateLogined, since only ordinals are compared.
		return this.state.ordinal()>=SDKState.StateInited.ordinal();
	}
    
    public boolean isLogined() {
		// Only StateLogined qualifies; a login still running (StateLogin) counts as not logged in.
		return this.state.ordinal()>=SDKState.StateLogined.ordinal();
	}
    
    /*
     * 登录
     */
    public void login(){
    	
    	// In StateDefault or StateIniting, initialization runs again with the params already
    	// parsed. The login request is still sent right after, without waiting for onInit.
    	if(state.ordinal()<SDKState.StateInited.ordinal())
    		initSDK();
    	
    	//判断网络是否可用
    	if(!MLSDKTools.isNetworkAvailable( activity))
    	{
    		// Without a network only CODE_NO_NETWORK is reported, and state is left unchanged.
    		MLSDK.getInstance().onResult(MLCode.CODE_NO_NETWORK, "The network now is unavailable");
    	}
    	else
    		{
    			Log.e(TAG, "login   count");

    			sdk.wdRunOnMainThread(new Runnable(){
    				@Override
    				public void run() {
    					
    					// Set on the main thread just before wdLogin, so isLogined stays false
    					// until onLoginResult.
    					state=SDKState.StateLogin;
    					sdk.wdLogin();
    				}
    			});
    	
    		}
    }
    
    public void logout(int type)
    {
    	Log.e(TAG, "2222");
    	// Stored before the SDK logout is posted, because onLogout reads it to choose between
    	// re-login (1) and a plain logout.
    	this.type = type;
    	
    	
    	sdk.wdRunOnMainThread(new Runnable(){
				@Override
				public void run() {
					 sdk.wdLogout();
				}
    		});
    	
    	
    }
    
    public void pay(MLPayParams payParams){
    	
    	if(!isLogined())
    	{
    		// Pay requires StateLogined; otherwise code 2 is reported and nothing is sent.
    		MLSDK.getInstance().onResult(2, "The sdk is not logined.");
    	}
    	else
    	{
    		
    		
    		if(!MLSDKTools.isNetworkAvailable( activity))
    		{
    			MLSDK.getInstance().onResult(MLCode.CODE_NO_NETWORK, "The network now is unavailable");
    		}
    		else
    		{
    			PayParams params = new PayParams();
    			params.setCoinNum(payParams.getCoinNum());


    			// A request ratio of 0 means use the configured APP_Radio value; any other value
    			// overrides it.
    			if(payParams.getRatio()==0)
    			{
    				params.setRatio(ratio);
    			}
    			else
    			{
    				params.setRatio(payParams.getRatio());
    			}

    			params.setProductID("0");
    			// The price arrives in hundredths and is sent as a float in whole units, so 600
    			// becomes 6.0.
    			params.setPrice(payParams.getPrice()/100f);

    			params.setProductName(payParams.getProductName());
    			params.setProductDesc(payParams.getProductDesc());
    			params.setBuyNum(payParams.getBuyNum());
    			params.setRoleID(payParams.getRoleId());
    			params.setRoleName(payParams.getRoleName());
    			params.setRoleLevel(payParams.getRoleLevel()+"");
    			params.setServerID(payParams.getServerId());
    			params.setServerName(payParams.getServerName());
    			params.setVip(payParams.getVip());
    			params.setPayNotifyUrl("");

    			// The game's order ID fills both the extension and the order ID fields.
    			params.setExtension(payParams.getOrderID());

    			params.setOrderID(payParams.getOrderID());

    			sdk.wdPay(params,true);

    		}
    	}
    }
    public void submitData(MLUserExtraData gameUserExtraData){

    	// Data type 0 carries a key-value map and is translated by its eventName. Types 1 and 5
    	// send nothing. Every other type is sent with its number as a string.
    	if(gameUserExtraData.getDataType()==0)
    	{

    		if(gameUserExtraData.getMapUserExtraData() != null && gameUserExtraData.getMapUserExtraData().size()>0){

    			Map<String, String> data  = gameUserExtraData.getMapUserExtraData();

    			Log.d("HG6KW", "提交游戏扩展数据ing...."+data.get("roleId"));

   				// Only the createRole, upgrade and enterGame events are sent; other event names
   				// produce no call.
   				if(data.get("eventName").equals("createRole") || data.get("eventName").equals("upgrade") || data.get("eventName").equals("enterGame"))
   				{
   					UserExtraData user = new UserExtraData();



   					// Events map to scene codes: createRole 2, enterGame 3, upgrade 4. The default
   					// 1 is always replaced, since one of the three matched.
   					String type = "1";
   					
   					if(data.get("eventName").equals("createRole")) type = "2";
   					if(data.get("eventName").equals("upgrade")) type = "4";
   					if(data.get("eventName").equals("enterGame")) type = "3";

   					user.setDataType(type);
   					// uid and uname come from the last login and are empty before it or after a
   					// plain logout.
   					user.setUserID(uid);
   					user.setRoleID(data.get("roleId"));
   					user.setRoleName(data.get("roleName"));
   					user.setRoleLevel(data.get("roleLevel"));

   					String roleCtime = data.get("roleCTime");
   					if(roleCtime == null || roleCtime.length() == 0)roleCtime = "0";
   					// A missing or empty value becomes 0, and the value is divided by 1000 with
   					// integer division, so "12345" gives 12. Non-numeric text makes parseLong
   					// throw.
   					long dateline  = Long.parseLong(roleCtime);
   					dateline=dateline/1000;

   					Log.e("6KW", "rctime = "+dateline);
   					
   					user.setRoleCTime(dateline+"");
   					user.setPayLevel("0");
   					user.setServerID(data.get("serverId"));
   					user.setServerName(data.get("serverName"));
   					user.setUserName(uname);
   					user.setExtension("");
   					
   					sdk.wdSubmitExtraData(user);
   				}
    		}
    		}
    		else if(gameUserExtraData.getDataType()==1 || gameUserExtraData.getDataType()==5)
    		{
    			
    			
    		}
    		else
    		{
    			
    			
    			UserExtraData user = new UserExtraData();
    			// The numeric type is passed through as its string form, for example 2 becomes
    			// "2".
    			user.setDataType(gameUserExtraData.getDataType()+"");
    			user.setUserID(uid);
    			user.setRoleID(gameUserExtraData.getRoleID());
    			user.setRoleName(gameUserExtraData.getRoleName());
    			user.setRoleLevel(gameUserExtraData.getRoleLevel());
    			
    			// 6K_SDK_LoginScene = 1, //登陆游戏场景
    			// 6K_SDK_CreateRole = 2,//创建角色触发的场景调用
    			// 6K_SDK_EnterGame = 3,//进入游戏调用
    			// 6K_SDK_LevelUp = 4 ,//角色升级触发的场景调用
    			// 6K_SDK_ExitGame  = 5  //退出游戏调用
    			
    			long roleCTime = 0;
    			if(gameUserExtraData.getDataType()==1 )roleCTime = 0;
    			else
    				{
    				
    				String roleCtime = gameUserExtraData.getRoleCTime();
    				if(roleCtime == null || roleCtime.length() == 0)roleCtime = "0";
    				// Same rule as the map branch: empty or null becomes 0, then integer division
    				// by 1000.
    				roleCTime = Long.parseLong(roleCtime)/1000;
    				
    				}
    			
    			Log.e("6KW", "rctime = "+roleCTime);
    			user.setRoleCTime(roleCTime+"");
    			user.setPayLevel("0");
    			user.setServerID(gameUserExtraData.getServerID());
    			user.setServerName(gameUserExtraData.getServerName());
    			user.setUserName(uname);
    			user.setExtension("");
    			
    			sdk.wdSubmitExtraData(user);
    		}
    }
    
    public void switchAccount()
    {
    	// Only logs. Account switching goes through HG6KWUser.switchLogin, which calls logout(1).
    	Log.e(TAG, "1111");
    }
    
    
    

    public void toChannelPayExt(Activity activity, MLPayParams orderInfo,Map pub)
    {
    	// Hands the order to MelreDorPay.toGetOrder without the login or network checks that pay
    	// makes.
    	MelreDorPay.getInstance().toGetOrder(activity, orderInfo, pub);
    }
}
