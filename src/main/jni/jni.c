/*
 * jni.c - the six native methods of com.hp.hp12cpt.calculator, and the activity's callbacks
 * (updateLcd, handleKeybuffer) while keyPressed runs a program.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>
#include "calc.h"

static JNIEnv *henv;            /* set while keyPressed runs */
static jobject hobj;
static jmethodID mshow, mkeys;

static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionClear(env);
	return 1;
}

void host_show(const char *lcd)
{
	jstring s;

	if (!henv)
		return;
	s = (*henv)->NewStringUTF(henv, lcd);
	(*henv)->CallVoidMethod(henv, hobj, mshow, s);
	failed(henv);
	(*henv)->DeleteLocalRef(henv, s);
}

static int keybuf(int fn)
{
	int r = (*henv)->CallIntMethod(henv, hobj, mkeys, fn);

	return failed(henv) ? -2 : r;
}

int host_key(void)
{
	int k;

	if (!henv)
		return 0;
	while ((k = keybuf(3)) == 0) {
		k = keybuf(1);
		if (k < 0 || !(k & 0x80))
			return k != -1;
	}
	return k == -2;
}

int host_wait(int ms)
{
	if (!henv)
		return 0;
	for (; ms > 0; ms -= 50) {
		if (host_key())
			return 1;
		usleep(50000);
	}
	return host_key();
}

static jstring lcd(JNIEnv *env, int person)
{
	char s[64];

	calc_lcd(&calc, s, person);
	return (*env)->NewStringUTF(env, s);
}

/* calc.dat in the activity's getFilesDir(); 0 when found. */
static int datpath(JNIEnv *env, jobject obj, char *out, int n)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, "getFilesDir", "()Ljava/io/File;");
	jobject dir = failed(env) ? NULL : (*env)->CallObjectMethod(env, obj, m);
	jstring s = NULL;
	const char *p;

	if (!failed(env) && dir) {
		cls = (*env)->GetObjectClass(env, dir);
		m = (*env)->GetMethodID(env, cls, "getAbsolutePath", "()Ljava/lang/String;");
		s = failed(env) ? NULL : (*env)->CallObjectMethod(env, dir, m);
		if (failed(env))
			s = NULL;
	}
	if (!s)
		return -1;
	p = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s/calc.dat", p);
	(*env)->ReleaseStringUTFChars(env, s, p);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_hp_hp12cpt_calculator_keyPressed(JNIEnv *env, jobject obj,
	jint key, jboolean up)
{
	jclass cls = (*env)->GetObjectClass(env, obj);

	mshow = (*env)->GetMethodID(env, cls, "updateLcd", "(Ljava/lang/String;)V");
	mkeys = failed(env) ? NULL : (*env)->GetMethodID(env, cls, "handleKeybuffer", "(I)I");
	henv = !failed(env) && mshow && mkeys ? env : NULL;
	hobj = obj;
	calc_key(&calc, key, up);
	henv = NULL;
	(*env)->DeleteLocalRef(env, cls);
	return lcd(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_hp_hp12cpt_calculator_testKeyPressed(JNIEnv *env, jobject obj,
	jint key, jboolean up)
{
	calc_key(&calc, key, up);
	return lcd(env, 1);
}

JNIEXPORT jstring JNICALL Java_com_hp_hp12cpt_calculator_resetCalc(JNIEnv *env, jobject obj)
{
	calc_reset(&calc);
	return lcd(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_hp_hp12cpt_calculator_restoreCalcData(JNIEnv *env, jobject obj)
{
	char path[1024];

	if (datpath(env, obj, path, sizeof path) == 0)
		calc_load(&calc, path);
	else
		calc_reset(&calc);
	return lcd(env, 0);
}

JNIEXPORT jint JNICALL Java_com_hp_hp12cpt_calculator_saveCalcData(JNIEnv *env, jobject obj)
{
	char path[1024];

	return datpath(env, obj, path, sizeof path) == 0 ? calc_save(&calc, path) : -1;
}

JNIEXPORT jstring JNICALL Java_com_hp_hp12cpt_calculator_swapDecimalSep(JNIEnv *env, jobject obj)
{
	calc.swapped ^= 1;
	return lcd(env, 0);
}
