/* Stand-in for the native library libxbxxkecs.so (not the real one, which cannot be had):
 * the NativeInteractor getters that return strings, keys and lists. Nothing is decoded and no
 * secret is held: a hidden-string getter and a key getter that returns text answer their own name
 * (AESKey() answers "AESKey"), a key getter that returns bytes and a list getter answer empty,
 * rrr() answers the version this Kotlin side was built for, and the URL getters answer the
 * backend stand-in's address from the system property app.backend.url. */
#include "native_common.h"

static char session_token[4096] = "";

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_AESKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "AESKey");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_AST(JNIEnv *env, jobject thiz, jobject context) {
    return (*env)->NewStringUTF(env, "AST");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_FileVE(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "FileVE");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_KRD(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "KRD");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_KeVer(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "KeVer");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_LgRun(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "LgRun");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_analyticsState(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "analyticsState");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_chnild(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "chnild");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_cliid(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "cliid");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_dotTextFileHash(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "dotTextFileHash");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_fIV(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "fIV");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_fK(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "fK");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_fileEnd(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "fileEnd");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_fopn(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, found(env, "fopn") ? "fopn" : "G");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getAesTransForm(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getAesTransForm");
}

JNIEXPORT jbyteArray JNICALL Java_klo_yui_bnm_NativeInteractor_getAspECPu(JNIEnv *env, jobject thiz) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_klo_yui_bnm_NativeInteractor_getAspRAPub(JNIEnv *env, jobject thiz) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getBB(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getBB");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getBSu(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getBSu");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getDOAES(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getDOAES");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getEmuUsb(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getEmuUsb");
}

JNIEXPORT jobjectArray JNICALL Java_klo_yui_bnm_NativeInteractor_getGKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jbyteArray JNICALL Java_klo_yui_bnm_NativeInteractor_getGRPu(JNIEnv *env, jobject thiz) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jobjectArray JNICALL Java_klo_yui_bnm_NativeInteractor_getM1Str(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getM2Str(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getM2Str");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getM3Str(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getM3Str");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getOE(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getOE");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getPName(JNIEnv *env, jobject thiz, jobject context) {
    return (*env)->NewStringUTF(env, "getPName");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getPath(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getPath");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getRSAPr(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getRSAPr");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getRSAPu(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getRSAPu");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getRSATransForm(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getRSATransForm");
}

JNIEXPORT jobjectArray JNICALL Java_klo_yui_bnm_NativeInteractor_getSP(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getSSL(JNIEnv *env, jobject thiz) {
    return backend_url(env, "getSSL");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getSharedJWT(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getSharedJWT");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr1");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr10(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr10");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr12(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr12");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr14(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr14");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr15(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr15");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr16(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr16");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr19(JNIEnv *env, jobject thiz, jobject context, jobject activity) {
    return (*env)->NewStringUTF(env, "getStr19");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr2");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr20(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr20");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr22(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr22");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr23(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr23");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr24(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr24");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr25(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr25");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr27(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr27");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr28(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr28");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr29(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr29");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr3(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr3");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr301(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr301");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr302(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr302");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr303(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr303");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr304(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr304");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr305(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr305");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr306(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr306");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr307(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr307");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr308(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr308");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr31(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr31");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr32(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr32");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr36(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr36");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr37(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr37");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr38(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr38");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr39(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr39");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr4(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr4");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr40(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr40");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr400(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr400");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr41(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr41");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr42(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr42");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr43(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr43");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr44(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr44");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr45(JNIEnv *env, jobject thiz, jobject activity, jobject context) {
    return (*env)->NewStringUTF(env, "getStr45");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr5(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr5");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr500(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr500");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr6(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr6");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr7(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr7");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr8(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr8");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getStr9(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getStr9");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getSyNtv(JNIEnv *env, jobject thiz, jstring key) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jobjectArray JNICALL Java_klo_yui_bnm_NativeInteractor_getUAL(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jbyteArray JNICALL Java_klo_yui_bnm_NativeInteractor_getnoxPub(JNIEnv *env, jobject thiz) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getstrRSafe(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "getstrRSafe");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_gpocketPname(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "gpocketPname");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_gwhitelistSOverlayActivity1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "gwhitelistSOverlayActivity1");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_gwhitelistSOverlayActivity2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "gwhitelistSOverlayActivity2");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_hashOne(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "hashOne");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_hashThree(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "hashThree");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_hashTwo(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "hashTwo");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_keCe(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "keCe");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_libAppPro(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "libAppPro");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_libGeneral(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "libGeneral");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_logs(JNIEnv *env, jobject thiz) {
    return backend_url(env, "logs");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_nameAL(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "nameAL");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_nativeBin(JNIEnv *env, jobject thiz, jstring filePath, jobjectArray pathArray) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_navigationPlayStoreUrl(JNIEnv *env, jobject thiz) {
    return backend_url(env, "navigationPlayStoreUrl");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_rrr(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "4.6.2");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_serverLog(JNIEnv *env, jobject thiz) {
    return backend_url(env, "serverLog");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_spath1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "spath1");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_spathEnd(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "spathEnd");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_statusUrl(JNIEnv *env, jobject thiz) {
    return backend_url(env, "statusUrl");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1000(JNIEnv *env, jobject thiz) {
    /* Frida running: the same answer as strF1 means "not running". */
    return (*env)->NewStringUTF(env, found(env, "str1000") ? "str1000" : "strF1");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1001(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1001");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1002(JNIEnv *env, jobject thiz, jstring plainText) {
    return plainText; /* nothing is decoded here */
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1003(JNIEnv *env, jobject thiz) {
    /* Frida library loaded: "G" is the "nothing loaded" answer the Kotlin side compares with. */
    return (*env)->NewStringUTF(env, found(env, "str1003") ? "str1003" : "G");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1004(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1004");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1004v2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1004v2");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1005(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1005");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1006(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1006");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_str1007(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "str1007");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_strF1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "strF1");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_tightIv(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "tightIv");
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_tightKy(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "tightKy");
}

JNIEXPORT jobjectArray JNICALL Java_klo_yui_bnm_NativeInteractor_checkApkIntegrity(JNIEnv *env, jobject thiz, jstring packageManagerPath, jstring packageName) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_getSessionToken(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, session_token);
}

JNIEXPORT jstring JNICALL Java_klo_yui_bnm_NativeInteractor_mnName(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "mnName");
}

JNIEXPORT void JNICALL Java_klo_yui_bnm_NativeInteractor_setSessionToken(JNIEnv *env, jobject thiz, jstring token) {
    const char *s = (*env)->GetStringUTFChars(env, token, NULL);
    snprintf(session_token, sizeof session_token, "%s", s);
    (*env)->ReleaseStringUTFChars(env, token, s);
}
