/*
 * The effects: one pixel rule each, and the two JNI entry points of every effect class.
 */
#include <stdlib.h>
#include <string.h>
#include <math.h>

#include "fxcam.h"

#define EACH(m) for(y = 0; y < (m)->h; y++) for(x = 0; x < (m)->w; x++)
#define MIN(a, b) ((a) < (b) ? (a) : (b))

static void pass_through(const img *s, img *d, const void *arg, unsigned seed)
{
	memcpy(d->p, s->p, (size_t) s->w * s->h * 3);
}

/*
 * Colour looks: glow (a blurred copy screened over), grey or saturation, contrast about the
 * middle, per-channel gain, lift and gamma, then a vignette darkening towards the corners.
 */
typedef struct {
	float mul[3], add[3], gam[3], sat, con, vig, glow;
	int mono;
} tone_t;

static void tone(const img *s, img *d, const void *arg, unsigned seed)
{
	const tone_t *t = arg;
	uint8_t lut[3][256];
	img g = { 0, 0, NULL };
	float cx = s->w * 0.5f, cy = s->h * 0.5f, hd2 = cx * cx + cy * cy;
	int x, y, k, v;

	for(k = 0; k < 3; k++) {
		for(v = 0; v < 256; v++) {
			float c = ((v / 255.0f - 0.5f) * t->con + 0.5f) * t->mul[k] + t->add[k];
			lut[k][v] = clampf(255 * powf(c < 0 ? 0 : c > 1 ? 1 : c, t->gam[k]));
		}
	}
	if(t->glow > 0 && img_alloc(&g, s->w, s->h)) {
		memcpy(g.p, s->p, (size_t) s->w * s->h * 3);
		boxblur(&g, MIN(s->w, s->h) / 30 + 1);
	}
	EACH(s) {
		const uint8_t *i = PX(s, x, y);
		uint8_t *o = PX(d, x, y);
		float dx = x + 0.5f - cx, dy = y + 0.5f - cy, r2 = (dx * dx + dy * dy) / hd2, f = 1 - t->vig * r2 * r2;
		int c[3] = { i[0], i[1], i[2] }, l;

		if(g.p) for(k = 0; k < 3; k++) c[k] += (int) (PX(&g, x, y)[k] * t->glow * (255 - c[k]) / 255);
		l = (77 * c[0] + 150 * c[1] + 29 * c[2]) >> 8;
		for(k = 0; k < 3; k++) o[k] = clampf(lut[k][clamp8(t->mono ? l : l + (int) ((c[k] - l) * t->sat))] * f);
	}
	img_free(&g);
}

/* arg: two letters, the half kept across (L, R) and down (T, B), '-' for none */
static void mirror(const img *s, img *d, const void *arg, unsigned seed)
{
	const char *a = arg;
	int x, y;

	EACH(s) {
		int sx = x, sy = y;
		if(('L' == a[0] && x >= s->w / 2) || ('R' == a[0] && x < s->w / 2)) sx = s->w - 1 - x;
		if(('T' == a[1] && y >= s->h / 2) || ('B' == a[1] && y < s->h / 2)) sy = s->h - 1 - y;
		memcpy(PX(d, x, y), PX(s, sx, sy), 3);
	}
}

/* arg: 1 circular (the picture in a circle, black outside), 0 full frame (barrel) */
static void fisheye(const img *s, img *d, const void *arg, unsigned seed)
{
	int circular = *(const int *) arg, x, y;
	float cx = s->w * 0.5f, cy = s->h * 0.5f, hd = sqrtf(cx * cx + cy * cy), radius = circular ? MIN(cx, cy) : hd;

	EACH(s) {
		float dx = x + 0.5f - cx, dy = y + 0.5f - cy, r = sqrtf(dx * dx + dy * dy) / radius, k;
		uint8_t *o = PX(d, x, y);

		if(circular) {
			if(r > 1) {
				o[0] = o[1] = o[2] = 0;
				continue;
			}
			// Angle to radius as a 140 degree lens: the whole picture, corners too, fits the circle.
			k = hd / radius * (r > 1e-4f ? tanf(1.2f * r) / r : 1.2f) / tanf(1.2f);
		} else {
			k = 0.55f + 0.45f * r * r;
		}
		sample(s, cx + dx * k - 0.5f, cy + dy * k - 0.5f, o);
	}
}

