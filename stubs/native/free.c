/* Stand-in for the native library libfree.so (not the real one, which cannot be had): the
 * client credentials that HRMSApplication reads. No real secret and no licence key: each getter
 * answers a neutral token of its own, the ids answer a setting (default 0), and
 * channelLicenseKey answers empty. */
#include "native_common.h"

static jstring setting(JNIEnv *env, const char *key, const char *fallback) {
    jstring value = system_property(env, key);
    return value != NULL ? value : (*env)->NewStringUTF(env, fallback);
}

#define APP(name) Java_in_co_zendalio_cris_hrmsMobileApplication_free_HRMSApplication_##name

JNIEXPORT jstring JNICALL APP(password)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "password"); }
JNIEXPORT jstring JNICALL APP(clientId)(JNIEnv *env, jobject thiz) { return setting(env, "app.client.id", "0"); }
JNIEXPORT jstring JNICALL APP(channelId)(JNIEnv *env, jobject thiz) { return setting(env, "app.channel.id", "0"); }
JNIEXPORT jstring JNICALL APP(channelLicenseKey)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL APP(appName)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "appName"); }
JNIEXPORT jstring JNICALL APP(appPackagename)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "appPackagename"); }
