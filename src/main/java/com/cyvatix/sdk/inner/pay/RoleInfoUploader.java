/*
 * Uploads the player's role data from an ExtraData through RoleService on a background
 * AsyncRequestTask. It reports the outcome through SdkCore, with no dialog or loading view
 * involved.
 */
package com.cyvatix.sdk.inner.pay;

import android.content.Context;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.RoleService;

public class RoleInfoUploader {

    private Context context;

    public RoleInfoUploader(Context context) {
        this.context = context;
    }

    public void upload(final ExtraData extraData) {
        AsyncRequestTask task = new AsyncRequestTask(new TaskCallback() {
                    public void onStart() {
                    }

                    public void onProgress(int progress) {
                    }

                    public ApiResponse doRequest() {
                        // Runs on the background thread; extraData is captured as given, with no
                        // copy made here.
                        return new RoleService().uploadRoleInfo(extraData);
                    }

                    public void onResult(ApiResponse result) {
                        try {
                            // A null response makes this line throw, and the catch reports it like
                            // a non-1 or missing code. The report is COM_ENTERGAME_FAIL with a
                            // message about an error uploading role info.
                            if (result.state.getInt("code") == 1) {
                                SdkCore.getInstance().notifyRoleInfoUploaded();
                            } else {
                                SdkCore.getInstance().notifyFailure(ReturnCode.COM_ENTERGAME_FAIL, "上传游戏角色信息时出错");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            SdkCore.getInstance().notifyFailure(ReturnCode.COM_ENTERGAME_FAIL, "上传游戏角色信息时出错");
                        }

                    }
                }
        );
        task.execute();
    }

}
