/*
 * libMLFunc: the natives of com.solnomex.account.MLFunc that the app calls.
 *   getSolnomexSign(src): lowercase hex MD5 of the UTF-8 text (the request sign; the stand-in server checks the same).
 *   getEnKey():           the key AESEncode derives its local credential key from.
 */
#include <jni.h>
#include <stdio.h>

static const char EN_KEY[] = "solnomex-local-credentials-v1";

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getEnKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, EN_KEY);
}

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getSolnomexSign(JNIEnv *env, jclass cls, jstring src)
{
    if (src == NULL) {
        return NULL;
    }
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B");

    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, src, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) raw[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}