/* Four half-size copies, each posterized to three colours of its own */
static void warhol(const img *s, img *d, const void *arg, unsigned seed)
{
	static const uint8_t pal[4][3][3] = {
		{ { 30, 20, 90 }, { 230, 40, 60 }, { 255, 230, 60 } },
		{ { 80, 0, 80 }, { 250, 140, 20 }, { 120, 240, 230 } },
		{ { 10, 70, 40 }, { 240, 50, 200 }, { 250, 250, 170 } },
		{ { 70, 40, 10 }, { 40, 120, 250 }, { 255, 180, 200 } },
	};
	int hw = (s->w + 1) / 2, hh = (s->h + 1) / 2, x, y;

	EACH(s) {
		int right = x >= hw, low = y >= hh, l;
		uint8_t c[3];

		sample(s, (x - right * hw + 0.5f) * s->w / hw - 0.5f, (y - low * hh + 0.5f) * s->h / hh - 0.5f, c);
		l = luma(c);
		memcpy(PX(d, x, y), pal[right + 2 * low][l < 85 ? 0 : l < 170 ? 1 : 2], 3);
	}
}

/* Star streaks in four directions from the brightest spot of each small cell */
static void cross_screen(const img *s, img *d, const void *arg, unsigned seed)
{
	static const int dir[4][2] = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
	int len = MIN(s->w, s->h) / 10 + 2, step = len / 6 + 1, gx, gy, x, y, i, j, k;

	memcpy(d->p, s->p, (size_t) s->w * s->h * 3);
	for(gy = 0; gy < s->h; gy += step) {
		for(gx = 0; gx < s->w; gx += step) {
			int bx = gx, by = gy, best = -1;
			const uint8_t *c;
			float power;

			for(y = gy; y < MIN(gy + step, s->h); y++) {
				for(x = gx; x < MIN(gx + step, s->w); x++) {
					if(luma(PX(s, x, y)) > best) {
						best = luma(PX(s, x, y));
						bx = x;
						by = y;
					}
				}
			}
			if(best < 235) continue;
			c = PX(s, bx, by);
			power = (best - 225) / 30.0f * 0.5f;
			for(j = 0; j < 4; j++) {
				for(i = -len; i <= len; i++) {
					float f = (1 - (float) abs(i) / len) * (1 - (float) abs(i) / len) * power;
					x = bx + i * dir[j][0];
					y = by + i * dir[j][1];
					if(!i || x < 0 || y < 0 || x >= s->w || y >= s->h) continue;
					for(k = 0; k < 3; k++) PX(d, x, y)[k] = clamp8(PX(d, x, y)[k] + (int) (c[k] * f));
				}
			}
		}
	}
}

/* Little planet: the bottom row at the centre, the top row around the edge */
static void planet(const img *s, img *d, const void *arg, unsigned seed)
{
	float cx = s->w * 0.5f, cy = s->h * 0.5f, radius = MIN(cx, cy) * 1.1f;
	int x, y;

	EACH(s) {
		float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
		sample(s, (atan2f(dx, dy) / 6.2831853f + 0.5f) * s->w - 0.5f, (1 - sqrtf(dx * dx + dy * dy) / radius) * s->h, PX(d, x, y));
	}
}

/* Swirl about the centre, strongest in the middle */
static void twisted(const img *s, img *d, const void *arg, unsigned seed)
{
	float cx = s->w * 0.5f, cy = s->h * 0.5f, radius = MIN(cx, cy);
	int x, y;

	EACH(s) {
		float dx = x + 0.5f - cx, dy = y + 0.5f - cy, t = 1 - sqrtf(dx * dx + dy * dy) / radius, a, cs, sn;
		a = t > 0 ? 2.5f * t * t : 0;
		cs = cosf(a);
		sn = sinf(a);
		sample(s, cx + dx * cs - dy * sn - 0.5f, cy + dx * sn + dy * cs - 0.5f, PX(d, x, y));
	}
}

