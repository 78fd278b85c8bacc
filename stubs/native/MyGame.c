/*
 * Stand-in for the lobby's native game library libMyGame.so (the Cocos game code is not in this
 * repository). Each JavaHelper native is handed to the Java stand-in of the lobby, lobby.Lobby.
 * Built by the build with gcc and JNI on whichever machine runs it; the binary is never committed.
 */
#include <jni.h>

static jmethodID lobby_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "lobby/Lobby");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

static void call_void(JNIEnv *env, const char *name, const char *sig, jstring a, jstring b) {
    jclass cls;
    jmethodID m = lobby_method(env, &cls, name, sig);
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, a, b);
}

static jstring call_string(JNIEnv *env, const char *name) {
    jclass cls;
    jmethodID m = lobby_method(env, &cls, name, "()Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
}

JNIEXPORT void JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_backAction(
        JNIEnv *env, jclass c, jstring method, jstring jsonInfo) {
    call_void(env, "backAction", "(Ljava/lang/String;Ljava/lang/String;)V", method, jsonInfo);
}

JNIEXPORT void JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_downloadBackAction(
        JNIEnv *env, jclass c, jstring method, jstring jsonInfo) {
    call_void(env, "downloadBackAction", "(Ljava/lang/String;Ljava/lang/String;)V", method, jsonInfo);
}

JNIEXPORT jstring JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_getPropertiesBackAction(
        JNIEnv *env, jclass c) {
    return call_string(env, "getPropertiesBackAction");
}

JNIEXPORT jstring JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_getUserOnLineBackAction(
        JNIEnv *env, jclass c) {
    return call_string(env, "getUserOnLineBackAction");
}

JNIEXPORT jstring JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_getSwitchStageBackAction(
        JNIEnv *env, jclass c) {
    return call_string(env, "getSwitchStageBackAction");
}

JNIEXPORT void JNICALL Java_com_tordedex_cloud_platform_utils_JavaHelper_SendSwitchTheGameRequest(
        JNIEnv *env, jclass c, jstring bossId, jstring deviceId, jstring cloudusId, jstring chanelId) {
    jclass cls;
    jmethodID m = lobby_method(env, &cls, "SendSwitchTheGameRequest",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, bossId, deviceId, cloudusId, chanelId);
}
