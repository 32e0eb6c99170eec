package com.cyvatix.mergeSdk.merge.plugin;

import com.cyvatix.mergeSdk.merge.IShare;
import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.ShareParams;

/**
 * Hands the merge SDK's shares to the channel's IShare named in the merge settings (SHARE_PLUGIN), if any.
 */
public class SharePlugin {
    private static SharePlugin instance;
    private final IShare share;

    private SharePlugin() {
        // Uses MergeSdk's activity at the time of the first getInstance call. The plugin is built
        // only once, so a later activity is never used.
        share = (IShare) PluginLoader.load("SHARE_PLUGIN", MergeSdk.getInstance().getActivity());
    }

    public static SharePlugin getInstance() {
        if (instance == null) {
            instance = new SharePlugin();
        }
        return instance;
    }

    public void share(ShareParams params) {
        // Without a share plugin, a share is only logged and dropped.
        if (share == null) {
            LogUtil.d("share: no share plugin");
            return;
        }
        share.share(params);
    }
}
