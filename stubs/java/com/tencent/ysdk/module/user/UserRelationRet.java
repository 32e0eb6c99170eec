/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the answer to a query of a user's relations. */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public int platform;
    public String msg = "";
    public Vector<PersonInfo> persons = new Vector<>();
}
