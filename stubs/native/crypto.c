/*
 * Stand-in for the app's libseldezo.openssl.so, built on Debian's OpenSSL libcrypto.
 * Backs com.seldezo.platform.crypto.Aes, Rsa and Md5.
 *
 * Formats (what a peer, e.g. the local server stand-in, has to use):
 *  - Aes: key of 16, 24 or 32 bytes (generateKey makes 32). encrypt gives AES-CBC with PKCS#7
 *    padding, a fresh random 16-byte IV in front of the ciphertext ("AES/CBC/PKCS5Padding" in
 *    Java, IV = first 16 bytes), after payloadOffset zero bytes left free for the caller.
 *    decrypt takes [IV][ciphertext].
 *  - Rsa: keys as Base64 (no line breaks) of DER: public key X.509 SubjectPublicKeyInfo
 *    (Java X509EncodedKeySpec), private key PKCS#8 (PKCS8EncodedKeySpec); restore also takes PEM
 *    and PKCS#1. Encryption is PKCS#1 v1.5 ("RSA/ECB/PKCS1Padding"), data longer than one block
 *    in blocks of (key bytes - 11), each giving one key-size block. sign/verify: SHA256withRSA
 *    (PKCS#1 v1.5), the signature as Base64.
 *  - Md5: the 16-byte MD5 digest.
 */
#include "jni_common.h"
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/pem.h>
#include <openssl/x509.h>
#include <openssl/crypto.h>

/* ---------- helpers ---------- */

static void *get_ptr(JNIEnv *env, jobject self, const char *field)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID f = (*env)->GetFieldID(env, cls, field, "J");
    if (!f)
        return NULL;
    return (void *)(intptr_t)(*env)->GetLongField(env, self, f);
}

static void set_ptr(JNIEnv *env, jobject self, const char *field, void *p)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID f = (*env)->GetFieldID(env, cls, field, "J");
    if (f)
        (*env)->SetLongField(env, self, f, (jlong)(intptr_t)p);
}

/* Copies b[off, off+len) or throws ArrayIndexOutOfBoundsException (NULL, with *ok = 0). */
static uint8_t *copy_range(JNIEnv *env, jbyteArray b, jint off, jint len, int *ok)
{
    *ok = 0;
    if (!b) {
        throw_java(env, "java/lang/NullPointerException", "data");
        return NULL;
    }
    jsize total = (*env)->GetArrayLength(env, b);
    if (off < 0 || len < 0 || off > total || len > total - off) {
        throw_java(env, "java/lang/ArrayIndexOutOfBoundsException", "range");
        return NULL;
    }
    uint8_t *p = (uint8_t *)malloc((size_t)len + 1);
    if (!p)
        return NULL;
    if (len > 0)
        (*env)->GetByteArrayRegion(env, b, off, len, (jbyte *)p);
    *ok = 1;
    return p;
}

static char *b64_encode(const uint8_t *d, int n)
{
    char *s = (char *)malloc((size_t)(4 * ((n + 2) / 3)) + 1);
    if (s)
        EVP_EncodeBlock((unsigned char *)s, d, n);
    return s;
}

/* Decodes Base64 (whitespace ignored); NULL when it is not Base64. */
static uint8_t *b64_decode(const char *s, int *n)
{
    size_t len = strlen(s);
    char *clean = (char *)malloc(len + 1);
    if (!clean)
        return NULL;
    size_t k = 0;
    for (size_t i = 0; i < len; i++) {
        char c = s[i];
        if (c == ' ' || c == '\n' || c == '\r' || c == '\t')
            continue;
        if (c == '-')
            c = '+';   /* URL-safe alphabet */
        else if (c == '_')
            c = '/';
        clean[k++] = c;
    }
    while (k % 4)
        clean[k++] = '=';
    clean[k] = 0;
    uint8_t *out = (uint8_t *)malloc(k / 4 * 3 + 1);
    int r = out ? EVP_DecodeBlock(out, (unsigned char *)clean, (int)k) : -1;
    if (r < 0) {
        free(out);
        free(clean);
        return NULL;
    }
    if (k >= 1 && clean[k - 1] == '=')
        r--;
    if (k >= 2 && clean[k - 2] == '=')
        r--;
    free(clean);
    *n = r;
    return out;
}

/* ---------- Md5 ---------- */

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Md5_nativeGet(
        JNIEnv *env, jclass cls, jbyteArray b, jint start, jint length)
{
    (void)cls;
    int ok;
    uint8_t *d = copy_range(env, b, start, length, &ok);
    if (!ok)
        return NULL;
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int mdlen = 0;
    int r = EVP_Digest(d, (size_t)length, md, &mdlen, EVP_md5(), NULL);
    free(d);
    if (r != 1) {
        throw_java(env, "java/lang/IllegalStateException", "md5 failed");
        return NULL;
    }
    return new_byte_array(env, md, (int)mdlen);
}

