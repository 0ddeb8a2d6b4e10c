/*
 * Stand-in for the UnZipFile native library, which is not part of this project: SplashActivity
 * loads it and calls unzip_G() once. What the real library returned is unknown and nothing reads
 * the value, so this returns an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_ru_gardaro_mordorlaunchern_activity_SplashActivity_unzip_1G(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
