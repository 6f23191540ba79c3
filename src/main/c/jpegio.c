/*
 * JPEG reading and writing (libjpeg), PNG reading (libpng), resampling, and the ImageOperations
 * natives.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <math.h>
#include <jpeglib.h>
#include <png.h>

#include "fxcam.h"

#define MAX_PIXELS (1 << 28)

int img_alloc(img *m, int w, int h)
{
	m->w = w;
	m->h = h;
	m->p = NULL;
	if(w <= 0 || h <= 0 || (int64_t) w * h > MAX_PIXELS) return 0;
	m->p = malloc((size_t) w * h * 3);
	return NULL != m->p;
}

void img_free(img *m)
{
	free(m->p);
	m->p = NULL;
}

char *jstr(JNIEnv *env, jstring s)
{
	const char *u;
	char *r;

	if(!s || !(u = (*env)->GetStringUTFChars(env, s, NULL))) return NULL;
	r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

/* libjpeg reports fatal errors through error_exit: jump back instead of exiting the process. */
struct jerr {
	struct jpeg_error_mgr mgr;
	jmp_buf jb;
};

static void jerr_exit(j_common_ptr c) { longjmp(((struct jerr *) c->err)->jb, 1); }
static void jerr_quiet(j_common_ptr c) { (void) c; }

/* The error manager for a codec: errors jump back to e->jb and print nothing. */
static struct jpeg_error_mgr *jerr_init(struct jerr *e)
{
	jpeg_std_error(&e->mgr);
	e->mgr.error_exit = jerr_exit;
	e->mgr.output_message = jerr_quiet;
	return &e->mgr;
}

/* PNG photos reach the library too (import and share-in take PNG): read them into RGB on white. */
static int png_load(const char *path, img *m)
{
	png_image pi;
	png_color white = { 255, 255, 255 };

	memset(&pi, 0, sizeof pi);
	pi.version = PNG_IMAGE_VERSION;
	if(!png_image_begin_read_from_file(&pi, path)) return 0;
	pi.format = PNG_FORMAT_RGB;
	if(!img_alloc(m, pi.width, pi.height) || !png_image_finish_read(&pi, &white, m->p, 0, NULL)) {
		png_image_free(&pi);
		img_free(m);
		return 0;
	}
	return 1;
}

/* Reads a JPEG, or a PNG. */
int jpeg_load(const char *path, img *m)
{
	struct jpeg_decompress_struct c;
	struct jerr e;
	FILE *volatile f;

	m->p = NULL;
	if(png_load(path, m)) return 1;
	f = fopen(path, "rb");
	if(!f) return 0;
	memset(&c, 0, sizeof c);
	c.err = jerr_init(&e);
	if(setjmp(e.jb)) {
		jpeg_destroy_decompress(&c);
		fclose(f);
		img_free(m);
		return 0;
	}
	jpeg_create_decompress(&c);
	jpeg_stdio_src(&c, f);
	jpeg_read_header(&c, TRUE);
	c.out_color_space = JCS_RGB;
	jpeg_start_decompress(&c);
	if(3 != c.output_components || !img_alloc(m, c.output_width, c.output_height)) longjmp(e.jb, 1);
	while(c.output_scanline < c.output_height) {
		JSAMPROW row = PX(m, 0, c.output_scanline);
		jpeg_read_scanlines(&c, &row, 1);
	}
	jpeg_finish_decompress(&c);
	jpeg_destroy_decompress(&c);
	fclose(f);
	return 1;
}