/* Seeded drops that magnify what lies under them, with a darker rim */
static void waterdrop(const img *s, img *d, const void *arg, unsigned seed)
{
	unsigned st = seed;
	int n, i, x, y, k, m = MIN(s->w, s->h);

	memcpy(d->p, s->p, (size_t) s->w * s->h * 3);
	n = 10 + (int) (rnd(&st) % 10);
	for(i = 0; i < n; i++) {
		float cx = rnd(&st) % s->w, cy = rnd(&st) % s->h, radius = m * (0.03f + (rnd(&st) % 100) * 0.0007f) + 1;
		for(y = (int) (cy - radius); y <= cy + radius; y++) {
			for(x = (int) (cx - radius); x <= cx + radius; x++) {
				float dx = x - cx, dy = y - cy, r = sqrtf(dx * dx + dy * dy) / radius, k2 = 0.45f + 0.55f * r * r;
				float shade = r > 0.85f ? 0.7f : 1.08f - 0.15f * dy / radius;
				uint8_t *o;

				if(r >= 1 || x < 0 || y < 0 || x >= s->w || y >= s->h) continue;
				o = PX(d, x, y);
				sample(s, cx + dx * k2, cy + dy * k2, o);
				for(k = 0; k < 3; k++) o[k] = clampf(o[k] * shade);
			}
		}
	}
}

/* arg: hue in degrees kept in colour; the rest turns grey */
static void color_keep(const img *s, img *d, const void *arg, unsigned seed)
{
	float hue0 = *(const float *) arg;
	int x, y, k;

	EACH(s) {
		const uint8_t *i = PX(s, x, y);
		uint8_t *o = PX(d, x, y);
		int mx = i[0] > i[1] ? (i[0] > i[2] ? i[0] : i[2]) : (i[1] > i[2] ? i[1] : i[2]);
		int mn = i[0] < i[1] ? (i[0] < i[2] ? i[0] : i[2]) : (i[1] < i[2] ? i[1] : i[2]), l = luma(i);
		float sat = mx ? (float) (mx - mn) / mx : 0, hue = 0, dh, keep;

		if(mx > mn) {
			if(mx == i[0]) hue = 60.0f * (i[1] - i[2]) / (mx - mn);
			else if(mx == i[1]) hue = 120 + 60.0f * (i[2] - i[0]) / (mx - mn);
			else hue = 240 + 60.0f * (i[0] - i[1]) / (mx - mn);
		}
		dh = fabsf(fmodf(hue - hue0 + 720, 360));
		if(dh > 180) dh = 360 - dh;
		keep = (50 - dh) / 20;
		keep = (keep < 0 ? 0 : keep > 1 ? 1 : keep) * ((sat - 0.15f) / 0.15f);
		if(keep < 0) keep = 0;
		if(keep > 1) keep = 1;
		for(k = 0; k < 3; k++) o[k] = clampf(l + (i[k] - l) * keep);
	}
}

/* A cool, muted tone with seeded rain streaks */
static void rainy(const img *s, img *d, const void *arg, unsigned seed)
{
	static const float mul[3] = { 0.88f, 0.97f, 1.08f };
	unsigned st = seed;
	int m = MIN(s->w, s->h), n = (int) ((size_t) s->w * s->h / 2500) + 20, x, y, i, j, k;

	EACH(s) {
		const uint8_t *c = PX(s, x, y);
		int l = luma(c);
		for(k = 0; k < 3; k++) PX(d, x, y)[k] = clampf((l + (c[k] - l) * 0.6f) * mul[k] + 8);
	}
	for(i = 0; i < n; i++) {
		int x0 = (int) (rnd(&st) % s->w), y0 = (int) (rnd(&st) % s->h), len = m / 20 + (int) (rnd(&st) % (m / 10 + 1));
		for(j = 0; j < len; j++) {
			uint8_t *o;
			x = x0 + j * 15 / 100;
			y = y0 + j;
			if(x >= s->w || y >= s->h) break;
			o = PX(d, x, y);
			for(k = 0; k < 3; k++) o[k] = (uint8_t) (o[k] + (235 - o[k]) * 35 / 100);
		}
	}
}

//
// The effect classes
//

