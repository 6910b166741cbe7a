/*
 * Stand-in for the game's engine (native code): the native* methods that
 * dps.any.sdk.DPSAnySdkPlatformBridge declares. Each call is recorded with its arguments, as
 * "name(arg, ...)", in the static list com.example.game.Engine.calls and printed to System.out.
 * Built by the pom with gcc and the JDK's JNI headers; loaded by com.example.game.Engine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void record(JNIEnv *env, const char *name, const char *args) {
    const char *prefix = "[engine] ";
    size_t size = strlen(prefix) + strlen(name) + strlen(args) + 3;
    char *line = malloc(size);
    snprintf(line, size, "%s%s(%s)", prefix, name, args);
    jstring call = (*env)->NewStringUTF(env, line + strlen(prefix));
    jstring printed = (*env)->NewStringUTF(env, line);
    free(line);

    jclass engine = (*env)->FindClass(env, "com/example/game/Engine");
    if (engine == NULL) {
        return; /* the pending NoClassDefFoundError reaches the Java caller */
    }
    jobject calls = (*env)->GetStaticObjectField(env, engine,
            (*env)->GetStaticFieldID(env, engine, "calls", "Ljava/util/List;"));
    jclass list = (*env)->FindClass(env, "java/util/List");
    (*env)->CallBooleanMethod(env, calls, (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z"), call);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass printStream = (*env)->FindClass(env, "java/io/PrintStream");
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V"), printed);
}

/* The arguments joined with ", ": each string as it is ("null" for null). */
static void record_strings(JNIEnv *env, const char *name, int count, jstring *values) {
    size_t size = 1;
    const char *texts[3];
    for (int i = 0; i < count; i++) {
        texts[i] = values[i] == NULL ? "null" : (*env)->GetStringUTFChars(env, values[i], NULL);
        size += strlen(texts[i]) + 2;
    }
    char *args = malloc(size);
    args[0] = '\0';
    for (int i = 0; i < count; i++) {
        if (i > 0) {
            strcat(args, ", ");
        }
        strcat(args, texts[i]);
        if (values[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, values[i], texts[i]);
        }
    }
    record(env, name, args);
    free(args);
}

static void record_int(JNIEnv *env, const char *name, jint value) {
    char args[16];
    snprintf(args, sizeof args, "%d", (int) value);
    record(env, name, args);
}

#define BRIDGE(method) Java_dps_any_sdk_DPSAnySdkPlatformBridge_##method

JNIEXPORT void JNICALL BRIDGE(nativeOnSdkInitSuccess)(JNIEnv *env, jclass type) {
    record(env, "nativeOnSdkInitSuccess", "");
}

JNIEXPORT void JNICALL BRIDGE(nativeOnLoginSuccess)(JNIEnv *env, jclass type, jstring token) {
    record_strings(env, "nativeOnLoginSuccess", 1, &token);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnLogoutSuccess)(JNIEnv *env, jclass type) {
    record(env, "nativeOnLogoutSuccess", "");
}

JNIEXPORT void JNICALL BRIDGE(nativeOnSwitchAccountSuccess)(JNIEnv *env, jclass type, jstring token, jstring gid, jstring pid) {
    jstring values[] = {token, gid, pid};
    record_strings(env, "nativeOnSwitchAccountSuccess", 3, values);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnLoginFailture)(JNIEnv *env, jclass type, jint errorCode) {
    record_int(env, "nativeOnLoginFailture", errorCode);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnSwitchAccountFailture)(JNIEnv *env, jclass type, jint errorCode) {
    record_int(env, "nativeOnSwitchAccountFailture", errorCode);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnCustomSwitchAccountSuccess)(JNIEnv *env, jclass type, jstring token, jstring gid, jstring pid) {
    jstring values[] = {token, gid, pid};
    record_strings(env, "nativeOnCustomSwitchAccountSuccess", 3, values);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnCustomSwitchAccountFailture)(JNIEnv *env, jclass type, jint errorCode) {
    record_int(env, "nativeOnCustomSwitchAccountFailture", errorCode);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPayOffSuccess)(JNIEnv *env, jclass type) {
    record(env, "nativeOnPayOffSuccess", "");
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPayOffFailture)(JNIEnv *env, jclass type, jint errorCode) {
    record_int(env, "nativeOnPayOffFailture", errorCode);
}

JNIEXPORT void JNICALL BRIDGE(nativeRequestSkuDetailsSuccess)(JNIEnv *env, jclass type, jstring sku) {
    record_strings(env, "nativeRequestSkuDetailsSuccess", 1, &sku);
}

JNIEXPORT void JNICALL BRIDGE(nativeRequestSkuDetailsFailture)(JNIEnv *env, jclass type, jstring sku) {
    record_strings(env, "nativeRequestSkuDetailsFailture", 1, &sku);
}

JNIEXPORT void JNICALL BRIDGE(nativeCaptureScreen)(JNIEnv *env, jclass type) {
    record(env, "nativeCaptureScreen", "");
}

JNIEXPORT void JNICALL BRIDGE(nativeOnGetChannelID)(JNIEnv *env, jclass type, jstring channelId) {
    record_strings(env, "nativeOnGetChannelID", 1, &channelId);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnGetGameId)(JNIEnv *env, jclass type, jstring gameId) {
    record_strings(env, "nativeOnGetGameId", 1, &gameId);
}