/* A failed write leaves no file behind: callers judge success by the output existing. */
int jpeg_save(const char *path, const img *m, int quality)
{
	struct jpeg_compress_struct c;
	struct jerr e;
	FILE *volatile f = fopen(path, "wb");

	if(!f) return 0;
	memset(&c, 0, sizeof c);
	c.err = jerr_init(&e);
	if(setjmp(e.jb)) {
		jpeg_destroy_compress(&c);
		fclose(f);
		remove(path);
		return 0;
	}
	jpeg_create_compress(&c);
	jpeg_stdio_dest(&c, f);
	c.image_width = m->w;
	c.image_height = m->h;
	c.input_components = 3;
	c.in_color_space = JCS_RGB;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, quality < 1 ? 1 : quality > 100 ? 100 : quality, TRUE);
	jpeg_start_compress(&c, TRUE);
	while(c.next_scanline < c.image_height) {
		JSAMPROW row = PX(m, 0, c.next_scanline);
		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	if(fclose(f)) {
		remove(path);
		return 0;
	}
	return 1;
}

//
// Sampling
//

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

/* Bilinear sample at pixel-centre coordinates, clamped to the edges. */
void sample(const img *s, float x, float y, uint8_t *out)
{
	int x0, y0, x1, y1, k;
	float fx, fy;
	const uint8_t *a, *b, *c, *d;

	if(!(x > 0)) x = 0;
	if(!(y > 0)) y = 0;
	if(x > s->w - 1) x = s->w - 1;
	if(y > s->h - 1) y = s->h - 1;
	x0 = (int) x;
	y0 = (int) y;
	fx = x - x0;
	fy = y - y0;
	x1 = x0 + 1 < s->w ? x0 + 1 : x0;
	y1 = y0 + 1 < s->h ? y0 + 1 : y0;
	a = PX(s, x0, y0);
	b = PX(s, x1, y0);
	c = PX(s, x0, y1);
	d = PX(s, x1, y1);
	for(k = 0; k < 3; k++) {
		float top = a[k] + (b[k] - a[k]) * fx, bottom = c[k] + (d[k] - c[k]) * fx;
		out[k] = clampf(top + (bottom - top) * fy);
	}
}

/* Catmull-Rom weights */
static void cubic_weights(float t, float *w)
{
	float t2 = t * t, t3 = t2 * t;

	w[0] = (-t3 + 2 * t2 - t) * 0.5f;
	w[1] = (3 * t3 - 5 * t2 + 2) * 0.5f;
	w[2] = (-3 * t3 + 4 * t2 + t) * 0.5f;
	w[3] = (t3 - t2) * 0.5f;
}

static void bicubic(const img *s, float x, float y, uint8_t *out)
{
	int ix = (int) floorf(x), iy = (int) floorf(y), i, j, k;
	float wx[4], wy[4], acc[3] = { 0, 0, 0 };

	cubic_weights(x - ix, wx);
	cubic_weights(y - iy, wy);
	for(j = 0; j < 4; j++) {
		for(i = 0; i < 4; i++) {
			const uint8_t *p = PX(s, clampi(ix - 1 + i, 0, s->w - 1), clampi(iy - 1 + j, 0, s->h - 1));
			for(k = 0; k < 3; k++) acc[k] += wx[i] * wy[j] * p[k];
		}
	}
	for(k = 0; k < 3; k++) out[k] = clampf(acc[k]);
}

/*
 * Scales the sw x sh part of s at (x0, y0) to a new dw x dh image d. Methods as in ImageOperations:
 * 0 nearest, 1 linear, 2 bicubic, 3 area, 32768 adaptive (area when shrinking, linear otherwise).
 */
