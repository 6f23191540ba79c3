/*
 * The pipeline every effect runs through: read the image, histogram equalization, the effect's
 * pixel rule, field blur, frame, write. Options come from the effect object's own getters.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>

#include "fxcam.h"

typedef struct {
	int equalize, blur, alternative, quality;
	unsigned seed;
	float amount, x, y, width, height, angle;
} opts;

/* xorshift32: the same seed gives the same numbers on every machine */
unsigned rnd(unsigned *state)
{
	unsigned x = *state ? *state : 0x9e3779b9u;

	x ^= x << 13;
	x ^= x >> 17;
	x ^= x << 5;
	return *state = x;
}

static void blur_line(uint8_t *p, int n, size_t stride, int r, uint8_t *tmp)
{
	int i, k, s[3] = { 0, 0, 0 }, cnt = 2 * r + 1;

	for(i = 0; i < n; i++) memcpy(tmp + i * 3, p + i * stride, 3);
#define EDGE(i) ((i) < 0 ? 0 : (i) >= n ? n - 1 : (i))
	for(i = -r; i <= r; i++) for(k = 0; k < 3; k++) s[k] += tmp[EDGE(i) * 3 + k];
	for(i = 0; i < n; i++) {
		int add = EDGE(i + r + 1) * 3, sub = EDGE(i - r) * 3;
		for(k = 0; k < 3; k++) {
			p[i * stride + k] = (uint8_t) (s[k] / cnt);
			s[k] += tmp[add + k] - tmp[sub + k];
		}
	}
#undef EDGE
}

/* Three box passes each way: close to a gaussian of radius r */
void boxblur(img *m, int r)
{
	int pass, x, y;
	uint8_t *tmp = malloc((size_t) (m->w > m->h ? m->w : m->h) * 3);

	if(r < 1 || !tmp) {
		free(tmp);
		return;
	}
	for(pass = 0; pass < 3; pass++) {
		for(y = 0; y < m->h; y++) blur_line(PX(m, 0, y), m->w, 3, r, tmp);
		for(x = 0; x < m->w; x++) blur_line(PX(m, x, 0), m->h, (size_t) m->w * 3, r, tmp);
	}
	free(tmp);
}

/* Luminance equalization; the chroma is kept by moving all three channels alike. */
static void equalize(img *m)
{
	size_t i, n = (size_t) m->w * m->h;
	uint64_t hist[256] = { 0 }, acc = 0, first;
	int map[256], v;

	for(i = 0; i < n; i++) hist[luma(m->p + i * 3)]++;
	for(v = 0; !hist[v]; v++);
	first = hist[v];
	for(v = 0; v < 256; v++) {
		acc += hist[v];
		map[v] = n > first ? (int) ((acc > first ? acc - first : 0) * 255 / (n - first)) : v;
	}
	for(i = 0; i < n; i++) {
		uint8_t *p = m->p + i * 3;
		int d = map[luma(p)] - luma(p);
		p[0] = clamp8(p[0] + d);
		p[1] = clamp8(p[1] + d);
		p[2] = clamp8(p[2] + d);
	}
}

/*
 * Tilt-shift. The focus area is centred at (x, y) (fractions of the image), turned by angle
 * (radians); width and height are relative to half the image diagonal, and they give the half
 * extents of the sharp core. The blur grows to full strength at 2.5 times the core, which is the
 * rectangle the editor shows (its size reaches us scaled by 0.2).
 */
static void field_blur(img *m, const opts *o)
{
	img b;
	float hd = 0.5f * sqrtf((float) m->w * m->w + (float) m->h * m->h), cx = o->x * m->w, cy = o->y * m->h;
	float a = o->width * hd, c = o->height * hd, cs = cosf(o->angle), sn = sinf(o->angle);
	int r = (int) (o->amount * (m->w < m->h ? m->w : m->h) / 40) + 1, x, y, k;

	if(!(o->amount > 0) || !img_alloc(&b, m->w, m->h)) return;
	if(!(a > 1)) a = 1;
	if(!(c > 1)) c = 1;
	memcpy(b.p, m->p, (size_t) m->w * m->h * 3);
	boxblur(&b, r);
	for(y = 0; y < m->h; y++) {
		for(x = 0; x < m->w; x++) {
			float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
			float u = fabsf(dx * cs + dy * sn) / a, v = fabsf(dy * cs - dx * sn) / c;
			float t = ((u > v ? u : v) - 1) / 1.5f;
			uint8_t *p = PX(m, x, y), *q = PX(&b, x, y);

			if(t <= 0) continue;
			if(t > 1) t = 1;
			t = t * t * (3 - 2 * t);
			for(k = 0; k < 3; k++) p[k] = clampf(p[k] + (q[k] - p[k]) * t);
		}
	}
	img_free(&b);
}

