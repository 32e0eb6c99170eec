package com.cyvatix.sdk.pay.inner.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * DownloadManager 下載 id → Download 目錄下的 apk 檔名; InstallApkReceiver 在下載完成時安裝.
 */
public class DownloadRegistry {
    /**
     * Keys are DownloadManager download ids; values are file names, not full paths.
     */
    public static Map<Long, String> fileNames = new HashMap<>();
}
