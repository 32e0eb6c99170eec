/*
 * Connects a JavaScript game running in MainActivity to native Android and SDK services.
 * handleMessage parses each JSON message, reads "evtName" and dispatches to a private handler on
 * the one shared instance. Handlers call the SDK user and pay APIs, report device data, download
 * and extract patch zips, write a client-branch file and restart, or launch intents. Replies go
 * back as JSON strings through sendMessageToJs, mostly posted to the UI thread. initSdk must store
 * the activity before any message arrives, and getInstance must have created the instance, or
 * handleMessage ignores every message.
 */
package org.egret.launcher.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melredor.MelreDorPay;
import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.verify.MelreDorToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.launcher.sylib.DeviceInfo;
import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in two static fields, so every caller shares one activity and one instance for
 * the whole process.
 */
public class PlatformMgr {
    /**
     * Created lazily by getInstance; while it is null, handleMessage returns without doing
     * anything.
     */
    private static PlatformMgr gPlatformMgr = null;
    /**
     * Set only by initSdk, and used by every handler and SDK callback for threading, intents,
     * system services and sending JSON to the script.
     */
    private static MainActivity gContext = null;

    /**
     * Protected so instances come from getInstance rather than direct construction elsewhere.
     */
    protected PlatformMgr() {

    }

