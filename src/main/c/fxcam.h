/*
 * fxcam: the native side of com.sylalix.darkroom (JPEG I/O, ImageOperations, image effects).
 * Images are held as packed 8-bit RGB, row by row.
 */
#ifndef FXCAM_H
#define FXCAM_H

#include <jni.h>
#include <stdint.h>

typedef struct {
	int w, h;
	uint8_t *p;
} img;

/* An effect's pixel rule: reads s, writes every pixel of d (same size as s). */
typedef void (*rule_fn)(const img *s, img *d, const void *arg, unsigned seed);

enum { FRAME_NONE, FRAME_INTEGRATED, FRAME_TOYCAM, FRAME_INSTANT };

typedef struct {
	rule_fn fn;
	const void *arg;
	int family; /* FRAME_* */
	int seeded; /* uses getRandomSeed() */
} fx_t;

#define PX(m, x, y) ((m)->p + ((size_t) (y) * (m)->w + (x)) * 3)

static inline uint8_t clamp8(int v) { return v < 0 ? 0 : v > 255 ? 255 : (uint8_t) v; }
static inline uint8_t clampf(float v) { return v <= 0 ? 0 : v >= 255 ? 255 : (uint8_t) (v + 0.5f); }
static inline int luma(const uint8_t *c) { return (77 * c[0] + 150 * c[1] + 29 * c[2]) >> 8; }

/* jpegio.c */
int img_alloc(img *m, int w, int h);
void img_free(img *m);
int jpeg_load(const char *path, img *m);
int jpeg_save(const char *path, const img *m, int quality);
char *jstr(JNIEnv *env, jstring s);
void sample(const img *s, float x, float y, uint8_t *out);
int resample(const img *s, int x0, int y0, int sw, int sh, img *d, int dw, int dh, int method);

/* pipeline.c */
void boxblur(img *m, int r);
unsigned rnd(unsigned *state);
void fx_file(JNIEnv *env, jobject thiz, const fx_t *fx, jstring in, jstring out, jstring res);
void fx_bitmap(JNIEnv *env, jobject thiz, const fx_t *fx, jintArray in, jintArray out, jint w, jint h, jstring res);

#endif