#define FX(cls, fn, arg, family, seeded) \
	static const fx_t fx_##cls = { fn, arg, family, seeded }; \
	JNIEXPORT void JNICALL Java_com_sylalix_darkroom_image_effect_##cls##ImageEffect_apply__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2( \
			JNIEnv *env, jobject thiz, jstring in, jstring out, jstring res) { fx_file(env, thiz, &fx_##cls, in, out, res); } \
	JNIEXPORT void JNICALL Java_com_sylalix_darkroom_image_effect_##cls##ImageEffect_apply___3I_3IIILjava_lang_String_2( \
			JNIEnv *env, jobject thiz, jintArray in, jintArray out, jint w, jint h, jstring res) { fx_bitmap(env, thiz, &fx_##cls, in, out, w, h, res); }

/* A colour look: the defaults leave the picture as it is, the fields given change them. */
#pragma GCC diagnostic ignored "-Woverride-init"
#define TONE(cls, family, ...) \
	static const tone_t tone_##cls = { .mul = { 1, 1, 1 }, .gam = { 1, 1, 1 }, .sat = 1, .con = 1, __VA_ARGS__ }; \
	FX(cls, tone, &tone_##cls, family, 0)

static const int circular = 1, full_frame = 0;
static const float red = 0, sky = 215, tree = 110;

FX(PassThrough, pass_through, NULL, FRAME_NONE, 0)

TONE(AchromaticMonochrome, FRAME_NONE, .mono = 1)
TONE(AchromaticNegative, FRAME_NONE, .mono = 1, .mul = { -1, -1, -1 }, .add = { 1, 1, 1 })
TONE(AchromaticSepia, FRAME_NONE, .mono = 1, .mul = { 1.07f, 0.95f, 0.75f }, .add = { 0.05f, 0.02f, 0 })
TONE(AchromaticSoftFocus, FRAME_NONE, .mono = 1, .glow = 0.6f, .con = 0.9f)
TONE(AchromaticOverExposure, FRAME_NONE, .mono = 1, .gam = { 0.5f, 0.5f, 0.5f }, .add = { 0.12f, 0.12f, 0.12f }, .con = 0.8f)

FX(DistortionalCircularFisheye, fisheye, &circular, FRAME_NONE, 0)
FX(DistortionalFullFrameFisheye, fisheye, &full_frame, FRAME_NONE, 0)

FX(SymmetricDisplacementLeft, mirror, "L-", FRAME_NONE, 0)
FX(SymmetricDisplacementRight, mirror, "R-", FRAME_NONE, 0)
FX(SymmetricDisplacementTop, mirror, "-T", FRAME_NONE, 0)
FX(SymmetricDisplacementBottom, mirror, "-B", FRAME_NONE, 0)
FX(SymmetricDisplacementTopLeft, mirror, "LT", FRAME_NONE, 0)
FX(SymmetricDisplacementTopRight, mirror, "RT", FRAME_NONE, 0)
FX(SymmetricDisplacementBottomLeft, mirror, "LB", FRAME_NONE, 0)
FX(SymmetricDisplacementBottomRight, mirror, "RB", FRAME_NONE, 0)

FX(PosterAndyWarhol, warhol, NULL, FRAME_NONE, 0)

TONE(IntegratedOlga, FRAME_INTEGRATED, .sat = 1.2f, .con = 1.15f, .mul = { 1.05f, 1, 0.9f }, .vig = 0.35f)
TONE(IntegratedPlastic, FRAME_INTEGRATED, .sat = 1.5f, .con = 1.3f, .gam = { 0.9f, 0.9f, 1 }, .add = { 0, 0, 0.03f })
TONE(IntegratedVintage, FRAME_INTEGRATED, .sat = 0.7f, .con = 0.9f, .mul = { 1, 0.95f, 0.8f }, .add = { 0.08f, 0.05f, 0.06f }, .vig = 0.4f)
TONE(IntegratedWarm, FRAME_INTEGRATED, .mul = { 1.12f, 1.03f, 0.85f })
TONE(IntegratedAfternoon, FRAME_INTEGRATED, .sat = 1.1f, .mul = { 1.08f, 1, 0.88f }, .add = { 0.04f, 0.03f, 0 }, .gam = { 0.9f, 0.9f, 0.9f })
TONE(IntegratedHighTemperature, FRAME_INTEGRATED, .con = 1.1f, .mul = { 1.25f, 1, 0.75f })
TONE(IntegratedDusk, FRAME_INTEGRATED, .con = 1.1f, .mul = { 1, 0.85f, 0.95f }, .add = { 0.05f, 0, 0.06f }, .gam = { 1, 1.1f, 1 }, .vig = 0.5f)
TONE(IntegratedFaded, FRAME_INTEGRATED, .sat = 0.6f, .con = 0.7f, .add = { 0.1f, 0.1f, 0.1f })
TONE(IntegratedChrome, FRAME_INTEGRATED, .sat = 0.75f, .con = 1.4f, .mul = { 0.92f, 1, 1.08f }, .gam = { 1.05f, 1, 0.95f })
TONE(IntegratedAntique, FRAME_INTEGRATED, .sat = 0.35f, .con = 0.95f, .mul = { 1.05f, 0.97f, 0.8f }, .add = { 0.06f, 0.04f, 0 }, .vig = 0.45f)
TONE(IntegratedTungsten, FRAME_INTEGRATED, .mul = { 0.85f, 0.95f, 1.2f })
TONE(IntegratedOcean, FRAME_INTEGRATED, .sat = 1.1f, .mul = { 0.8f, 1, 1.15f }, .add = { 0, 0.03f, 0.05f })
TONE(IntegratedMagenta, FRAME_INTEGRATED, .mul = { 1.1f, 0.85f, 1.1f }, .add = { 0.03f, 0, 0.04f })
TONE(IntegratedClear, FRAME_NONE, .sat = 1.15f, .con = 1.1f, .gam = { 0.95f, 0.95f, 0.95f })
TONE(IntegratedSoftFocus, FRAME_NONE, .sat = 1.05f, .glow = 0.5f)
TONE(IntegratedAqua, FRAME_NONE, .sat = 1.2f, .mul = { 0.85f, 1.05f, 1.1f }, .add = { 0, 0.05f, 0.08f })

FX(IntegratedRedColor, color_keep, &red, FRAME_NONE, 0)
FX(IntegratedSkyColor, color_keep, &sky, FRAME_NONE, 0)
FX(IntegratedTreeColor, color_keep, &tree, FRAME_NONE, 0)
FX(IntegratedCrossScreen, cross_screen, NULL, FRAME_NONE, 0)
FX(IntegratedPlanet, planet, NULL, FRAME_NONE, 0)
FX(IntegratedTwisted, twisted, NULL, FRAME_NONE, 0)
FX(IntegratedWaterdrop, waterdrop, NULL, FRAME_NONE, 1)

FX(InstantRainy, rainy, NULL, FRAME_INSTANT, 1)

TONE(ToycamCrossProcessBlue, FRAME_TOYCAM, .sat = 1.2f, .con = 1.3f, .mul = { 0.9f, 1, 1.2f }, .add = { 0, 0, 0.1f }, .gam = { 1.2f, 0.9f, 0.8f }, .vig = 0.7f)
TONE(ToycamCrossProcessGreen, FRAME_TOYCAM, .con = 1.3f, .mul = { 0.9f, 1.15f, 0.85f }, .add = { 0, 0.02f, 0.1f }, .gam = { 1.1f, 0.85f, 1.2f }, .vig = 0.7f)
TONE(ToycamCrossProcessYellow, FRAME_TOYCAM, .con = 1.3f, .mul = { 1.1f, 1.1f, 0.7f }, .add = { 0.03f, 0.03f, 0.1f }, .vig = 0.7f)
TONE(ToycamBlueTone, FRAME_TOYCAM, .mono = 1, .con = 1.2f, .mul = { 0.8f, 0.95f, 1.2f }, .vig = 0.7f)
TONE(ToycamDreamy, FRAME_TOYCAM, .glow = 0.6f, .con = 0.9f, .mul = { 0.95f, 1, 1.1f }, .add = { 0.04f, 0.04f, 0.08f }, .vig = 0.6f)
TONE(ToycamHighContrast, FRAME_TOYCAM, .sat = 1.4f, .con = 1.7f, .vig = 0.8f)
TONE(ToycamOldie, FRAME_TOYCAM, .sat = 0.3f, .con = 1.1f, .mul = { 1.1f, 1, 0.75f }, .add = { 0.05f, 0.03f, 0 }, .vig = 0.8f)
TONE(ToycamPurple, FRAME_TOYCAM, .con = 1.2f, .mul = { 1.05f, 0.8f, 1.15f }, .add = { 0.03f, 0, 0.06f }, .vig = 0.7f)
