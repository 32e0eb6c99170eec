package com.cyvatix.sdk.inner.storage;

/**
 * Where the channel SDK keeps its files; set at init.
 */
public class StorageConfig {
    /** The temporary file of a one-click registration, deleted when the registration fails. */
    public static String tempFilePath = "";
}
