#include <jni.h>

/* MainActivity.stringFromJNI: 1 gives the exchange-rate URL (RATES_URL, set by the build). */
JNIEXPORT jstring JNICALL
Java_coconut_apps_currencyconverterpro_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz, jint value) {
    return (*env)->NewStringUTF(env, value == 1 ? RATES_URL : "");
}