/* ---------- Aes ---------- */

typedef struct {
    unsigned char key[32];
    int key_len;
} aes_state;

static const EVP_CIPHER *aes_cipher(int key_len)
{
    return key_len == 16 ? EVP_aes_128_cbc() : (key_len == 24 ? EVP_aes_192_cbc() : EVP_aes_256_cbc());
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Aes_nativeConfig(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return OPENSSL_init_crypto(0, NULL) == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Aes_nativeSetup(JNIEnv *env, jobject self)
{
    if (get_ptr(env, self, "nativeAes"))
        return;
    aes_state *a = (aes_state *)calloc(1, sizeof(aes_state));
    if (!a) {
        throw_java(env, "java/lang/OutOfMemoryError", "aes");
        return;
    }
    set_ptr(env, self, "nativeAes", a);
}

static void aes_free(JNIEnv *env, jobject self)
{
    aes_state *a = (aes_state *)get_ptr(env, self, "nativeAes");
    if (!a)
        return;
    set_ptr(env, self, "nativeAes", NULL);
    OPENSSL_cleanse(a, sizeof(*a));
    free(a);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Aes_nativeRelease(JNIEnv *env, jobject self)
{
    aes_free(env, self);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Aes_nativeFinalize(JNIEnv *env, jobject self)
{
    aes_free(env, self);
}

static aes_state *aes_get(JNIEnv *env, jobject self)
{
    aes_state *a = (aes_state *)get_ptr(env, self, "nativeAes");
    if (!a)
        throw_java(env, "java/lang/IllegalStateException", "aes released");
    return a;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Aes_nativeSetKey(JNIEnv *env, jobject self, jbyteArray key)
{
    aes_state *a = aes_get(env, self);
    if (!a || !key)
        return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, key);
    if (n != 16 && n != 24 && n != 32)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *)a->key);
    a->key_len = n;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Aes_nativeGenerateKey(JNIEnv *env, jobject self)
{
    aes_state *a = aes_get(env, self);
    if (!a || RAND_bytes(a->key, 32) != 1)
        return JNI_FALSE;
    a->key_len = 32;
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Aes_nativeGetKey(JNIEnv *env, jobject self)
{
    aes_state *a = aes_get(env, self);
    if (!a || a->key_len == 0)
        return NULL;
    return new_byte_array(env, a->key, a->key_len);
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Aes_nativeIsValid(JNIEnv *env, jobject self)
{
    aes_state *a = (aes_state *)get_ptr(env, self, "nativeAes");
    return (a && a->key_len > 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_crypto_Aes_nativeGetBlockSize(JNIEnv *env, jobject self)
{
    (void)env; (void)self;
    return 16;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Aes_nativeEncrypt(
        JNIEnv *env, jobject self, jbyteArray buffer, jint offset, jint size, jint payloadOffset)
{
    aes_state *a = aes_get(env, self);
    if (!a)
        return NULL;
    if (a->key_len == 0) {
        throw_java(env, "java/lang/IllegalStateException", "no aes key");
        return NULL;
    }
    if (payloadOffset < 0)
        payloadOffset = 0;
    int ok;
    uint8_t *in = copy_range(env, buffer, offset, size, &ok);
    if (!ok)
        return NULL;
    int cap = payloadOffset + 16 + size + 16;
    uint8_t *out = (uint8_t *)calloc((size_t)cap, 1);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len1 = 0, len2 = 0, good = 0;
    if (out && ctx) {
        uint8_t *iv = out + payloadOffset;
        good = RAND_bytes(iv, 16) == 1
            && EVP_EncryptInit_ex(ctx, aes_cipher(a->key_len), NULL, a->key, iv) == 1
            && EVP_EncryptUpdate(ctx, iv + 16, &len1, in, size) == 1
            && EVP_EncryptFinal_ex(ctx, iv + 16 + len1, &len2) == 1;
    }
    jbyteArray r = good ? new_byte_array(env, out, payloadOffset + 16 + len1 + len2) : NULL;
    EVP_CIPHER_CTX_free(ctx);
    free(out);
    free(in);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Aes_nativeDecrypt(
        JNIEnv *env, jobject self, jbyteArray buffer, jint offset, jint size)
{
    aes_state *a = aes_get(env, self);
    if (!a)
        return NULL;
    if (a->key_len == 0) {
        throw_java(env, "java/lang/IllegalStateException", "no aes key");
        return NULL;
    }
    int ok;
    uint8_t *in = copy_range(env, buffer, offset, size, &ok);
    if (!ok)
        return NULL;
    if (size < 32 || (size - 16) % 16 != 0) {
        free(in);
        return NULL;
    }
    uint8_t *out = (uint8_t *)malloc((size_t)size);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len1 = 0, len2 = 0, good = 0;
    if (out && ctx) {
        good = EVP_DecryptInit_ex(ctx, aes_cipher(a->key_len), NULL, a->key, in) == 1
            && EVP_DecryptUpdate(ctx, out, &len1, in + 16, size - 16) == 1
            && EVP_DecryptFinal_ex(ctx, out + len1, &len2) == 1;
    }
    jbyteArray r = good ? new_byte_array(env, out, len1 + len2) : NULL;
    EVP_CIPHER_CTX_free(ctx);
    free(out);
    free(in);
    return r;
}

/* ---------- Rsa ---------- */

typedef struct {
    EVP_PKEY *key;
    int has_private;
} rsa_state;

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeConfig(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return OPENSSL_init_crypto(0, NULL) == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeSetup(JNIEnv *env, jobject self)
{
    if (get_ptr(env, self, "nativeRsa"))
        return;
    rsa_state *r = (rsa_state *)calloc(1, sizeof(rsa_state));
    if (!r) {
        throw_java(env, "java/lang/OutOfMemoryError", "rsa");
        return;
    }
    set_ptr(env, self, "nativeRsa", r);
}

static void rsa_free(JNIEnv *env, jobject self)
{
    rsa_state *r = (rsa_state *)get_ptr(env, self, "nativeRsa");
    if (!r)
        return;
    set_ptr(env, self, "nativeRsa", NULL);
    EVP_PKEY_free(r->key);
    free(r);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeRelease(JNIEnv *env, jobject self)
{
    rsa_free(env, self);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeFinalize(JNIEnv *env, jobject self)
{
    rsa_free(env, self);
}

static rsa_state *rsa_get(JNIEnv *env, jobject self)
{
    rsa_state *r = (rsa_state *)get_ptr(env, self, "nativeRsa");
    if (!r)
        throw_java(env, "java/lang/IllegalStateException", "rsa released");
    return r;
}

static void rsa_set_key(rsa_state *r, EVP_PKEY *key, int has_private)
{
    EVP_PKEY_free(r->key);
    r->key = key;
    r->has_private = has_private;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeGenerateKeyPair(JNIEnv *env, jobject self, jint keySize)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || keySize < 512 || keySize > 16384)
        return JNI_FALSE;
    EVP_PKEY *key = EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)keySize);
    if (!key)
        return JNI_FALSE;
    rsa_set_key(r, key, 1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeIsValid(JNIEnv *env, jobject self)
{
    rsa_state *r = (rsa_state *)get_ptr(env, self, "nativeRsa");
    return (r && r->key) ? JNI_TRUE : JNI_FALSE;
}

static char *get_utf(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c)
        return NULL;
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static EVP_PKEY *parse_key(const char *text, int want_private)
{
    EVP_PKEY *key = NULL;
    if (strstr(text, "-----BEGIN")) {
        BIO *bio = BIO_new_mem_buf(text, -1);
        if (!bio)
            return NULL;
        key = want_private ? PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL)
                           : PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL);
        if (!key && !want_private) {
            BIO_free(bio);
            bio = BIO_new_mem_buf(text, -1);
            RSA *rsa = bio ? PEM_read_bio_RSAPublicKey(bio, NULL, NULL, NULL) : NULL;
            if (rsa) {
                key = EVP_PKEY_new();
                if (!key || EVP_PKEY_assign_RSA(key, rsa) != 1) {
                    EVP_PKEY_free(key);
                    RSA_free(rsa);
                    key = NULL;
                }
            }
        }
        BIO_free(bio);
    } else {
        int n = 0;
        uint8_t *der = b64_decode(text, &n);
        if (!der)
            return NULL;
        const unsigned char *p = der;
        if (want_private) {
            key = d2i_AutoPrivateKey(NULL, &p, n);
        } else {
            key = d2i_PUBKEY(NULL, &p, n);
            if (!key) {
                p = der;
                key = d2i_PublicKey(EVP_PKEY_RSA, NULL, &p, n);
            }
        }
        free(der);
    }
    if (key && EVP_PKEY_get_base_id(key) != EVP_PKEY_RSA) {
        EVP_PKEY_free(key);
        key = NULL;
    }
    return key;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeRestorePrivateKey(JNIEnv *env, jobject self, jstring data)
{
    rsa_state *r = rsa_get(env, self);
    char *text = get_utf(env, data);
    if (!r || !text) {
        free(text);
        return JNI_FALSE;
    }
    EVP_PKEY *key = parse_key(text, 1);
    free(text);
    if (!key)
        return JNI_FALSE;
    rsa_set_key(r, key, 1);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeRestorePublicKey(JNIEnv *env, jobject self, jstring data)
{
    rsa_state *r = rsa_get(env, self);
    char *text = get_utf(env, data);
    if (!r || !text) {
        free(text);
        return JNI_FALSE;
    }
    EVP_PKEY *key = parse_key(text, 0);
    free(text);
    if (!key)
        return JNI_FALSE;
    rsa_set_key(r, key, 0);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeSerializePublicKey(JNIEnv *env, jobject self)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || !r->key)
        return NULL;
    unsigned char *der = NULL;
    int n = i2d_PUBKEY(r->key, &der);
    if (n <= 0)
        return NULL;
    char *s = b64_encode(der, n);
    OPENSSL_free(der);
    if (!s)
        return NULL;
    jstring js = (*env)->NewStringUTF(env, s);
    free(s);
    return js;
}

/* PKCS#1 v1.5 over blocks; encrypt: in blocks of (k - 11) bytes, decrypt: blocks of k bytes. */
static jbyteArray rsa_crypt(JNIEnv *env, rsa_state *r, jbyteArray data, int encrypt)
{
    int n;
    uint8_t *in = copy_bytes(env, data, &n);
    if (!in)
        return NULL;
    int k = EVP_PKEY_get_size(r->key);
    int chunk = encrypt ? k - 11 : k;
    if (chunk <= 0 || (!encrypt && (n == 0 || n % k != 0))) {
        free(in);
        return NULL;
    }
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(r->key, NULL);
    int good = ctx && (encrypt ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) == 1
        && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) == 1;
    byte_buf out = {0};
    uint8_t *block = (uint8_t *)malloc((size_t)k);
    int pos = 0;
    while (good && block && (pos < n || (encrypt && n == 0 && pos == 0))) {
        int len = n - pos < chunk ? n - pos : chunk;
        size_t outlen = (size_t)k;
        int rc = encrypt ? EVP_PKEY_encrypt(ctx, block, &outlen, in + pos, (size_t)len)
                         : EVP_PKEY_decrypt(ctx, block, &outlen, in + pos, (size_t)len);
        if (rc != 1) {
            good = 0;
            break;
        }
        bbuf_append(&out, block, (int)outlen);
        pos += len;
        if (len == 0)
            break;
    }
    jbyteArray res = (good && block) ? new_byte_array(env, out.data, out.len) : NULL;
    bbuf_free(&out);
    free(block);
    EVP_PKEY_CTX_free(ctx);
    free(in);
    return res;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeEncryptWithPublicKey(JNIEnv *env, jobject self, jbyteArray data)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || !r->key || !data)
        return NULL;
    return rsa_crypt(env, r, data, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeDecryptWithPrivateKey(JNIEnv *env, jobject self, jbyteArray data)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || !r->key || !r->has_private || !data)
        return NULL;
    return rsa_crypt(env, r, data, 0);
}

JNIEXPORT jstring JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeSign(JNIEnv *env, jobject self, jbyteArray data)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || !r->key || !r->has_private || !data)
        return NULL;
    int n;
    uint8_t *in = copy_bytes(env, data, &n);
    if (!in)
        return NULL;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    size_t siglen = (size_t)EVP_PKEY_get_size(r->key);
    uint8_t *sig = (uint8_t *)malloc(siglen);
    jstring res = NULL;
    if (ctx && sig && EVP_DigestSignInit(ctx, NULL, EVP_sha256(), NULL, r->key) == 1
            && EVP_DigestSign(ctx, sig, &siglen, in, (size_t)n) == 1) {
        char *s = b64_encode(sig, (int)siglen);
        if (s) {
            res = (*env)->NewStringUTF(env, s);
            free(s);
        }
    }
    free(sig);
    EVP_MD_CTX_free(ctx);
    free(in);
    return res;
}

JNIEXPORT jboolean JNICALL Java_com_seldezo_platform_crypto_Rsa_nativeVerify(
        JNIEnv *env, jobject self, jbyteArray data, jint offset, jint size, jstring sign)
{
    rsa_state *r = rsa_get(env, self);
    if (!r || !r->key)
        return JNI_FALSE;
    char *text = get_utf(env, sign);
    if (!text)
        return JNI_FALSE;
    int ok;
    uint8_t *in = copy_range(env, data, offset, size, &ok);
    if (!ok) {
        free(text);
        return JNI_FALSE;
    }
    int siglen = 0;
    uint8_t *sig = b64_decode(text, &siglen);
    free(text);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int good = sig && ctx && EVP_DigestVerifyInit(ctx, NULL, EVP_sha256(), NULL, r->key) == 1
        && EVP_DigestVerify(ctx, sig, (size_t)siglen, in, (size_t)size) == 1;
    EVP_MD_CTX_free(ctx);
    free(sig);
    free(in);
    return good ? JNI_TRUE : JNI_FALSE;
}
