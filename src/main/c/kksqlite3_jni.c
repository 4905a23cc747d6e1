/*
 * kksqlite3_jni: the native side of com.solvito.android.kksqlite.SQLite3 and
 * com.solvito.android.icu.util.Currency, over the system libsqlite3.
 *
 * Handles travel to Java as jlong: a sqlite3* for connections, a sqlite3_stmt* for statements.
 * Strings cross the boundary as UTF-16 (NewString/GetStringChars), so characters outside the
 * BMP survive; SQLite gets UTF-8 converted here from UTF-16 where it only takes UTF-8.
 *
 * Currency hands on to the system ICU (libicuuc): a locale's currency, and a currency's symbol or
 * long name in a locale.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sqlite3.h>
#include <unicode/putil.h>
#include <unicode/ucurr.h>

#define DB(h)   ((sqlite3 *)(intptr_t)(h))
#define STMT(h) ((sqlite3_stmt *)(intptr_t)(h))

/* ---------------------------------------------------------------- string helpers */

/* Java string -> malloc'd standard UTF-8 (not JNI's modified UTF-8). NULL for a null string. */
static char *to_utf8(JNIEnv *env, jstring s)
{
	if (s == NULL) return NULL;
	jsize n = (*env)->GetStringLength(env, s);
	const jchar *c = (*env)->GetStringChars(env, s, NULL);
	char *out = malloc((size_t)n * 3 + 1), *p = out;
	for (jsize i = 0; i < n; i++) {
		uint32_t cp = c[i];
		if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			cp = 0x10000 + ((cp - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (cp < 0x80) { *p++ = (char)cp; }
		else if (cp < 0x800) { *p++ = (char)(0xC0 | cp >> 6); *p++ = (char)(0x80 | (cp & 0x3F)); }
		else if (cp < 0x10000) { *p++ = (char)(0xE0 | cp >> 12); *p++ = (char)(0x80 | (cp >> 6 & 0x3F)); *p++ = (char)(0x80 | (cp & 0x3F)); }
		else { *p++ = (char)(0xF0 | cp >> 18); *p++ = (char)(0x80 | (cp >> 12 & 0x3F)); *p++ = (char)(0x80 | (cp >> 6 & 0x3F)); *p++ = (char)(0x80 | (cp & 0x3F)); }
	}
	*p = 0;
	(*env)->ReleaseStringChars(env, s, c);
	return out;
}

/* Standard UTF-8 -> Java string. NULL stays NULL. */
static jstring from_utf8(JNIEnv *env, const char *s)
{
	if (s == NULL) return NULL;
	size_t len = strlen(s), n = 0;
	jchar *buf = malloc((len + 1) * sizeof(jchar));
	const unsigned char *p = (const unsigned char *)s, *end = p + len;
	while (p < end) {
		uint32_t cp = *p++;
		int extra = cp >= 0xF0 ? 3 : cp >= 0xE0 ? 2 : cp >= 0xC0 ? 1 : 0;
		if (extra) cp &= 0x3F >> extra;
		while (extra-- > 0 && p < end) cp = cp << 6 | (*p++ & 0x3F);
		if (cp >= 0x10000) {
			cp -= 0x10000;
			buf[n++] = (jchar)(0xD800 + (cp >> 10));
			buf[n++] = (jchar)(0xDC00 + (cp & 0x3FF));
		} else {
			buf[n++] = (jchar)cp;
		}
	}
	jstring r = (*env)->NewString(env, buf, (jsize)n);
	free(buf);
	return r;
}

/* NUL-terminated UTF-16 (as SQLite's *16 functions return) -> Java string. */
static jstring from_utf16(JNIEnv *env, const void *s)
{
	if (s == NULL) return NULL;
	const jchar *c = s;
	jsize n = 0;
	while (c[n]) n++;
	return (*env)->NewString(env, c, n);
}

/* ---------------------------------------------------------------- distance() SQL function */

/* distance(lat1, lon1, lat2, lon2): great-circle distance in km (haversine). NULL in, NULL out. */
static void distance_func(sqlite3_context *ctx, int argc, sqlite3_value **argv)
{
	for (int i = 0; i < 4; i++) {
		if (sqlite3_value_type(argv[i]) == SQLITE_NULL) { sqlite3_result_null(ctx); return; }
	}
	const double rad = M_PI / 180.0;
	double lat1 = sqlite3_value_double(argv[0]) * rad, lon1 = sqlite3_value_double(argv[1]) * rad;
	double lat2 = sqlite3_value_double(argv[2]) * rad, lon2 = sqlite3_value_double(argv[3]) * rad;
	double a = pow(sin((lat2 - lat1) / 2), 2) + cos(lat1) * cos(lat2) * pow(sin((lon2 - lon1) / 2), 2);
	sqlite3_result_double(ctx, 2 * 6371.0 * asin(sqrt(a < 1 ? a : 1)));
	(void)argc;
}

static int register_functions(sqlite3 *db, char **err, const struct sqlite3_api_routines *api)
{
	(void)err; (void)api;
	return sqlite3_create_function(db, "distance", 4, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL, distance_func, NULL, NULL);
}

/* ---------------------------------------------------------------- SQLite3 natives */

/* The message of the last failed open on this thread, for errmsg(0) (the Java handle is still 0). */
static __thread char last_open_error[256];

JNIEXPORT void JNICALL Java_com_solvito_android_kksqlite_SQLite3__1init_1sqlite3(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	sqlite3_initialize();
	sqlite3_auto_extension((void (*)(void))register_functions);
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1open_1v2(JNIEnv *env, jobject self, jstring file, jlongArray ref, jint flags, jstring vfs)
{
	(void)self;
	char *name = to_utf8(env, file), *zvfs = to_utf8(env, vfs);
	sqlite3 *db = NULL;
	/* FULLMUTEX: one connection may be shared by several threads (SingleConnectionStrategy).
	 * Private cache (the asked SHAREDCACHE is not used): in a shared cache a read left open on one
	 * connection (the start's Place probe) locks sqlite_master against PlaceTables' CREATE TABLE on
	 * another; with a private cache and the WAL journal of places.sql, readers never block it. */
	int rc = sqlite3_open_v2(name ? name : "", &db, (flags & ~SQLITE_OPEN_SHAREDCACHE) | SQLITE_OPEN_PRIVATECACHE | SQLITE_OPEN_FULLMUTEX, zvfs);
	if (rc != SQLITE_OK) {
		const char *msg = db ? sqlite3_errmsg(db) : sqlite3_errstr(rc);
		strncpy(last_open_error, msg ? msg : "unable to open database", sizeof last_open_error - 1);
		sqlite3_close(db);
		db = NULL;
	}
	jlong h = (jlong)(intptr_t)db;
	(*env)->SetLongArrayRegion(env, ref, 0, 1, &h);
	free(name);
	free(zvfs);
	return rc;
}

JNIEXPORT void JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1busy_1timeout(JNIEnv *env, jobject self, jlong db, jint ms)
{
	(void)env; (void)self;
	sqlite3_busy_timeout(DB(db), ms);
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1close(JNIEnv *env, jobject self, jlong db)
{
	(void)env; (void)self;
	return sqlite3_close(DB(db));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1finalize(JNIEnv *env, jobject self, jlong stmt)
{
	(void)env; (void)self;
	return sqlite3_finalize(STMT(stmt));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1exec(JNIEnv *env, jobject self, jlong db, jstring sql, jobjectArray err)
{
	(void)self;
	char *zsql = to_utf8(env, sql), *msg = NULL;
	int rc = sqlite3_exec(DB(db), zsql ? zsql : "", NULL, NULL, &msg);
	if (rc != SQLITE_OK && err != NULL && (*env)->GetArrayLength(env, err) > 0) {
		jstring m = from_utf8(env, msg ? msg : sqlite3_errmsg(DB(db)));
		(*env)->SetObjectArrayElement(env, err, 0, m);
	}
	sqlite3_free(msg);
	free(zsql);
	return rc;
}

/* Prepares the first statement only; tail[0] gets the offset (in chars) of the rest. */
JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1prepare(JNIEnv *env, jobject self, jlong db, jstring sql, jint nBytes, jlongArray ref, jintArray tail)
{
	(void)self;
	jsize n = (*env)->GetStringLength(env, sql);
	const jchar *c = (*env)->GetStringChars(env, sql, NULL);
	int bytes = n * (int)sizeof(jchar);
	if (nBytes >= 0 && nBytes < bytes) bytes = nBytes;
	sqlite3_stmt *stmt = NULL;
	const void *rest = NULL;
	int rc = sqlite3_prepare16_v2(DB(db), c, bytes, &stmt, &rest);
	jlong h = (jlong)(intptr_t)stmt;
	jint off = rest ? (jint)((const jchar *)rest - c) : 0;
	(*env)->ReleaseStringChars(env, sql, c);
	(*env)->SetLongArrayRegion(env, ref, 0, 1, &h);
	if (tail != NULL) (*env)->SetIntArrayRegion(env, tail, 0, 1, &off);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1step(JNIEnv *env, jobject self, jlong stmt)
{
	(void)env; (void)self;
	return sqlite3_step(STMT(stmt));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1reset(JNIEnv *env, jobject self, jlong stmt)
{
	(void)env; (void)self;
	return sqlite3_reset(STMT(stmt));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1column_1count(JNIEnv *env, jobject self, jlong stmt)
{
	(void)env; (void)self;
	return sqlite3_column_count(STMT(stmt));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1column_1type(JNIEnv *env, jobject self, jlong stmt, jint col)
{
	(void)env; (void)self;
	return sqlite3_column_type(STMT(stmt), col);
}

JNIEXPORT jstring JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1column_1name(JNIEnv *env, jobject self, jlong stmt, jint col)
{
	(void)self;
	return from_utf16(env, sqlite3_column_name16(STMT(stmt), col));
}

/* The text form of any column type; ints and reals are parsed from it on the Java side. */
JNIEXPORT jstring JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1column_1text(JNIEnv *env, jobject self, jlong stmt, jint col)
{
	(void)self;
	const jchar *text = sqlite3_column_text16(STMT(stmt), col);
	if (text == NULL) return NULL;
	return (*env)->NewString(env, text, sqlite3_column_bytes16(STMT(stmt), col) / (jsize)sizeof(jchar));
}

JNIEXPORT jint JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1changes(JNIEnv *env, jobject self, jlong db)
{
	(void)env; (void)self;
	return sqlite3_changes(DB(db));
}

/* sqlite3_mprintf with one string argument, e.g. ("%Q", "Place_en") -> "'Place_en'". */
JNIEXPORT jstring JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite_1printf(JNIEnv *env, jobject self, jstring fmt, jstring text)
{
	(void)self;
	char *zfmt = to_utf8(env, fmt), *ztext = to_utf8(env, text);
	char *out = sqlite3_mprintf(zfmt ? zfmt : "", ztext);
	jstring r = from_utf8(env, out);
	sqlite3_free(out);
	free(zfmt);
	free(ztext);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_solvito_android_kksqlite_SQLite3__1sqlite3_1errmsg(JNIEnv *env, jobject self, jlong db)
{
	(void)self;
	if (db == 0) return from_utf8(env, last_open_error[0] ? last_open_error : "Database not open");
	return from_utf16(env, sqlite3_errmsg16(DB(db)));
}

/* ---------------------------------------------------------------- Currency natives */

/* The data directory goes to ICU; the system ICU finds its own data without it. */
JNIEXPORT void JNICALL Java_com_solvito_android_icu_util_Currency_setDataDirectory(JNIEnv *env, jclass cls, jstring dir)
{
	(void)cls;
	char *d = to_utf8(env, dir);
	u_setDataDirectory(d);
	free(d);
}

/* The ISO 4217 code of the locale's region ("en_GB", "zh-hans_CN"); null when ICU knows none. */
JNIEXPORT jstring JNICALL Java_com_solvito_android_icu_util_Currency_getCurrencyCodeNative(JNIEnv *env, jclass cls, jstring locale)
{
	(void)cls;
	char *loc = to_utf8(env, locale);
	UChar code[4];
	UErrorCode status = U_ZERO_ERROR;
	int32_t n = ucurr_forLocale(loc, code, 4, &status);
	free(loc);
	return U_SUCCESS(status) && n > 0 ? (*env)->NewString(env, (const jchar *)code, n) : NULL;
}

/* style 0 = symbol, 1 = long name, in the locale's language; ICU gives the code itself for a code it does not know. */
JNIEXPORT jstring JNICALL Java_com_solvito_android_icu_util_Currency_getNameNative(JNIEnv *env, jclass cls, jstring iso, jstring locale, jint style, jboolean isChoice)
{
	(void)cls; (void)isChoice;
	UChar currency[4] = { 0 };
	jsize length = (*env)->GetStringLength(env, iso);
	(*env)->GetStringRegion(env, iso, 0, length < 3 ? length : 3, (jchar *)currency);
	char *loc = to_utf8(env, locale);
	UBool choice = 0;
	int32_t n = 0;
	UErrorCode status = U_ZERO_ERROR;
	const UChar *name = ucurr_getName(currency, loc, style == 0 ? UCURR_SYMBOL_NAME : UCURR_LONG_NAME, &choice, &n, &status);
	free(loc);
	return U_SUCCESS(status) ? (*env)->NewString(env, (const jchar *)name, n) : NULL;
}
