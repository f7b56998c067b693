/*
 * Stand-in for the native core library binahhrv, which cannot be had: a JNI library that
 * implements the native methods of NativeAdapter and VitalSignsSdkDriver by handing each call to
 * the Java class binahhrv.NativeCore beside it (stubs/android/binahhrv), which does the work.
 * Not the real core. The Maven build compiles it with gcc into target/native/libbinahhrv.so.
 */
#include <jni.h>

#define CORE "binahhrv/NativeCore"

/* Finds the static method of NativeCore through the class loader of the calling class. */
static jmethodID core_method(JNIEnv *env, jclass *core, const char *name, const char *signature) {
    *core = (*env)->FindClass(env, CORE);
    return *core ? (*env)->GetStaticMethodID(env, *core, name, signature) : NULL;
}

#define CALL(kind, fail, name, signature, ...) \
    jclass core; \
    jmethodID method = core_method(env, &core, name, signature); \
    if (!method) return fail; \
    return (*env)->CallStatic##kind##Method(env, core, method, __VA_ARGS__)

#define ADAPTER(f) Java_ai_velteren_hrv_NativeAdapter_##f
#define DRIVER(f) Java_ai_velteren_hrv_driver_vitalsigns_VitalSignsSdkDriver_##f

JNIEXPORT jobject JNICALL ADAPTER(mean_1rgb)(JNIEnv *env, jclass cls, jobject bitmap) {
    CALL(Object, NULL, "meanRgb", "(Landroid/graphics/Bitmap;)[I", bitmap);
}

JNIEXPORT void JNICALL ADAPTER(set_1configuration_1folder)(JNIEnv *env, jclass cls, jstring folder) {
    jclass core;
    jmethodID method = core_method(env, &core, "setConfigurationFolder", "(Ljava/lang/String;)V");
    if (method) (*env)->CallStaticVoidMethod(env, core, method, folder);
}

JNIEXPORT jobject JNICALL ADAPTER(resolve_1session_1configurations)(JNIEnv *env, jclass cls) {
    CALL(Object, NULL, "resolveSessionConfigurations", "()Lai/velteren/hrv/session/SessionConfigurations;", NULL);
}

JNIEXPORT jobject JNICALL ADAPTER(resolve_1session_1runtime_1configurations)(JNIEnv *env, jclass cls) {
    CALL(Object, NULL, "resolveSessionRuntimeConfigurations",
         "()Lai/velteren/hrv/session/SessionRuntimeConfigurations;", NULL);
}

JNIEXPORT jobject JNICALL ADAPTER(resolve_1camera_1presets)(JNIEnv *env, jclass cls, jint videoKey) {
    CALL(Object, NULL, "resolveCameraPresets", "(I)Lai/velteren/hrv/camera/CameraPresetsSettings;", videoKey);
}

JNIEXPORT jlong JNICALL DRIVER(init)(JNIEnv *env, jobject driver, jobject appContext, jlong startTime,
        jstring sdkVersion, jstring modelsPath, jstring outputFolder, jobjectArray configList,
        jint operationMode, jint frameHops, jint gender, jdouble age, jdouble weight, jboolean sentryEnabled) {
    CALL(Long, 0, "init", "(Ljava/lang/Object;Ljava/lang/String;[Lai/velteren/hrv/camera/CameraConfig;)J",
         driver, outputFolder, configList);
}

JNIEXPORT jboolean JNICALL DRIVER(create_1outputs_1sub_1folder)(JNIEnv *env, jobject driver, jstring name) {
    CALL(Boolean, JNI_FALSE, "createOutputsSubFolder", "(Ljava/lang/Object;Ljava/lang/String;)Z", driver, name);
}

JNIEXPORT jint JNICALL DRIVER(start_1measurement)(JNIEnv *env, jobject driver, jlong handle, jint measurementType,
        jlong timestamp, jstring configs) {
    CALL(Int, -1, "startMeasurement", "(J)I", handle);
}

JNIEXPORT jobject JNICALL DRIVER(process)(JNIEnv *env, jobject driver, jlong handle, jstring deviceId,
        jobject image, jdouble timestamp, jstring cameraJson) {
    CALL(Object, NULL, "process", "(JLandroid/graphics/Bitmap;D)Lai/velteren/hrv/processor/ProcessResult;",
         handle, image, timestamp);
}

JNIEXPORT jobject JNICALL DRIVER(finish_1measuring)(JNIEnv *env, jobject driver, jlong handle, jint readyMask) {
    CALL(Object, NULL, "finishMeasuring", "(JI)Lai/velteren/hrv/api/v4/vitals/VitalSignsResults;",
         handle, readyMask);
}

JNIEXPORT jobject JNICALL DRIVER(poll_1result_1message_1queue)(JNIEnv *env, jobject driver, jlong handle) {
    CALL(Object, NULL, "pollResultMessageQueue", "(J)Lai/velteren/hrv/processor/AlgoMessage;", handle);
}

JNIEXPORT jstring JNICALL DRIVER(get_1current_1output_1folder)(JNIEnv *env, jobject driver) {
    CALL(Object, NULL, "getCurrentOutputFolder", "(Ljava/lang/Object;)Ljava/lang/String;", driver);
}
