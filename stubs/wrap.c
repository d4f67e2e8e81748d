/* Stand-in for the game's native library wrap (its engine and renderer): each entry point of
 * glRenderer writes its name and arguments to standard error, so a run shows what the game was handed. */
#include <jni.h>
#include <stdio.h>

#define ENTRY(name) JNIEXPORT void JNICALL Java_com_ixnovel_npbubbles_glRenderer_##name
#define XY(name) ENTRY(name)(JNIEnv *env, jobject self, jint x, jint y) \
    { fprintf(stderr, "wrap: " #name "(%d, %d)\n", x, y); }
#define NONE(name) ENTRY(name)(JNIEnv *env, jobject self) { fprintf(stderr, "wrap: " #name "()\n"); }

XY(init)
XY(resize)
XY(mouseLeftDown)
XY(mouseLeftUp)
XY(mouseMove)
NONE(backClick)
NONE(musicPause)
NONE(musicResume)

ENTRY(step)(JNIEnv *env, jobject self, jlong elapsedTime)
{
    fprintf(stderr, "wrap: step(%lld)\n", (long long) elapsedTime);
}
