/*
 * Stand-in for the app's missing native library accountJni (loaded by MainActivity).
 * The real library holds the storage keys as hidden strings; this one returns a
 * placeholder that is no real key, so that the app can start on this machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_ideal_pet_activity_MainActivity_getAccessIdFromNative(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "placeholder-access-id");
}

JNIEXPORT jstring JNICALL
Java_ideal_pet_activity_MainActivity_getAccessKeyFromNative(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "placeholder-access-key");
}
