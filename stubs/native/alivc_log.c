/*
 * Stands in for the vendor's native log library libalivc_log.so, which com.alivc.log.AlivcLog
 * loads and which no registry serves. It logs for real: each message at or above the level set
 * goes to standard output (mode bit AlivcLogModePrint) and to alivc.log in the folder set by
 * setFilePath (mode bit AlivcLogModeFile). There is no OSS service to upload to, so uploadFile
 * packs the log file (the file itself is the package) and then reports the upload as failed
 * through AlivcLog's callbacks.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>

/* AlivcLogError codes */
#define LOG_CREATE_FILE_FAILED 5
#define LOG_CREATE_DIR_FAILED 6
#define LOG_UPLOAD_FAILED 8

/* AlivcLogMode bits */
#define MODE_PRINT 1
#define MODE_FILE 2

/* Upload settings kept for the upload that cannot be made */
enum { OSS_HOST, OSS_ID, OSS_KEY, OSS_TOKEN, OSS_SESSION, OSS_BUCKET, APP_ID, UUID, SETTING_COUNT };

typedef struct {
    pthread_mutex_t lock;
    int enabled;
    int mode;
    int level;
    char *path;
    FILE *file;
    long max_size;
    int remove_after_upload;
    char *settings[SETTING_COUNT];
} alivc_log;

static jfieldID handler_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "nativeHandler", "J");
}

static alivc_log *get_log(JNIEnv *env, jobject thiz) {
    return (alivc_log *) (intptr_t) (*env)->GetLongField(env, thiz, handler_field(env, thiz));
}

/* Copies a Java string into malloc'd memory; NULL stays NULL. */
static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void keep_setting(JNIEnv *env, jobject thiz, int index, jstring value) {
    alivc_log *log = get_log(env, thiz);
    char *copy = copy_string(env, value);
    pthread_mutex_lock(&log->lock);
    free(log->settings[index]);
    log->settings[index] = copy;
    pthread_mutex_unlock(&log->lock);
}

/* Calls one of AlivcLog's private callback methods with the given arguments. */
static void call_back(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, method, args);
    va_end(args);
}

/* Opens <folder>/alivc.log for appending; returns 0 or the AlivcLogError code. */
static int open_file(alivc_log *log, const char *folder) {
    if (mkdir(folder, 0755) != 0 && errno != EEXIST) {
        return LOG_CREATE_DIR_FAILED;
    }
    char *path = malloc(strlen(folder) + sizeof("/alivc.log"));
    sprintf(path, "%s/alivc.log", folder);
    FILE *file = fopen(path, "a");
    if (file == NULL) {
        free(path);
        return LOG_CREATE_FILE_FAILED;
    }
    if (log->file != NULL) {
        fclose(log->file);
    }
    free(log->path);
    log->path = path;
    log->file = file;
    return 0;
}

static void put_line(FILE *out, const char *stamp, long ms, jint level, const char *tag, const char *text) {
    static const char letters[] = "DIWE";
    fprintf(out, "%s.%03ld %c%s%s: %s\n", stamp, ms, level >= 0 && level <= 3 ? letters[level] : '?',
            tag != NULL ? "/" : "", tag != NULL ? tag : "", text != NULL ? text : "null");
    fflush(out);
}

