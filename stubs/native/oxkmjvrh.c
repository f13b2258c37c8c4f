/* Stand-in for the native library liboxkmjvrh.so (not the real one, which cannot be had):
 * the NativeInteractor device checks and actions. A check answers "nothing found" (0/false)
 * unless its name is listed in the system property app.native.found (comma separated);
 * enforcement and toast calls do nothing. */
#include "native_common.h"
#include <fcntl.h>

JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_NAFTD(JNIEnv *env, jobject thiz) {
    return found(env, "NAFTD") ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_PED(JNIEnv *env, jobject thiz) {
    return found(env, "PED") ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_RDG(JNIEnv *env, jobject thiz) {
    return found(env, "RDG") ? 1 : 0;
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_doCL(JNIEnv *env, jobject thiz, jobject context, jstring msg) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_doCToast(JNIEnv *env, jobject thiz, jobject ax, jstring msg) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_doInitV(JNIEnv *env, jobject thiz) {
    /* nothing to do in the stand-in */
}

JNIEXPORT jobject JNICALL Java_klo_yui_bnm_NativeInteractor_getAI007(JNIEnv *env, jobject thiz, jobject context) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_klo_yui_bnm_NativeInteractor_getAvgDofinal(JNIEnv *env, jobject thiz, jint avg, jobject context, jint input) {
    return found(env, "getAvgDofinal") ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_getPD(JNIEnv *env, jobject thiz) {
    return found(env, "getPD") ? 1 : 0;
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_getStr30(JNIEnv *env, jobject thiz, jobject context, jobject activity) {
    /* nothing to do in the stand-in */
}

JNIEXPORT jobject JNICALL Java_klo_yui_bnm_NativeInteractor_getStr498(JNIEnv *env, jobject thiz, jobject context, jstring msg) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_klo_yui_bnm_NativeInteractor_iMP(JNIEnv *env, jobject thiz) {
    return found(env, "iMP") ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_jitCC(JNIEnv *env, jobject thiz) {
    return found(env, "jitCC") ? 1 : 0;
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_setAESKeyToNdk(JNIEnv *env, jobject thiz, jstring encryptedAESKey) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_setAppS(JNIEnv *env, jobject thiz, jboolean stage) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_setDOAES(JNIEnv *env, jobject thiz, jstring encryptedAESKey) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_str497(JNIEnv *env, jobject thiz, jobject context, jstring str) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_toast496(JNIEnv *env, jobject thiz, jobject context, jstring msg) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_DD44(JNIEnv *env, jobject thiz) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_abort(JNIEnv *env, jobject thiz) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_appString(JNIEnv *env, jobject thiz, jobject context, jstring st) {
    /* nothing to do in the stand-in */
}

JNIEXPORT jboolean JNICALL Java_klo_yui_bnm_NativeInteractor_isSApp(JNIEnv *env, jobject thiz, jobject context) {
    return found(env, "isSApp") ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_klo_yui_bnm_NativeInteractor_isSIPrt(JNIEnv *env, jobject thiz) {
    return found(env, "isSIPrt") ? JNI_TRUE : JNI_FALSE;
}

/* Opens the file read-only and hands its descriptor to the caller (which adopts it); -1 on failure. */
JNIEXPORT jint JNICALL Java_klo_yui_bnm_NativeInteractor_openAt(JNIEnv *env, jobject thiz, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = openat(AT_FDCWD, name, O_RDONLY | O_CLOEXEC);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return fd;
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_t23(JNIEnv *env, jobject thiz, jobject context, jint s1, jint s2) {
    /* nothing to do in the stand-in */
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_thrdContl(JNIEnv *env, jobject thiz, jint threadCount) {
    /* nothing to do in the stand-in */
}

JNIEXPORT jobject JNICALL Java_klo_yui_bnm_NativeInteractor_urlVerification(JNIEnv *env, jobject thiz, jstring url, jobjectArray certs) {
    /* Index 0 the SSL check, index 1 the URL bypass check: 1 is a pass. */
    jint pass = found(env, "urlVerification") ? 0 : 1;
    jclass map = (*env)->FindClass(env, "java/util/HashMap");
    jobject result = (*env)->NewObject(env, map, (*env)->GetMethodID(env, map, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, map, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    for (int i = 0; i < 2; i++) {
        (*env)->CallObjectMethod(env, result, put, (*env)->CallStaticObjectMethod(env, integer, valueOf, i),
                                 (*env)->CallStaticObjectMethod(env, integer, valueOf, pass));
    }
    return result;
}