int resample(const img *s, int x0, int y0, int sw, int sh, img *d, int dw, int dh, int method)
{
	int x, y, k;
	float kx, ky;

	if(sw <= 0 || sh <= 0 || !img_alloc(d, dw, dh)) return 0;
	if(32768 == method) method = (dw < sw || dh < sh) ? 3 : 1;
	kx = (float) sw / dw;
	ky = (float) sh / dh;
	for(y = 0; y < dh; y++) {
		for(x = 0; x < dw; x++) {
			uint8_t *o = PX(d, x, y);
			float fx = x0 + (x + 0.5f) * kx - 0.5f, fy = y0 + (y + 0.5f) * ky - 0.5f;

			if(0 == method) {
				memcpy(o, PX(s, clampi(x0 + (int) ((x + 0.5f) * kx), 0, s->w - 1), clampi(y0 + (int) ((y + 0.5f) * ky), 0, s->h - 1)), 3);
			} else if(2 == method) {
				bicubic(s, fx, fy, o);
			} else if(3 == method && (kx > 1 || ky > 1)) {
				int xa = x0 + (int) (x * kx), xb = x0 + (int) ((x + 1) * kx), ya = y0 + (int) (y * ky), yb = y0 + (int) ((y + 1) * ky), i, j;
				long sum[3] = { 0, 0, 0 }, n;

				if(xb <= xa) xb = xa + 1;
				if(yb <= ya) yb = ya + 1;
				xb = clampi(xb, 1, s->w);
				yb = clampi(yb, 1, s->h);
				xa = clampi(xa, 0, xb - 1);
				ya = clampi(ya, 0, yb - 1);
				n = (long) (xb - xa) * (yb - ya);
				for(j = ya; j < yb; j++) {
					const uint8_t *p = PX(s, xa, j);
					for(i = xa; i < xb; i++, p += 3) for(k = 0; k < 3; k++) sum[k] += p[k];
				}
				for(k = 0; k < 3; k++) o[k] = (uint8_t) ((sum[k] + n / 2) / n);
			} else {
				sample(s, fx, fy, o);
			}
		}
	}
	return 1;
}

//
// ImageOperations
//

/* An operation makes d from s with its arguments a; 0 when there is nothing to write. */
typedef int (*op_fn)(const img *s, img *d, const double *a);