    /**
     * Replies with event "activeDevice" and the same device fields as sendDeviceInfo, minus
     * packageName; it runs on the caller's thread, not the UI thread.
     */
    private void activeDevice() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("evtName", "activeDevice");
            jsonObj.put("deviceNum", DeviceInfo.getIMEI());
            jsonObj.put("deviceType", DeviceInfo.getModel());
            jsonObj.put("deviceOS", DeviceInfo.getVersion());
            jsonObj.put("telephoneNet", DeviceInfo.getTelephoneNet());
            jsonObj.put("connectWay", DeviceInfo.getInternetConnectionName());
            jsonObj.put("stageSize", DeviceInfo.getStageSize());
            jsonObj.put("ipAddress", DeviceInfo.getHostIpAddress());
            jsonObj.put("channelId", MelreDorSDK.getInstance().getCurrChannel());
            String textStr = jsonObj.toString();
            gContext.sendMessageToJs(textStr);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Empties the patch directory under both writable roots, first the one chosen by true and then
     * the one chosen by false, but keeps the directories themselves. isReload becomes true if
     * either directory existed. For example, if the first exists and its contents delete fine
     * while the second is absent, the reply is isSuccess true, isReload true; if the first
     * deletion fails, the second root is skipped.
     */
    private void clearDownDir() {
        boolean isSuccess = true;
        boolean isReload = false;
        // Builds the same directory that startUpdate downloads and extracts into: a writable root
        // plus a folder derived from the fixed game index URL.
        String finalAddr = DeviceInfo.getWritablePath(true) + DeviceInfo.getFileDirByUrl("https://cdn.h5game.example/release/mini/index.html");
        File clearDir = new File(finalAddr);
        if(clearDir.exists() && clearDir.isDirectory())  {
            isSuccess = deleteDirectory(finalAddr,false);
            isReload = true;
        }
        if(isSuccess) {
            finalAddr = DeviceInfo.getWritablePath(false) + DeviceInfo.getFileDirByUrl("https://cdn.h5game.example/release/mini/index.html");
            clearDir = new File(finalAddr);
            if(clearDir.exists() && clearDir.isDirectory())  {
                isSuccess = deleteDirectory(finalAddr,false);
                isReload = true;
            }
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("evtName", "clearDir");
            jsonObj.put("isSuccess", isSuccess);
            jsonObj.put("isReload", isReload);
            String textStr = jsonObj.toString();
            gContext.sendMessageToJs(textStr);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Deletes everything under dirPath depth-first and stops at the first file or folder that
     * fails to delete, leaving the rest in place. It returns false when the path is missing or not
     * a directory. Top-level calls pass toDeleteRoot false to keep the folder; the recursive calls
     * pass true so that subfolders are removed once they are empty.
     */
    private boolean deleteDirectory(String dirPath,boolean toDeleteRoot) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dirPath.endsWith(File.separator)) {
            // Normalising the trailing separator makes "a/b" and "a/b/" name the same folder.
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = files[i].delete();
                if (!flag)
                    break;
            } // 删除子目录
            else {
                // Each child folder is emptied and then removed, because of toDeleteRoot true,
                // before its success decides whether the loop continues.
                flag = deleteDirectory(files[i].getAbsolutePath(),true);
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if(toDeleteRoot) {
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        }
        // When the root is kept, flag is true here, so an already-empty folder also counts as
        // success.
        return flag;
    }


    /**
     * On a new thread, makes sure that each entry in updateInfo (version, time, size) has a local
     * zip of exactly "size" bytes. It resumes partial files with an HTTP Range request and
     * restarts files that are too large. Once every file matches, it sends code 6 and extracts the
     * zips in array order. Update codes: 0 bad HTTP status, 1 wrong final size, 3 progress bytes,
     * 5 exception. Any failure stops the whole batch.
     */
    private void downloadGameRes(final String patchUrl,final JSONArray updateInfo,final String targetPath) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                HttpURLConnection con = null;
                try {
                    int length = updateInfo.length();
                    int resultIndex = 0;
                    String[] resList = new String[length];
                    String[] versionList = new String[length];
                    for(int i=0; i < length; i++) {
                        JSONObject tempObj = updateInfo.getJSONObject(i);
                        String version = tempObj.getString("version");
                        String time = tempObj.getString("time");
                        int patchSize = tempObj.getInt("size");
                        // Example: targetPath "/p/" and version "12" give "/p/game12.zip", so each
                        // version has its own file that survives between attempts.
                        String localAddr = targetPath + "game" + version +".zip";
                        File targetFile = new File(localAddr);
                        long existSize = 0;
                        if(targetFile.exists()) {
                            existSize = targetFile.length();
                        }
                        // A file whose length already equals the expected size counts as complete
                        // and is not fetched again; only the length is compared.
                        if(existSize != patchSize) {
                            // A file larger than expected cannot be resumed, so it is deleted and
                            // downloaded again from byte zero.
                            if (existSize > patchSize) {
                                targetFile.delete();
                                existSize = 0;
                            }

                            // No separator is inserted after patchUrl. Example: patchUrl "P/",
                            // version "12", time "t" give "P/12/t/patch-12.zip".
                            String path = patchUrl + version + "/" + time + "/" + "patch-" + version +".zip";
                            Log.d("sanguo", "downing patch file Url = " + path);
                            URL url = new URL(path);
                            con = (HttpURLConnection) url.openConnection();

                            // Example: 1000 bytes already on disk sends "bytes=1000-" and reports
                            // 1000 with code 3, so the script's running total includes the part
                            // already held.
                            if (existSize != 0) {
                                String end = "bytes=" + existSize + "-";
                                con.setRequestProperty("Range", end);
                                String tempStr = String.valueOf(existSize);
                                sendUpdateMsg(3, tempStr);
                            }
                            int responseCode = con.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                                in = con.getInputStream();
                                // The file is opened in append mode, so the new bytes follow the
                                // partial content kept from earlier attempts.
                                out = new FileOutputStream(targetFile, true);
                                byte[] b = new byte[4096];
                                int nRead = 0;
                                int readAllLength = 0;
                                while ((nRead = in.read(b)) != -1) {
                                    out.write(b, 0, nRead);
                                    readAllLength += nRead;
                                    String tempStr = String.valueOf(nRead);
                                    // Each chunk's byte count is sent as its own code 3 message,
                                    // so the script has to add up the increments to show progress.
                                    sendUpdateMsg(3, tempStr);
                                }

                                Log.d("sanguo", "patch downing readAllLength = " + readAllLength);
                                Log.d("sanguo", "patch downing existSize = " + existSize);
                                Log.d("sanguo", "patch downing patchSize = " + patchSize);

                                // Streams are closed and set to null before the size check, so
                                // that the file can be deleted or unzipped and the finally block
                                // does not close them a second time.
                                out.close();
                                out = null;
                                in.close();
                                in = null;
                                con.disconnect();
                                con = null;

                                // Example: existSize 1000 plus 4000 read matches a size of 5000.
                                // Any other total deletes the file, sends code 1 and abandons the
                                // remaining entries.
                                if(readAllLength + existSize != patchSize) {
                                    targetFile.delete();
                                    sendUpdateMsg(1, "");
                                    return;
                                }
                                else {
                                    resList[resultIndex] = localAddr;
                                    versionList[resultIndex] = version;
                                    ++resultIndex;
                                }
                            } else {
                                Log.d("sanguo", "downing error code = " + responseCode);
                                con.disconnect();
                                con = null;
                                // References are set to null so that the finally block only
                                // disconnects what is still open.
                                out = null;
                                in = null;
                                sendUpdateMsg(0, "");
                                return;
                            }
                        }
                        else {
                            resList[resultIndex] = localAddr;
                            versionList[resultIndex] = version;
                            ++resultIndex;
                        }
                    }
                    if(resultIndex != length) {
                        sendUpdateMsg(2, "");
                        return;
                    }
                    // Extraction runs on this same background thread, after code 6 tells the
                    // script that downloading has finished.
                    sendUpdateMsg(6, "");
                    unzip(resList,versionList);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    sendUpdateMsg(5, "");
                }finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if(con != null) {
                            con.disconnect();
                        }
                    }
                    catch (Exception ee) {
                        ee.printStackTrace();
                        CrashReport.postCatchedException(ee);
                        sendUpdateMsg(5, "");
                    }
                }
            }
        };
        Thread downThread = new Thread(run);
        downThread.start();
    }

    /**
     * Carries out one action chosen by "itemName", using "content" as its argument. "verToBugly"
     * stores content as crash-report user data under "version". "openUrl" views a URI. "clipText"
     * copies the text and shows a toast. "jumpApp" launches an installed package. "downInShop"
     * opens a store page. Unknown names do nothing. Non-JSON exceptions, such as no activity being
     * able to handle an intent, are only logged.
     */
    private void executeOtherInfo(JSONObject jsonObj) {
        try {
            String itemName = jsonObj.getString("itemName");
            String content = jsonObj.getString("content");
            if (itemName.equals("verToBugly")) {
                CrashReport.putUserData(gContext, "version", content);
            }
            else if (itemName.equals("openUrl")) {
                Uri uri = Uri.parse(content);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                gContext.startActivity(it);
            }
            else if (itemName.equals("clipText")) {
                // The clipboard API used here needs HONEYCOMB; older devices only get a toast
                // saying that copying is not supported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cm = (ClipboardManager) gContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("simple text", content);
                    cm.setPrimaryClip(mClipData);
                    // Toasts must be shown on the UI thread, while this handler runs on whatever
                    // thread delivered the message.
                    gContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(gContext, "复制成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    gContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(gContext, "不支持复制文本信息功能", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
            else if(itemName.equals("jumpApp")) {
                Intent pi = gContext.getPackageManager().getLaunchIntentForPackage(content);
                // Null means no launchable package has that name; in that case nothing opens and
                // the script is not told.
                if (null != pi) {
                    pi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    gContext.startActivity(pi);
                }
            }
            else if(itemName.equals("downInShop")) {
                // Content must be "package;store". Example: "com.a.b;none" opens the details page
                // for com.a.b and lets the system pick the store. Any other number of parts
                // returns silently.
                String[] temArray = content.split(";");
                if(temArray.length != 2) return;
                String pkgName = temArray[0];
                String marketName = temArray[1];
                Uri uri = Uri.parse("market://details?id=" + pkgName);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Naming a store package restricts the intent to that store app instead of
                // offering a chooser.
                if(!marketName.equals("none")) {
                    it.setPackage(marketName);
                }
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gContext.startActivity(it);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } catch (Exception e) {
            Log.w("executeOtherInfo", "error happen");
            e.printStackTrace();
        }
    }



    /**
     * Replies with event "hairSize", a height that is always 0 and the activity's isNormal flag,
     * built on the UI thread.
     */
    private void getHairSizeAndStart() {
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isNormal = gContext.getIsNormalVer();
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("evtName", "hairSize");
                    jsonObj.put("height", 0);
                    jsonObj.put("isNormal",isNormal);
                    String textStr = jsonObj.toString();
                    gContext.sendMessageToJs(textStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    /**
     * Lazy creation with no locking, so the first call decides the instance that handleMessage
     * will use.
     */
    public static PlatformMgr getInstance() {
        if (gPlatformMgr == null) {
            gPlatformMgr = new PlatformMgr();
        }
        return gPlatformMgr;
    }

    /**
     * The static entry point for script messages. It parses the JSON, switches on "evtName" and
     * ignores unknown names. Malformed JSON or a missing evtName is only reported to the crash
     * service. Handlers run on the caller's thread unless they post work to the UI thread
     * themselves.
     */
    public static void handleMessage(String message) {
        if (gPlatformMgr == null) {
            return;
        }
        try {
            Log.d("sanguo", "handleMessage.................................... message:" + message);
            JSONObject jsonObj = new JSONObject(message);
            String evtName = jsonObj.getString("evtName");
            if (evtName.equals("login")) {
                gPlatformMgr.login(jsonObj);
            }else if (evtName.equals("pay")) {
                gPlatformMgr.pay(jsonObj);
            }else if (evtName.equals("logout")) {
                gPlatformMgr.logout(jsonObj);
            }
            else if (evtName.equals("quit")) {
                gPlatformMgr.quitGame(jsonObj);
            }
            else if (evtName.equals("createRole")) {
                gPlatformMgr.sendCreateRole(jsonObj);
            }
            else if (evtName.equals("submitRoleInfo")) {
                gPlatformMgr.submitRoleInfo(jsonObj);
            }
            else if (evtName.equals("switchAccount")) {
                gPlatformMgr.switchAccount(jsonObj);
            }
            else if (evtName.equals("gameQuit")) {
                // Ends the process at once, without going through the SDK exit flow that quitGame
                // uses.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if(evtName.equals("activeDevice")) {
                gPlatformMgr.activeDevice();
            }
            else if(evtName.equals("deviceInfo")) {
                gPlatformMgr.sendDeviceInfo();
            }
            else if(evtName.equals("updateZip")) {
                gPlatformMgr.startUpdate(jsonObj);
            }
            else if(evtName.equals("hairSize")) {
                gPlatformMgr.getHairSizeAndStart();
            }
            else if(evtName.equals("switchClient")) {
                gPlatformMgr.switchClientVersion(jsonObj);
            }
            else if(evtName.equals("clearDir")) {
                gPlatformMgr.clearDownDir();
            }
            else if(evtName.equals("otherInfo")) {
                gPlatformMgr.executeOtherInfo(jsonObj);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Only starts the SDK login on the UI thread; the outcome reaches the script later as a
     * "login" message from onAuthResult.
     */
    private void login(JSONObject jsonObj) {
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorUser.getInstance().login();
            }
        });

    }

    private void logout(JSONObject jsonObj) {
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorUser.getInstance().logout();
            }
        });

    }

    /**
     * Copies the purchase fields from the script into SDK pay parameters, with the quantity fixed
     * at 1 and the currency fixed at "CNY", then starts payment on the UI thread. The SDK's
     * onPayResult callback below forwards nothing to the script.
     */
    private void pay(JSONObject jsonObj) {
        final MLPayParams payData = new MLPayParams();
        try {
            payData.setProductId(jsonObj.getString("productId"));
            payData.setProductName(jsonObj.getString("productName"));
            payData.setProductDesc(jsonObj.getString("productDesc"));
            // Price and roleLevel are read as integers here, whereas submitRoleInfo reads
            // roleLevel as a string.
            payData.setPrice(jsonObj.getInt("price"));
            payData.setBuyNum(1);
            payData.setServerId(jsonObj.getString("serverID"));
            payData.setServerName(jsonObj.getString("serverName"));
            payData.setRoleId(jsonObj.getString("roleID"));
            payData.setRoleName(jsonObj.getString("roleName"));
            payData.setRoleLevel(jsonObj.getInt("roleLevel"));
            payData.setVip(jsonObj.getString("vip"));
            payData.setCurrency("CNY");
            payData.setExtension(jsonObj.getString("extension"));
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorPay.getInstance().pay(gContext, payData);
            }
        });
    }

    /**
     * Uses the SDK's own exit flow when the SDK supports "exit". Otherwise it echoes a "quit"
     * event back to the script, which then handles quitting itself.
     */
    private void quitGame(JSONObject jsonObj) {
        if (MelreDorUser.getInstance().isSupport("exit")) {
            gContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().exit();
                }
            });
        }
        else {
            try {
                JSONObject jsonObj2 = new JSONObject();
                jsonObj2.put("evtName", "quit");
                String textStr = jsonObj2.toString();
                gContext.sendMessageToJs(textStr);
            } catch (JSONException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    private void sendCreateRole(JSONObject jsonObj) {

    }

    /**
     * Same device fields as activeDevice under event "deviceInfo", plus the app package name,
     * which is empty when no activity is stored.
     */
    private void sendDeviceInfo() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("evtName", "deviceInfo");
            jsonObj.put("deviceNum", DeviceInfo.getIMEI());
            jsonObj.put("deviceType", DeviceInfo.getModel());
            jsonObj.put("deviceOS", DeviceInfo.getVersion());
            jsonObj.put("telephoneNet", DeviceInfo.getTelephoneNet());
            jsonObj.put("connectWay", DeviceInfo.getInternetConnectionName());
            jsonObj.put("stageSize", DeviceInfo.getStageSize());
            jsonObj.put("ipAddress", DeviceInfo.getHostIpAddress());
            jsonObj.put("channelId", MelreDorSDK.getInstance().getCurrChannel());

            String packageNameStr = gContext != null ?  gContext.getPackageName() : "";
            jsonObj.put("packageName", packageNameStr);

            String textStr = jsonObj.toString();
            gContext.sendMessageToJs(textStr);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Posts one "updateZip" reply to the UI thread, so background download code can call it.
     * Codes: 0 HTTP error, 1 size mismatch, 2 count mismatch, 3 progress bytes, 4 zip missing, 5
     * exception, 6 extraction starting, 7 entry extracted, 8 zip done, 9 all done. "params"
     * carries the byte count for code 3 or the version for code 8.
     */
    private void sendUpdateMsg(final int code,final String params) {
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("evtName", "updateZip");
                    jsonObj.put("code", code);
                    if (params != "") {
                        jsonObj.put("params", params);
                    }
                    String textStr = jsonObj.toString();
                    gContext.sendMessageToJs(textStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    /**
     * Picks the writable root from the activity's normal-version flag and builds the same patch
     * folder that clearDownDir empties. It creates the folder, then hands the patch URL and update
     * list to the background download.
     */
    private void startUpdate(JSONObject jsonObj) {
        String originAddr = DeviceInfo.getWritablePath(gContext.getIsNormalVer()) + DeviceInfo.getFileDirByUrl("https://cdn.h5game.example/release/mini/index.html");
        Log.d("sanguo", "startUpdate local file dir = " + originAddr);
        File originFile = new File(originAddr);
        if(!originFile.exists()) {
            originFile.mkdirs();
        }
        try {
            downloadGameRes(jsonObj.getString("patchUrl"),jsonObj.getJSONArray("updateInfo"),originAddr);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Runs only when the SDK supports "submitExtraData". Script keys are renamed for the SDK, for
     * example dataType becomes eventName and roleID becomes roleId, and every value is read as a
     * string.
     */
    private void submitRoleInfo(JSONObject jsonObj) {

        if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
            final MLUserExtraData extraData = new MLUserExtraData();
            try {
                extraData.setParam("eventName", jsonObj.getString("dataType"));
                extraData.setParam("roleCTime", jsonObj.getString("roleCTime"));
                extraData.setParam("roleId", jsonObj.getString("roleID"));
                extraData.setParam("roleName", jsonObj.getString("roleName"));
                extraData.setParam("roleLevel", jsonObj.getString("roleLevel"));
                extraData.setParam("serverId", jsonObj.getString("serverID"));
                extraData.setParam("serverName", jsonObj.getString("serverName"));
                extraData.setParam("vipLevel", jsonObj.getString("vipLevel"));
            } catch (JSONException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }

            gContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().submitExtraData(extraData);
                }
            });
        }
    }

    /**
     * Starts the SDK account switch on the UI thread; the result comes back through the
     * onSwitchAccount callbacks as "outSwitch".
     */
    private void switchAccount(JSONObject jsonObj) {
        gContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorUser.getInstance().switchLogin();
            }
        });
    }


    /**
     * Saves the chosen branch as {"isNormal":bool} in branchFile.json inside the app path. It then
     * schedules the app's launch intent to fire about 100 ms later and exits the process, so the
     * app restarts and reads the new setting. A write failure is reported, but the restart still
     * happens.
     */
    private void switchClientVersion(JSONObject jsonObj) {
        try {
            boolean isNormal = jsonObj.getBoolean("isNormalVer");
            //写入文件配置
            String branchPath = DeviceInfo.getAppInsidePath()+"branchFile.json";
            File branchFile = new File(branchPath);
            FileWriter fw = null;
            try {
                fw = new FileWriter(branchFile);
                JSONObject tempJosn = new JSONObject();
                tempJosn.put("isNormal",isNormal);
                String branchContent = tempJosn.toString();
                Log.d("sanguo", "switchClientVersion content  =  " + branchContent);
                fw.write(branchContent);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }

            Intent intent = gContext.getBaseContext().getPackageManager().getLaunchIntentForPackage(gContext.getBaseContext().getPackageName());
            // FLAG_ONE_SHOT lets this pending intent be used only once, so the relaunch fires a
            // single time.
            PendingIntent restartIntent = PendingIntent.getActivity(gContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)gContext.getSystemService(Context.ALARM_SERVICE);
            // API 23+ uses setExactAndAllowWhileIdle so the alarm fires even in idle mode. API 19+
            // uses setExact because plain set may be deferred from KitKat on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
            }
            else {
                mgr.set(AlarmManager.RTC,System.currentTimeMillis()+100, restartIntent);
            }
            // The alarm is held by the system, so it still fires after this process has ended.
            System.exit(0);
        }
        catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Extracts each zip into the folder that contains it, in array order, so later versions
     * overwrite files with the same paths from earlier ones. After a zip is fully extracted it is
     * deleted and code 8 is sent with its version; code 9 follows the last one. A missing zip
     * (code 4) or any error (code 5) stops processing, leaving the remaining zips and any partly
     * extracted files in place.
     */
    private void unzip(String[] pathList,String[] versionList) {
        for(int index = 0; index < pathList.length; ++index) {
            String zipPath = pathList[index];
            File sourceFile = new File(zipPath);
            if (!sourceFile.exists()) {
                sendUpdateMsg(4, "");
                return;
            }
            final int BUFFER = 4096;
            String strEntry; // 保存每个zip的条目名称
            // The target is the zip's parent, which is the patch folder the download wrote into.
            String filePath = sourceFile.getParent() + "/";

            try {
                BufferedOutputStream dest = null; // 缓冲输出流
                FileInputStream fis = new FileInputStream(sourceFile);
                ZipInputStream zis = new ZipInputStream(
                        new BufferedInputStream(fis));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    try {
                        int count;
                        byte data[] = new byte[BUFFER];
                        strEntry = entry.getName();

                        File entryFile = new File(filePath + strEntry);
                        // Canonical paths resolve ".." and links. An entry such as "../x" that
                        // would land outside the target throws here, is caught below and ends
                        // extraction with code 5.
                        if (!isInsideDir(new File(filePath), entryFile)) {
                            throw new IOException("zip entry outside target dir: " + strEntry);
                        }
                        // Names ending in "/" are folder entries, so the folder is created and no
                        // data is read for them.
                        if (strEntry.endsWith("/")) {
                            entryFile.mkdirs();
                            continue;
                        }

                        // Parent folders are created here because a zip may list files without
                        // separate folder entries.
                        File entryDir = new File(entryFile.getParent());
                        if (!entryDir.exists()) {
                            entryDir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(
                                entryFile);
                        dest = new BufferedOutputStream(fos, BUFFER);
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                        fos.close();
                        // Sent once for each file written, but not for folder entries.
                        sendUpdateMsg(7, "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CrashReport.postCatchedException(ex);
                        if (dest != null) dest.close();
                        zis.close();
                        sendUpdateMsg(5, "");
                        return;
                    }
                }
                zis.close();
                fis.close();
            } catch (Exception cwj) {
                cwj.printStackTrace();
                CrashReport.postCatchedException(cwj);
                sendUpdateMsg(5, "");
                return;
            }
            // The zip is deleted only after all its entries are written, so a failed extraction
            // keeps the archive on disk.
            sourceFile.delete();
            sendUpdateMsg(8, versionList[index]);
        }
        sendUpdateMsg(9, "");
    }

    /**
     * Uses canonical paths plus a trailing separator so that sibling folders sharing a prefix do
     * not match. Example: with base "/d/game", "/d/game/a" is inside but "/d/game2/a" is not.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Hides the navigation bar with immersive sticky flags, but only on API 17+ devices of the two
     * checked brands that report a notch. One brand is checked through a package-manager system
     * feature, the other through a reflective platform call. Any failure in the reflective call
     * leaves the flag false, so nothing is hidden. It is also called after every login result.
     */
    public void hideNavigationBar() {
        //隐藏底部导航栏
        boolean hasNotchAtOPPO = false;
        boolean hasNotchAtVIVO = false;
        // Lower-casing makes the brand comparisons case-insensitive.
        String cur_brand = DeviceInfo.getBrand().toLowerCase();
        Log.d("sanguo", "hideNavigationBar the brand = " + cur_brand);
        if (cur_brand.equals("oppo")) {
            hasNotchAtOPPO = gContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if (cur_brand.equals("vivo")) {
            try {
                ClassLoader cl = gContext.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // isFeatureSupport is invoked as a static method, so the class object passed as
                // the receiver is not used as an instance.
                hasNotchAtVIVO = (boolean) (get.invoke(ftFeature, 0x00000020));
            } catch (ClassNotFoundException e) {
                Log.w("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.w("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.w("Notch", "hasNotchAtVivo Exception");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (hasNotchAtOPPO || hasNotchAtVIVO)) {
            View decorView = gContext.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Stores the activity first, because every callback below uses gContext. It then initialises
     * the SDK and registers one listener. Only the auth, logout and switch-account callbacks send
     * JSON to the script, each posted to the UI thread; onResult only logs, and the other
     * callbacks do nothing.
     */
    public void initSdk(MainActivity ctx) {
        gContext = ctx;
        MelreDorSDK.getInstance().init(ctx);
        MelreDorSDK.getInstance().setSDKListener(new MelreDorListener() {
            @Override
            public Bitmap onBitmap() {
                return null;
            }

            @Override
            public void onScreenCapturer(IScreenCapturerCallBack iScreenCapturerCallBack) {

            }

            @Override
            public void onInitResult(MLInitResult mlInitResult) {

            }

            @Override
            public void onLoginResult(Map map) {

            }

            @Override
            public void onAuthResult(final MelreDorToken loginResult) {
                gContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("evtName", "login");
                            boolean isSuccess = false;
                            // On failure only "evtName" and isSuccess false are sent; the token
                            // and channel are added only on success.
                            if (loginResult.isSuc()) {
                                jsonObj.put("token", loginResult.getToken());
                                // Concatenating "" sends the channel as a string here, whereas
                                // activeDevice and sendDeviceInfo put the raw value.
                                jsonObj.put("channelId", MelreDorSDK.getInstance().getCurrChannel() + "");
                                isSuccess = true;
                            }

                            jsonObj.put("isSuccess", isSuccess);
                            String textStr = jsonObj.toString();
                            gContext.sendMessageToJs(textStr);
                            // The navigation bar is hidden again after every auth result, whether
                            // it succeeded or failed.
                            hideNavigationBar();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }

            @Override
            public void onPayResult(MLPayResult mlPayResult) {

            }

            @Override
            public void onResult(final int code, final String message) {
                gContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MelreDorSDK", "onResult:" + message);
                        // Every code other than 8 also logs a second "default message" line;
                        // nothing is sent to the script.
                        if (code != 8) {
                            Log.d("MelreDorSDK", "default message:" + message);
                        }
                    }
                });
            }

            @Override
            public void onLogout() {
                gContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("evtName", "logout");
                            String textStr = jsonObj.toString();
                            gContext.sendMessageToJs(textStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                // Both onSwitchAccount overloads send the same "outSwitch" event; this one has no
                // data to pass.
                gContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("evtName", "outSwitch");
                            String textStr = jsonObj.toString();
                            gContext.sendMessageToJs(textStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount(Map map) {
                // The map argument is ignored, so the script receives an identical "outSwitch"
                // event from either overload.
                gContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("evtName", "outSwitch");
                            String textStr = jsonObj.toString();
                            gContext.sendMessageToJs(textStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }

            @Override
            public void onCustomData(String s) {

            }
        });
    }

    /**
     * Uses the same notch detection as hideNavigationBar, but makes the navigation bar translucent
     * through a window flag instead of hiding it with view UI flags.
     */
    public void setHideNavigationStatus() {
        boolean hasNotchAtOPPO = false;
        boolean hasNotchAtVIVO = false;
        String cur_brand = DeviceInfo.getBrand().toLowerCase();
        Log.d("sanguo", "setHideNavigationStatus the brand = " + cur_brand);
        if (cur_brand.equals("oppo")) {
            hasNotchAtOPPO = gContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if (cur_brand.equals("vivo")) {
            try {
                ClassLoader cl = gContext.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                hasNotchAtVIVO = (boolean) (get.invoke(ftFeature, 0x00000020));
            } catch (ClassNotFoundException e) {
                Log.w("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.w("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.w("Notch", "hasNotchAtVivo Exception");
            }
        }

        // The window flag is added only on API 17+ and only when one of the two brand checks found
        // a notch; otherwise the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (hasNotchAtOPPO || hasNotchAtVIVO)) {
            Window _window = gContext.getWindow();
            _window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

}
