/*
 * Payment entry point, created lazily as a single shared instance. pay stops with a tip unless
 * product name, product id, role id and role name are all non-empty, then hands an empty
 * channel-extras map to toChannelPayExt. toGetOrder targets /v2/Pay/Order on the main URL. Only
 * when the user token exists and reports success does it run MLOrderTask and report the pay event
 * if supported; otherwise it posts LoginRequiredRunnable.
 */
package com.melredor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLPay;
import com.melredor.sdk.utils.MLUtils;

import java.util.HashMap;
import java.util.Map;

public class MelreDorPay extends UMLPay {
    private static MelreDorPay instance;
    public static MelreDorPay getInstance()
    {
        if(instance==null) {
        	instance=new MelreDorPay();
        }
        return instance;
    }
    public void channelPay(MLPayParams payParams) {
    	pay(payParams);
    }
    public void pay(Activity activity, MLPayParams payParams) {
    	
        if(MLUtils.isNullorEmpty(payParams.getProductName())||MLUtils.isNullorEmpty(payParams.getProductId())||MLUtils.isNullorEmpty(payParams.getRoleId())||MLUtils.isNullorEmpty(payParams.getRoleName()))
        {
            MLSDK.getInstance().showTips("支付关键参数缺失，请参照文档检查");
            return ;
        }
        Map channelExt=new HashMap();
        
        toChannelPayExt(activity,payParams,channelExt);

    }

    public void toGetOrder(Activity activity, MLPayParams payParams,Map channelExt) {
        String strOpenApi = MLSDK.getInstance().getMainURL() + "/v2/Pay/Order";
        if (strOpenApi != null && !strOpenApi.equals("")) {
        	if(MLSDK.getInstance().getUToken()!=null&&MLSDK.getInstance().getUToken().isSuc()) {
        		 // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
        		 // waiting on the default serial executor.
        		 new MLOrderTask(activity,strOpenApi,channelExt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,payParams);
                 //支付流程数据上报
                 if(MLDataReport.getInstance().isSupport("pay"))
                 {
                 	MLDataReport.getInstance().pay(payParams);
                 }
        	}else {
        		MLSDK.getInstance().runOnMainThread(new LoginRequiredRunnable(this));
        	}   	
        }
        else
        {
        	Log.e("MelreDor", "获取订单地址为空");
        }
    }
}
