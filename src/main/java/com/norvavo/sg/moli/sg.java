/*
 * Hosts the Cocos2d-x game activity and exposes static helpers for device, app and network info,
 * opening URLs, an exit dialog, local notification scheduling, and login and payment through
 * YTSDKManager. onCreate sets the static me and sgObj, and most helpers read them, so those
 * helpers fail before the activity exists. Work that shows UI moves to the main thread through
 * runOnUiThread or mHandler. SDK results return to native code as JSON strings through the native
 * callback methods, with 0 for success and 1 for error. Lifecycle hooks tie the SDK floating view
 * and a full wake lock to the foreground period.
 */
package com.norvavo.sg.moli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class sg extends Cocos2dxActivity{
	public static final int NETWORKTYPE_INVALID = 0;// 没有网络
	public static final int NETWORKTYPE_WAP = 1;// wap网络
	public static final int NETWORKTYPE_2G = 2;// 2G
	public static final int NETWORKTYPE_3G = 3;// 3G和3G以上网络，或统称为快速网络
	public static final int NETWORKTYPE_WIFI = 4;// wifi网络
	public static final int ANDROID_BUILD_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	
	//sdk
	static Activity me = null;
	/**
	 * The same instance as me, typed as sg so that static helpers can call its own methods such as
	 * doSdkLogin and doSdkPay; both are set at the start of onCreate.
	 */
	static sg sgObj=null;
	/**
	 * Returned by getContext, which login and pay hand to the SDK as its context.
	 */
	private static Context sContext = null;
	
	//网游
	public  static final String  SER_KEY = "com.norvavo.sg.message";
	public static final String  appKey = "YOUR_APP_KEY";

	PowerManager  powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause; wake locks are
	 * reference-counted by default, so these calls must stay paired.
	 */
	PowerManager.WakeLock wakeLock = null;

	//sdk
	private static AlertDialog mDialog = null;
	public YTSDKManager sdkmanager;

    // load the cpp lib
    static {
    	// A static initializer, so the library is loaded before any native method declared below
    	// can be called.
    	System.loadLibrary("cocos2dcpp");
    }
    public static Context getContext() {
		return sContext;
	}

	/**
	 * Returns the manifest versionName; any failure, including a null me before onCreate, is
	 * caught and gives "".
	 */
	public static String getVersion() {
		try {
			PackageManager manager = me.getPackageManager();
			PackageInfo info = manager.getPackageInfo(me.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
    	me = this;   
    	sgObj=this;
        super.onCreate(savedInstanceState);
        //初始化sdk
        sdkmanager=YTSDKManager.getInstance(this);
        // Sensor landscape exists only from API 9 on; older devices keep the manifest orientation.
        if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
			
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness while held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		sContext = this;
        // One dialog reused by every jexitGame call; mHandler fills in its title and message each
        // time.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// OK runs the same exit steps as jdirectExit: finish, onDestroy, then end the
				// process.
				sg.this.finish();
				sgObj.onDestroy();
		    	System.exit(0);
			}
        });
        // Cancel only dismisses the dialog and leaves the game running.
        mDialog.setButton2("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
        });
    }    
    //sdk
    @Override  
    protected void onDestroy() {  
         //销毁悬浮窗  
    	sdkmanager.recycle();
        super.onDestroy();  
    }  
    @Override  
    protected void onStop() {  
         //进入后台，移除悬浮窗  
    	sdkmanager.removeFloatView();
        super.onStop();  
    }  
    
    @Override  
    protected void onResume() {  
         //显示悬浮窗  
    	sdkmanager.showFloatView();
        super.onResume();  
        wakeLock.acquire();
    }  
    
    @Override  
    protected void onPause() {  
         //暂停后台，移除悬浮窗  
    	sdkmanager.removeFloatView();
        super.onPause();  
        wakeLock.release();
    }  
    
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this); 

		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);
    	return glSurfaceView;
    }
    public static String jgetDeviceId()
    {
    	TelephonyManager tm = (TelephonyManager) sgObj.getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
    }
    public static String jgetDeviceModel()
    {
    	// Brand and model joined by an underscore; for example, BRAND "abc" and MODEL "X1" give
    	// "abc_X1".
    	return Build.BRAND + "_" + Build.MODEL;
    }
    public static String jgetOSInfo()
    {
    	return Build.VERSION.RELEASE;
    }
    
    public static String jGetAppName()
    {
    	try {
			// Gives the package name, not a display label; a null me is caught and gives "".
			return me.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }
    public static String jGetVersion()
    {
    	return getVersion();
    }
    public static void jopenUrl(String pUrl)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(pUrl));
    	// When no installed app handles the URI, startActivity throws ActivityNotFoundException.
    	me.startActivity(i);
    	
    }

	/**
	 * messages[0] becomes the dialog title and messages[1] its text. The array goes to mHandler,
	 * so the dialog is handled on the handler's thread rather than the caller's.
	 */
	public static void jexitGame(String[] messages)
	{
		Message mes = new Message();
		mes.obj = messages;
		mHandler.sendMessage(mes);
	}
    
    /**
     * EVDO, the HSPA family, UMTS, EHRPD and LTE count as fast; 1xRTT, CDMA, EDGE, GPRS, IDEN and
     * any unlisted type count as slow.
     */
    private static boolean isFastMobileNetwork() {
		TelephonyManager telephonyManager = (TelephonyManager) me
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;

		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * No network, or one that is not connected, gives 0, and WIFI gives 4. MOBILE with a default
	 * proxy host gives 1; without one it gives 3 or 2 depending on isFastMobileNetwork. Any other
	 * type name stays 0. For example, MOBILE with no proxy on LTE gives 3.
	 */
	public static int jgetNetWorkType() {
		ConnectivityManager connectivity = (ConnectivityManager) me
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		int mNetWorkType = NETWORKTYPE_INVALID;
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				// isEmpty is also true for null, so a missing proxy host counts as a direct
				// connection.
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork()) {
						mNetWorkType = NETWORKTYPE_3G;
					} else {
						mNetWorkType = NETWORKTYPE_2G;
					}
				} else {
					mNetWorkType = NETWORKTYPE_WAP;
				}
			}
		}

		return mNetWorkType;
	}
	public static void jBaiduStat(String eventId, String eventLabel, String key, String value)
	{
	}
	public static void jdirectExit()
	{  
		me.finish();
		sgObj.onDestroy();
		System.exit(0);
	}
	/**
	 * Queues into the service's static list whether or not the service is running, but nothing
	 * fires until startService. h is on a 24-hour clock and is matched exactly to the second; for
	 * example, (true, 20, 0, 0, ...) fires at 20:00:00 every day.
	 */
	public static void addMessage(boolean repeat,int h, int m, int s, String pszContent, String pszTitle)
	{
		NotificationMessage nmObj=new NotificationMessage();
		nmObj.setMessage(pszContent, pszTitle);
		nmObj.setTime(h,m,s);
		nmObj.repeat=repeat;
		CCNotifitionService.addMessage(nmObj);
	}
	/**
	 * Calling this again while the service runs does not add a second poll thread, because onStart
	 * reuses the existing one.
	 */
	public static void startService(){
		Intent intent= new Intent();
		intent.setClass(sgObj,CCNotifitionService.class);
		sgObj.startService(intent);
		Log.v("mylog", "start service");
	}
	public static void stopService(){
		Intent intent= new Intent();
		intent.setClass(sgObj,CCNotifitionService.class);
		sgObj.stopService(intent);
		// Clears the queue after stopping, so no earlier entry fires if the service is started
		// again.
		CCNotifitionService.clearMessage();
		Log.v("mylog", "stop service");
	}
    /**
     * Built during static initialisation without an explicit Looper, so it is bound to the looper
     * of the thread that initialises the class. It expects obj to be a String[] with at least two
     * elements.
     */
    private static Handler mHandler = new Handler( new Handler.Callback() {
    	public boolean handleMessage(Message msg) {
    		String[] texts = (String [])msg.obj;
    		mDialog.setTitle(texts[0]);
    		mDialog.setMessage(texts[1]);
    		mDialog.show();
    		return true;
    	}
    });
    
	//网游  游天sdk
    //登录
    protected void doSdkLogin(final boolean isLandScape) {

        // The SDK always receives true here, whatever isLandScape holds.
        sdkmanager.showLogin(getContext(), true, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallback) {
                // On success, sends code 0 with sign, logintime and username; if a put throws, the
                // fields added before it are still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("sign", logincallback.sign);
                    json.put("logintime",logincallback.logintime);
                    json.put("username",logincallback.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeLoginCallbacks(0, json.toString());
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // On failure, sends code 1 with the SDK error code and message.
                JSONObject json = new JSONObject();
                try {
                    json.put("code", errorMsg.code);
                    json.put("msg", errorMsg.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeLoginCallbacks(1, json.toString());
            }
        });
    }

    /**
     * Can be called from any thread; the login UI is started on the activity's UI thread.
     */
    public static void showLogin(final boolean isLandScape) {
        sgObj.runOnUiThread(new Runnable() {
            public void run() {
                sgObj.doSdkLogin(isLandScape);
            }
        });
    }
    
    //支付
    
    protected void doSdkPay(final String  orderId,final String amount,final String pszTransactionNum,final String pszRoleId,
			 final String pszRoleName,final String pszUserId,final String pszUserName,final String pszNotifyUrl,
			 final String pszCustomInfo,final boolean isLandScape) {
    	sdkmanager.showPay(getContext(), pszUserId, amount, pszCustomInfo, pszRoleId, pszRoleName, orderId, 
    			
    			new OnPaymentListener(){

					@Override
					public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
						 JSONObject json = new JSONObject();
						 try {
			                    json.put("money", callbackInfo.money);
			                    json.put("msg", callbackInfo.money);
			                } catch (JSONException e) {
			                    e.printStackTrace();
			                }
			                nativePayCallbacks(0, json.toString());
					}

					@Override
					public void paymentError(PaymentErrorMsg errorMsg) {
						 // On failure, sends code 1 with code, money and msg.
						 JSONObject json = new JSONObject();
			                try {
			                    json.put("code", errorMsg.code);
			                    json.put("money", errorMsg.money);
			                    json.put("msg", errorMsg.msg);
			                } catch (JSONException e) {
			                    e.printStackTrace();
			                }
			                nativePayCallbacks(1, json.toString());
						
					}
            		
            	});
    }
    /**
     * Moves to the UI thread and always passes true as the landscape flag.
     */
    public static void sdkPay(final String  orderId,final String amount,final String pszTransactionNum,final String pszRoleId,
			 final String pszRoleName,final String pszUserId,final String pszUserName,final String pszNotifyUrl,final String pszCustomInfo) {
        sgObj.runOnUiThread(new Runnable() {
            public void run() {
                sgObj.doSdkPay(orderId, amount, pszTransactionNum, pszRoleId, pszRoleName, pszUserId, pszUserName, pszNotifyUrl,pszCustomInfo, true);
            }
        });
    }
    /**
     * Native entry points; the listeners above report login and pay results through them with 0
     * for success and 1 for error, plus a JSON payload.
     */
    public static native void nativeLoginCallbacks(int code, String json);
    public static native void nativeSwitchLoginCallbacks(int code, String json);
    public static native void nativePayCallbacks(int code, String json);
    public static native void nativeChenmiCallbacks(int code, String json);
}
