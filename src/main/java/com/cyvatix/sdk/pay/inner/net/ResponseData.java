/*
 * Holds a reply's state and data JSON objects. toString prints both only when both are set;
 * otherwise it prints null for both.
 */
package com.cyvatix.sdk.pay.inner.net;

import org.json.JSONObject;

public class ResponseData {
	
    /**
     * 回傳的狀態
     */
    public JSONObject state;
    
    /**
     * 回傳的内容 
     */ 
    public JSONObject data;
    
	@Override
	public String toString() { 
		if(state!=null&&data!=null){
			return "{\"state\":" + state.toString() + ",\"data\":" + data.toString() + "}";
		}else{
			return "{\"state\":null" + ",\"data\":null}";
		}
	}
}
