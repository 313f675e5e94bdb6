/* Stand-in for the game's native library "game" (the cocos2d-x game's C++ code can't be had here):
   the two native methods that com.lanlarex.wooha.wooha declares. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char storage_path[4096];

JNIEXPORT void JNICALL Java_com_lanlarex_wooha_wooha_setExternalStorageDirectory(JNIEnv *env, jclass cls, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(storage_path, s, sizeof(storage_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, s);
    printf("game: storage directory %s\n", storage_path);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_lanlarex_wooha_wooha_on_1down_1joy_1loginout(JNIEnv *env, jclass cls)
{
    printf("game: on_down_joy_loginout called\n");
    fflush(stdout);
}
