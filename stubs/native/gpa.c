/*
 * Stand-in for the native library "GPA" that com.JallaVex.Ws.WsConnection loads
 * (System.loadLibrary("GPA")). The real library is not part of the project; this one
 * holds no key material of its own: every value comes from a setting (environment variable)
 * of the process that runs the app.
 *
 *   getNative()       extra cookie appended to the Cookie header of every request
 *                     ("name=value")                              <- GPA_COOKIE   (unset: "")
 *   getAppIdNative()  name of the server cookie whose value selects the key version
 *                                                                 <- GPA_APP_ID   (unset: "", no cookie matches)
 *   getNativeIV()     IV for the credential cipher (crypto.CryptoHelper uses AES/CBC
 *                     with it when it is 16 bytes long)           <- GPA_IV       (unset: "")
 *   GetGPA(true, ...) default credential key                      <- GPA_KEY      (unset: "")
 *   GetGPA(false, d1..d5)  key of the version given by the five digits of that cookie
 *                                                                 <- GPA_KEY_<d1..d5>, else GPA_KEY
 *   getPartCode(s, i) the character code at index i of s (WsConnection subtracts '0');
 *                     0 when s is null or i is out of range.
 *
 * The key and IV are used only when credential encryption is on (AppGlobals.isNotifyEnabled()).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_JallaVex_Ws_WsConnection_GetGPA(JNIEnv *env, jobject self, jboolean mgr,
                                         jint a, jint b, jint c, jint d, jint e)
{
    jint digits[5] = { a, b, c, d, e };
    char name[32];
    int i;

    if (mgr)
        return setting(env, "GPA_KEY");

    for (i = 0; i < 5; i++) {
        if (digits[i] < 0 || digits[i] > 9)
            return setting(env, "GPA_KEY");
    }
    snprintf(name, sizeof(name), "GPA_KEY_%d%d%d%d%d", a, b, c, d, e);
    if (getenv(name) != NULL)
        return setting(env, name);
    return setting(env, "GPA_KEY");
}

JNIEXPORT jint JNICALL
Java_com_JallaVex_Ws_WsConnection_getPartCode(JNIEnv *env, jobject self, jstring cookie, jint index)
{
    jsize length;
    jchar code;

    if (cookie == NULL)
        return 0;
    length = (*env)->GetStringLength(env, cookie);
    if (index < 0 || index >= length)
        return 0;
    (*env)->GetStringRegion(env, cookie, index, 1, &code);
    return (jint) code;
}

JNIEXPORT jstring JNICALL
Java_com_JallaVex_Ws_WsConnection_getNativeIV(JNIEnv *env, jobject self)
{
    return setting(env, "GPA_IV");
}

JNIEXPORT jstring JNICALL
Java_com_JallaVex_Ws_WsConnection_getAppIdNative(JNIEnv *env, jobject self)
{
    return setting(env, "GPA_APP_ID");
}

JNIEXPORT jstring JNICALL
Java_com_JallaVex_Ws_WsConnection_getNative(JNIEnv *env, jobject self)
{
    return setting(env, "GPA_COOKIE");
}
