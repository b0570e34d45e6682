#include <jni.h>

/* ConverterActivity.stringFromJNI: 1 gives the exchange-rate URL (RATES_URL, set by the build). */
JNIEXPORT jstring JNICALL
Java_coconut_apps_currencyconverterpro_ConverterActivity_stringFromJNI(JNIEnv *env, jobject thiz, jint id) {
    return (*env)->NewStringUTF(env, id == 1 ? RATES_URL : "");
}