/* The family's frame picture, scaled to the image, shows as a border (instant: a deep bottom). */
static void frame(img *m, const char *dir, int family)
{
	static const char *const names[] = { NULL, "frame_integrated.jpg", "frame_toycam.jpg", "frame_instant.jpg" };
	char path[4096];
	img f;
	int t = (m->w < m->h ? m->w : m->h) / 20 + 1, bottom = FRAME_INSTANT == family ? 4 * t : t, x, y;

	if((size_t) snprintf(path, sizeof path, "%s/%s", dir, names[family]) >= sizeof path || !jpeg_load(path, &f)) return;
	for(y = 0; y < m->h; y++) {
		for(x = 0; x < m->w; x++) {
			if(y >= t && y < m->h - bottom && x >= t && x < m->w - t) continue;
			sample(&f, (x + 0.5f) * f.w / m->w - 0.5f, (y + 0.5f) * f.h / m->h - 0.5f, PX(m, x, y));
		}
	}
	img_free(&f);
}

static jmethodID method(JNIEnv *env, jobject thiz, const char *name, const char *sig)
{
	jclass c;
	jmethodID m;

	if((*env)->ExceptionCheck(env)) return NULL;
	c = (*env)->GetObjectClass(env, thiz);
	m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return m;
}

#define GET(type, name, sig) ((m = method(env, thiz, name, sig)) ? (*env)->Call##type##Method(env, thiz, m) : 0)

static int read_opts(JNIEnv *env, jobject thiz, const fx_t *fx, opts *o)
{
	jmethodID m;

	o->equalize = GET(Boolean, "isUsesHistogramEqualization", "()Z");
	o->blur = GET(Boolean, "isUsesFieldBlur", "()Z");
	o->alternative = GET(Boolean, "isUsesAlternativeMode", "()Z");
	o->quality = GET(Int, "getJpegQuality", "()I");
	o->amount = GET(Float, "getFieldBlurAmount", "()F");
	o->x = GET(Float, "getFieldBlurFocusAreaX", "()F");
	o->y = GET(Float, "getFieldBlurFocusAreaY", "()F");
	o->width = GET(Float, "getFieldBlurFocusAreaWidth", "()F");
	o->height = GET(Float, "getFieldBlurFocusAreaHeight", "()F");
	o->angle = GET(Float, "getFieldBlurFocusAreaAngle", "()F");
	o->seed = 0;
	if(fx->seeded) {
		o->seed = (unsigned) GET(Int, "getRandomSeed", "()I");
		if(!o->seed) {
			// A new positive seed, handed back so the same picture can be made again.
			unsigned s = (unsigned) time(NULL) ^ ((unsigned) clock() << 12) ^ (unsigned) (uintptr_t) &s;
			rnd(&s);
			o->seed = (s & 0x7fffffff) ? (s & 0x7fffffff) : 1;
			if((m = method(env, thiz, "setRandomSeed", "(I)V"))) (*env)->CallVoidMethod(env, thiz, m, (jint) o->seed);
		}
	}
	return !(*env)->ExceptionCheck(env);
}

static int run(const fx_t *fx, img *im, const char *res, const opts *o)
{
	img d;

	if(o->equalize) equalize(im);
	if(!img_alloc(&d, im->w, im->h)) return 0;
	fx->fn(im, &d, fx->arg, o->seed);
	img_free(im);
	*im = d;
	if(o->blur) field_blur(im, o);
	if(o->alternative && fx->family && res) frame(im, res, fx->family);
	return 1;
}

void fx_file(JNIEnv *env, jobject thiz, const fx_t *fx, jstring in, jstring out, jstring res)
{
	char *ip = jstr(env, in), *op = jstr(env, out), *rp = jstr(env, res);
	img im = { 0, 0, NULL };
	opts o;

	// The whole input is read before the output opens, so both may be the same file.
	if(ip && op && jpeg_load(ip, &im) && read_opts(env, thiz, fx, &o) && run(fx, &im, rp, &o)) jpeg_save(op, &im, o.quality);
	img_free(&im);
	free(ip);
	free(op);
	free(rp);
}

void fx_bitmap(JNIEnv *env, jobject thiz, const fx_t *fx, jintArray in, jintArray out, jint w, jint h, jstring res)
{
	char *rp = jstr(env, res);
	img im = { 0, 0, NULL };
	opts o;
	jint *buf = NULL;
	size_t i, n = (size_t) w * h;

	if(in && out && img_alloc(&im, w, h) && (size_t) (*env)->GetArrayLength(env, in) >= n
			&& (size_t) (*env)->GetArrayLength(env, out) >= n && (buf = malloc(n * sizeof *buf))) {
		(*env)->GetIntArrayRegion(env, in, 0, (jsize) n, buf);
		for(i = 0; i < n; i++) {
			im.p[i * 3] = (uint8_t) (buf[i] >> 16);
			im.p[i * 3 + 1] = (uint8_t) (buf[i] >> 8);
			im.p[i * 3 + 2] = (uint8_t) buf[i];
		}
		if(read_opts(env, thiz, fx, &o) && run(fx, &im, rp, &o)) {
			for(i = 0; i < n; i++) buf[i] = (jint) (0xff000000u | (unsigned) im.p[i * 3] << 16 | (unsigned) im.p[i * 3 + 1] << 8 | im.p[i * 3 + 2]);
			(*env)->SetIntArrayRegion(env, out, 0, (jsize) n, buf);
		}
	}
	free(buf);
	img_free(&im);
	free(rp);
}
