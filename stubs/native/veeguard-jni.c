/*
 * Stand-in for the app's native library 17veeguard-jni (com.talvirio.guard.support.NativeManager).
 * Only the natives the app calls:
 *   scanApks(root, result): walks the directory tree under root and calls
 *     result.onScanResult(String path) for every file whose name ends in ".apk";
 *   exec(command, uk): runs the command through the shell.
 * Built by the Maven build with gcc into target/lib17veeguard-jni.so.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static void scan(JNIEnv *env, jobject result, jmethodID cb, const char *dir, int depth)
{
	DIR *d;
	struct dirent *e;
	char path[4096];
	struct stat st;

	if (depth > 16 || (d = opendir(dir)) == NULL)
		return;
	while ((e = readdir(d)) != NULL) {
		size_t n = strlen(e->d_name);
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
			continue;
		snprintf(path, sizeof(path), "%s/%s", dir, e->d_name);
		if (lstat(path, &st) != 0)
			continue;
		if (S_ISDIR(st.st_mode)) {
			scan(env, result, cb, path, depth + 1);
		} else if (S_ISREG(st.st_mode) && n > 4 && strcasecmp(e->d_name + n - 4, ".apk") == 0) {
			jstring jpath = (*env)->NewStringUTF(env, path);
			(*env)->CallVoidMethod(env, result, cb, jpath);
			(*env)->DeleteLocalRef(env, jpath);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
		}
	}
	closedir(d);
}

JNIEXPORT void JNICALL Java_com_talvirio_guard_support_NativeManager_scanApks(JNIEnv *env, jclass clazz,
		jstring root, jobject result)
{
	const char *dir;
	jmethodID cb;

	if (root == NULL || result == NULL)
		return;
	cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, result), "onScanResult", "(Ljava/lang/String;)V");
	if (cb == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	dir = (*env)->GetStringUTFChars(env, root, NULL);
	scan(env, result, cb, dir, 0);
	(*env)->ReleaseStringUTFChars(env, root, dir);
}

JNIEXPORT void JNICALL Java_com_talvirio_guard_support_NativeManager_exec(JNIEnv *env, jclass clazz,
		jstring command, jboolean uk)
{
	const char *cmd;

	if (command == NULL)
		return;
	cmd = (*env)->GetStringUTFChars(env, command, NULL);
	if (system(cmd) == -1)
		perror("exec");
	(*env)->ReleaseStringUTFChars(env, command, cmd);
}
