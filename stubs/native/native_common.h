/* Shared helpers of the native stand-ins (stubs/native): read a Java system property. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring system_property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
}

/* The backend stand-in's base address; the getter's own name is ignored. */
static jstring backend_url(JNIEnv *env, const char *name) {
    (void) name;
    jstring url = system_property(env, "app.backend.url");
    return url != NULL ? url : (*env)->NewStringUTF(env, "");
}

/* True when the check's name is listed in app.native.found. */
static int found(JNIEnv *env, const char *name) {
    jstring list = system_property(env, "app.native.found");
    if (list == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, list, NULL);
    char buf[1024];
    snprintf(buf, sizeof buf, ",%s,", s);
    (*env)->ReleaseStringUTFChars(env, list, s);
    char needle[128];
    snprintf(needle, sizeof needle, ",%s,", name);
    return strstr(buf, needle) != NULL;
}
