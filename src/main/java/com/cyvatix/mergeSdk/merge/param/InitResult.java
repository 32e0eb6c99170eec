/*
 * Holds the outcome of an SDK initialisation: an isSDKExit flag and an optional extension string,
 * both changeable through setters.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * 初始化结果封装类
 */
public class InitResult {
    private boolean           isSDKExit;
    private String            extension;

    /**
     * Leaves isSDKExit false and extension null; the other constructors set one or both.
     */
    public InitResult() {
    }

    public InitResult(boolean isSDKExit) {
        this.isSDKExit = isSDKExit;
    }

    public InitResult(boolean isSDKExit, String extension) {
        this.isSDKExit = isSDKExit;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isSDKExit() {
        return isSDKExit;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSDKExit(boolean sdkExit) {
        isSDKExit = sdkExit;
    }
}
