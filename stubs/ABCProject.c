/*
 * Stand-in for the ABC engine's native library, libABCProject: the engine itself is not part of
 * this project. Each native method of the Java bridge and the activity prints one line with its
 * name and arguments through Java's System.out, so that a run or a test shows what reached the
 * engine, for example "ABCProject nativeProcessInApp 2". nativeGetLocalizedString returns its key:
 * the engine's string tables live in its resource pack, which is not here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* String.valueOf(a_object), released by the caller */
static jstring text(JNIEnv *env, jobject a_object)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, string, valueOf, a_object);
}

static void sayObject(JNIEnv *env, const char *name, jobject a_object)
{
	jstring value = text(env, a_object);
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	say(env, "ABCProject %s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* com.abc.engine.ABCEngineControllerJava */

JNIEXPORT void JNICALL Java_com_abc_engine_ABCEngineControllerJava_nativeInitResourcesRoot(JNIEnv *env, jclass cls, jobject fd, jlong size, jlong offset)
{
	jint descriptor = (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
	say(env, "ABCProject nativeInitResourcesRoot %d %lld %lld", descriptor, (long long)size, (long long)offset);
}

JNIEXPORT jstring JNICALL Java_com_abc_engine_ABCEngineControllerJava_nativeGetLocalizedString(JNIEnv *env, jclass cls, jstring key)
{
	sayObject(env, "nativeGetLocalizedString", key);
	return key;
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCEngineControllerJava_nativePause(JNIEnv *env, jclass cls, jint reason)
{
	say(env, "ABCProject nativePause %d", reason);
}

/* com.abc.engine.ABCJavaRenderer */

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeInit(JNIEnv *env, jclass cls)
{
	say(env, "ABCProject nativeInit");
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeInitCallbacks(JNIEnv *env, jclass cls)
{
	say(env, "ABCProject nativeInitCallbacks");
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeInitLocale(JNIEnv *env, jclass cls, jstring locale)
{
	sayObject(env, "nativeInitLocale", locale);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeInitSounds(JNIEnv *env, jclass cls, jobject soundPlayer, jobject musicPlayer)
{
	jstring music = text(env, musicPlayer);
	const char *chars = (*env)->GetStringUTFChars(env, music, NULL);
	jstring sound = text(env, soundPlayer);
	const char *soundChars = (*env)->GetStringUTFChars(env, sound, NULL);
	say(env, "ABCProject nativeInitSounds %s %s", soundChars, chars);
	(*env)->ReleaseStringUTFChars(env, sound, soundChars);
	(*env)->ReleaseStringUTFChars(env, music, chars);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeInitSettings(JNIEnv *env, jclass cls, jobject settings)
{
	sayObject(env, "nativeInitSettings", settings);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeResume(JNIEnv *env, jclass cls)
{
	say(env, "ABCProject nativeResume");
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeRender(JNIEnv *env, jclass cls)
{
	say(env, "ABCProject nativeRender");
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
	say(env, "ABCProject nativeResize %d %d", w, h);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
	say(env, "ABCProject nativeKeyDown %d", keyCode);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeKeyUp(JNIEnv *env, jclass cls, jint keyCode)
{
	say(env, "ABCProject nativeKeyUp %d", keyCode);
}

JNIEXPORT void JNICALL Java_com_abc_engine_ABCJavaRenderer_nativeAccelerometer(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	say(env, "ABCProject nativeAccelerometer %g %g %g", x, y, z);
}

/* com.abc.engine.ABCSurfaceView */

JNIEXPORT void JNICALL Java_com_abc_engine_ABCSurfaceView_nativeTouchEvent(JNIEnv *env, jclass cls, jint x, jint y, jint id, jint phase, jfloat velocity)
{
	say(env, "ABCProject nativeTouchEvent %d %d %d %d %g", x, y, id, phase, velocity);
}

/* com.welberex.DrunkVikings.DVikingsActivity */

JNIEXPORT void JNICALL Java_com_welberex_DrunkVikings_DVikingsActivity_nativeProcessInApp(JNIEnv *env, jclass cls, jint data)
{
	say(env, "ABCProject nativeProcessInApp %d", data);
}

JNIEXPORT void JNICALL Java_com_welberex_DrunkVikings_DVikingsActivity_nativeBlockSplash(JNIEnv *env, jclass cls)
{
	say(env, "ABCProject nativeBlockSplash");
}

JNIEXPORT void JNICALL Java_com_welberex_DrunkVikings_DVikingsActivity_nativeProcessRatePromt(JNIEnv *env, jclass cls, jint choice)
{
	say(env, "ABCProject nativeProcessRatePromt %d", choice);
}

JNIEXPORT void JNICALL Java_com_welberex_DrunkVikings_DVikingsActivity_nativeSetOfferwallRubies(JNIEnv *env, jclass cls, jint rubies)
{
	say(env, "ABCProject nativeSetOfferwallRubies %d", rubies);
}