static jboolean run_op(JNIEnv *env, jstring in, jstring out, int quality, op_fn op, const double *a)
{
	char *ip = jstr(env, in), *op_path = jstr(env, out);
	img s = { 0, 0, NULL }, d = { 0, 0, NULL };
	int ok = ip && op_path && jpeg_load(ip, &s) && op(&s, &d, a);

	// The input is read whole before the output opens, so both may be the same file.
	img_free(&s);
	if(ok) ok = jpeg_save(op_path, &d, quality);
	img_free(&d);
	free(ip);
	free(op_path);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* a[0]: 0 flip horizontally, 1 flip vertically, 2 clockwise, 3 upside down, 4 counter-clockwise */
static int op_turn(const img *s, img *d, const double *a)
{
	int k = (int) a[0], side = (2 == k || 4 == k), x, y;

	if(!img_alloc(d, side ? s->h : s->w, side ? s->w : s->h)) return 0;
	for(y = 0; y < d->h; y++) {
		for(x = 0; x < d->w; x++) {
			int sx, sy;
			switch(k) {
				case 0: sx = s->w - 1 - x; sy = y; break;
				case 1: sx = x; sy = s->h - 1 - y; break;
				case 2: sx = y; sy = s->h - 1 - x; break;
				case 3: sx = s->w - 1 - x; sy = s->h - 1 - y; break;
				default: sx = s->w - 1 - y; sy = x; break;
			}
			memcpy(PX(d, x, y), PX(s, sx, sy), 3);
		}
	}
	return 1;
}

/* a: top, left, bottom, right, clamped to the image */
static int op_crop(const img *s, img *d, const double *a)
{
	int t = a[0] < 0 ? 0 : (int) a[0], l = a[1] < 0 ? 0 : (int) a[1];
	int b = a[2] > s->h ? s->h : (int) a[2], r = a[3] > s->w ? s->w : (int) a[3], y;

	if(r <= l || b <= t || !img_alloc(d, r - l, b - t)) return 0;
	for(y = t; y < b; y++) memcpy(PX(d, 0, y - t), PX(s, l, y), (size_t) d->w * 3);
	return 1;
}

/* a: top, left, bottom, right, orientation, oriented width, oriented height */
static int op_crop_oriented(const img *s, img *d, const double *a)
{
	int o = (((int) a[4] % 360) + 360) % 360, ok;
	double kind = 90 == o ? 2 : 180 == o ? 3 : 270 == o ? 4 : -1, kx, ky, rect[4];
	img t = { 0, 0, NULL };
	const img *src = s;

	if(kind >= 0) {
		if(!op_turn(s, &t, &kind)) return 0;
		src = &t;
	}
	kx = a[5] > 0 ? (double) src->w / a[5] : 1;
	ky = a[6] > 0 ? (double) src->h / a[6] : 1;
	rect[0] = floor(a[0] * ky + 0.5);
	rect[1] = floor(a[1] * kx + 0.5);
	rect[2] = floor(a[2] * ky + 0.5);
	rect[3] = floor(a[3] * kx + 0.5);
	ok = op_crop(src, d, rect);
	img_free(&t);
	return ok;
}

/* a: width, height, method: the largest centred part with that aspect, scaled to it */
static int op_crop_resize(const img *s, img *d, const double *a)
{
	int w = (int) a[0], h = (int) a[1], cw = s->w, ch = s->h;

	if(w <= 0 || h <= 0) return 0;
	if((int64_t) s->w * h > (int64_t) s->h * w) cw = (int) ((int64_t) s->h * w / h);
	else ch = (int) ((int64_t) s->w * h / w);
	if(cw < 1) cw = 1;
	if(ch < 1) ch = 1;
	return resample(s, (s->w - cw) / 2, (s->h - ch) / 2, cw, ch, d, w, h, (int) a[2]);
}

/* a: width, height, method, and 1 when a[0] is a scale instead */
static int op_resize(const img *s, img *d, const double *a)
{
	int w = (int) a[0], h = (int) a[1];

	if(a[3]) {
		if(!(a[0] > 0) || a[0] * s->w > MAX_PIXELS || a[0] * s->h > MAX_PIXELS) return 0;
		w = (int) floor(s->w * a[0] + 0.5);
		h = (int) floor(s->h * a[0] + 0.5);
		if(w < 1) w = 1;
		if(h < 1) h = 1;
	}
	return resample(s, 0, 0, s->w, s->h, d, w, h, (int) a[2]);
}

#define OP(name) JNIEXPORT void JNICALL Java_com_sylalix_darkroom_ImageOperations_##name
#define OPB(name) JNIEXPORT jboolean JNICALL Java_com_sylalix_darkroom_ImageOperations_##name
#define PATHS JNIEnv *env, jclass cls, jstring in, jstring out

OP(cropAndResizeWithSize)(PATHS, jint w, jint h, jint method, jint q)
{
	double a[] = { w, h, method };
	run_op(env, in, out, q, op_crop_resize, a);
}

OPB(cropInRect)(PATHS, jint top, jint left, jint bottom, jint right, jint q)
{
	double a[] = { top, left, bottom, right };
	return run_op(env, in, out, q, op_crop, a);
}

OPB(cropInRectWithOptions)(PATHS, jint top, jint left, jint bottom, jint right, jint orientation, jint ow, jint oh, jint q)
{
	double a[] = { top, left, bottom, right, orientation, ow, oh };
	return run_op(env, in, out, q, op_crop_oriented, a);
}

OP(resizeWithScale)(PATHS, jfloat scale, jint method, jint q)
{
	double a[] = { scale, 0, method, 1 };
	run_op(env, in, out, q, op_resize, a);
}

OP(resizeWithSize)(PATHS, jint w, jint h, jint method, jint q)
{
	double a[] = { w, h, method, 0 };
	run_op(env, in, out, q, op_resize, a);
}

#define TURN(name, kind) OP(name)(PATHS, jint q) { double a[] = { kind }; run_op(env, in, out, q, op_turn, a); }
TURN(flipHorizontally, 0)
TURN(flipVertically, 1)
TURN(rotateClockwise, 2)
TURN(rotateUpsideDown, 3)
TURN(rotateCounterClockwise, 4)