/* Writes one message when logging is on and its level is at or above the level set. */
static void write_line(JNIEnv *env, jobject thiz, jint level, jstring tag, jstring msg) {
    alivc_log *log = get_log(env, thiz);
    char *text = copy_string(env, msg);
    char *module = copy_string(env, tag);
    struct timeval now;
    struct tm local;
    char stamp[32];
    gettimeofday(&now, NULL);
    localtime_r(&now.tv_sec, &local);
    strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &local);

    pthread_mutex_lock(&log->lock);
    if (log->enabled && level >= log->level) {
        if (log->mode & MODE_PRINT) {
            put_line(stdout, stamp, (long) now.tv_usec / 1000, level, module, text);
        }
        if ((log->mode & MODE_FILE) && log->file != NULL) {
            put_line(log->file, stamp, (long) now.tv_usec / 1000, level, module, text);
            /* A full file is kept as alivc.log.1 and a new one started. */
            if (log->max_size > 0 && ftell(log->file) >= log->max_size) {
                char *old = malloc(strlen(log->path) + 3);
                sprintf(old, "%s.1", log->path);
                fclose(log->file);
                rename(log->path, old);
                free(old);
                log->file = fopen(log->path, "a");
            }
        }
    }
    pthread_mutex_unlock(&log->lock);
    free(text);
    free(module);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_initNative(JNIEnv *env, jobject thiz) {
    alivc_log *log = calloc(1, sizeof(alivc_log));
    pthread_mutex_init(&log->lock, NULL);
    log->enabled = 1;
    log->mode = MODE_PRINT | MODE_FILE;
    log->level = 1; /* AlivcLogLevelInfo, AlivcLog's default */
    (*env)->SetLongField(env, thiz, handler_field(env, thiz), (jlong) (intptr_t) log);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_destoryNative(JNIEnv *env, jobject thiz) {
    alivc_log *log = get_log(env, thiz);
    if (log == NULL) {
        return;
    }
    (*env)->SetLongField(env, thiz, handler_field(env, thiz), 0);
    if (log->file != NULL) {
        fclose(log->file);
    }
    free(log->path);
    for (int i = 0; i < SETTING_COUNT; i++) {
        free(log->settings[i]);
    }
    pthread_mutex_destroy(&log->lock);
    free(log);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_enableLogNative(JNIEnv *env, jobject thiz, jboolean enable, jint mode) {
    alivc_log *log = get_log(env, thiz);
    pthread_mutex_lock(&log->lock);
    log->enabled = enable;
    log->mode = mode;
    pthread_mutex_unlock(&log->lock);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setLevelNative(JNIEnv *env, jobject thiz, jint level) {
    alivc_log *log = get_log(env, thiz);
    pthread_mutex_lock(&log->lock);
    log->level = level;
    pthread_mutex_unlock(&log->lock);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setFilePathNative(JNIEnv *env, jobject thiz, jstring folder) {
    alivc_log *log = get_log(env, thiz);
    char *path = copy_string(env, folder);
    pthread_mutex_lock(&log->lock);
    int error = path != NULL ? open_file(log, path) : LOG_CREATE_FILE_FAILED;
    pthread_mutex_unlock(&log->lock);
    free(path);
    if (error != 0) {
        call_back(env, thiz, "onCreateFileFail", "(I)V", (jint) error);
    }
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setFileMaxSizeNative(JNIEnv *env, jobject thiz, jlong max_size) {
    alivc_log *log = get_log(env, thiz);
    pthread_mutex_lock(&log->lock);
    log->max_size = (long) max_size;
    pthread_mutex_unlock(&log->lock);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_logNative(JNIEnv *env, jobject thiz, jint level, jstring msg) {
    write_line(env, thiz, level, NULL, msg);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_logTagNative(JNIEnv *env, jobject thiz, jint level, jstring module, jstring msg) {
    write_line(env, thiz, level, module, msg);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setOssConfigNative(JNIEnv *env, jobject thiz,
        jstring host, jstring access_id, jstring access_key, jstring token) {
    keep_setting(env, thiz, OSS_HOST, host);
    keep_setting(env, thiz, OSS_ID, access_id);
    keep_setting(env, thiz, OSS_KEY, access_key);
    keep_setting(env, thiz, OSS_TOKEN, token);
}

/* AlivcLog.refreshSts passes the access id, access key, token and session id, in that order. */
JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_refreshStsNative(JNIEnv *env, jobject thiz,
        jstring access_id, jstring access_key, jstring token, jstring session_id) {
    keep_setting(env, thiz, OSS_ID, access_id);
    keep_setting(env, thiz, OSS_KEY, access_key);
    keep_setting(env, thiz, OSS_TOKEN, token);
    keep_setting(env, thiz, OSS_SESSION, session_id);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setOssSessionIdNative(JNIEnv *env, jobject thiz, jstring session_id) {
    keep_setting(env, thiz, OSS_SESSION, session_id);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setOssBucketNative(JNIEnv *env, jobject thiz, jstring bucket) {
    keep_setting(env, thiz, OSS_BUCKET, bucket);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setAppIdNative(JNIEnv *env, jobject thiz, jstring app_id) {
    keep_setting(env, thiz, APP_ID, app_id);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_setUUIDNative(JNIEnv *env, jobject thiz, jstring uuid) {
    keep_setting(env, thiz, UUID, uuid);
}

JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_removeFileAfterUploadNative(JNIEnv *env, jobject thiz, jboolean remove) {
    alivc_log *log = get_log(env, thiz);
    pthread_mutex_lock(&log->lock);
    log->remove_after_upload = remove;
    pthread_mutex_unlock(&log->lock);
}

/*
 * Packs the log file, then fails the upload: there is no OSS service here. The file is kept,
 * since removeFileAfterUpload only removes it after an upload that succeeded.
 */
JNIEXPORT void JNICALL Java_com_alivc_log_AlivcLog_uploadFileNative(JNIEnv *env, jobject thiz) {
    alivc_log *log = get_log(env, thiz);
    pthread_mutex_lock(&log->lock);
    char *path = log->file != NULL ? strdup(log->path) : NULL;
    if (log->file != NULL) {
        fflush(log->file);
    }
    const char *host = log->settings[OSS_HOST];
    printf("alivc_log: no OSS service to upload %s to %s\n", path ? path : "(no log file)", host ? host : "(no OSS host)");
    fflush(stdout);
    pthread_mutex_unlock(&log->lock);
    if (path == NULL) {
        call_back(env, thiz, "onCreateFileFail", "(I)V", (jint) LOG_CREATE_FILE_FAILED);
        return;
    }
    jstring jpath = (*env)->NewStringUTF(env, path);
    free(path);
    call_back(env, thiz, "onCreateFileSuccess", "(Ljava/lang/String;)V", jpath);
    if (!(*env)->ExceptionCheck(env)) {
        call_back(env, thiz, "onUploadFileFail", "(Ljava/lang/String;I)V", jpath, (jint) LOG_UPLOAD_FAILED);
    }
}
