/*
 * Runs the native image operations and effects on a small generated picture under Robolectric and
 * checks the results by sampling pixels. setUp writes the picture as a JPEG and extracts the frame
 * resources into a temporary folder. Each test then runs an operation from in to out and decodes
 * out to inspect it. render is the shared path for effects: it deletes out, points the effect at
 * resources and calls apply(). Colours are compared per channel with a tolerance, and brightness
 * through luma, because JPEG encoding shifts them slightly.
 */
package com.sylalix.darkroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.darkroom.image.effect.AchromaticMonochromeImageEffect;
import com.sylalix.darkroom.image.effect.AchromaticNegativeImageEffect;
import com.sylalix.darkroom.image.effect.DistortionalCircularFisheyeImageEffect;
import com.sylalix.darkroom.image.effect.InstantRainyImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedOlgaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedWaterdropImageEffect;
import com.sylalix.darkroom.image.effect.PassThroughImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomRightImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementLeftImageEffect;
import com.sylalix.darkroom.image.effect.ToycamPurpleImageEffect;
import com.sylalix.darkroom.model.Dimension;
import com.sylalix.darkroom.model.RotatedRect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import ymst.android.sylalix.effect.EffectFactory;
import ymst.android.sylalix.filter.Effect;
import ymst.android.sylalix.filter.EffectType;

/**
 * The native library through its Java callers, on a JPEG made here: red, blue (top), green, grey
 * (bottom) quarters with a white square in the middle. One configuration for all: the library
 * loads into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class DarkroomTest {

	/**
	 * Each quarter is 48 x 36. With |x - 48| < 5 and |y - 36| < 5, the white square spans x 44 to
	 * 52 and y 32 to 40.
	 */
	private static final int W = 96, H = 72;
	/**
	 * Expected colours for the top-left, top-right and bottom-right quarters, the same values
	 * setUp writes.
	 */
	private static final int[] RED = { 200, 40, 40 }, BLUE = { 40, 40, 200 }, GREY = { 120, 120, 120 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Bitmap source;
	/**
	 * out is only named here, never created, so a failing operation can be checked to leave no
	 * file.
	 */
	private File in, out, resources;

	@Before
	public void setUp() throws Exception {
		int[] pixels = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				boolean left = x < W / 2;
				// Example: (10, 10) falls top left, so it is red; (48, 36) is inside the square,
				// so it is white.
				pixels[y * W + x] = (Math.abs(x - W / 2) < 5 && Math.abs(y - H / 2) < 5) ? Color.WHITE
						: y < H / 2 ? (left ? Color.rgb(200, 40, 40) : Color.rgb(40, 40, 200))
						: (left ? Color.rgb(40, 180, 40) : Color.rgb(120, 120, 120));
			}
		}
		source = Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
		in = tmp.newFile("in.jpg");
		out = new File(tmp.getRoot(), "out.jpg");
		try (FileOutputStream stream = new FileOutputStream(in)) {
			// Quality 100 keeps the JPEG's colour shift small next to the tolerance of 30.
			source.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		}
		// The frames, extracted from the assets as the app does on start.
		Application app = RuntimeEnvironment.getApplication();
		resources = tmp.newFolder("resources");
		DarkroomHelper.extractResources(app, app.getAssets().list("resource"), resources);
	}

	private static Bitmap read(File file) {
		// decodeFile returns null for a missing or undecodable file, so a test that reads a failed
		// output stops with NullPointerException.
		return BitmapFactory.decodeFile(file.getPath());
	}

	private static int[] at(Bitmap bitmap, int x, int y) {
		int c = bitmap.getPixel(x, y);
		return new int[] { Color.red(c), Color.green(c), Color.blue(c) };
	}

	private static void assertColor(int[] expected, int[] actual) {
		for (int k = 0; k < 3; k++) {
			// Each channel must be within 29. Example: expected 200 passes with 171 and fails with
			// 170; the message shows both values.
			assertTrue(expected[k] + " vs " + actual[k], Math.abs(expected[k] - actual[k]) < 30);
		}
	}

	private Bitmap render(AbstractImageEffect effect) {
		// Deleting first stops a result left by an earlier render from satisfying the next check.
		out.delete();
		// Set before apply(), since frames are read from this directory.
		effect.setResourcesDirectory(resources);
		effect.apply();
		return read(out);
	}

	private static int luma(int[] c) {
		// The weights sum to 256, so >> 8 divides by 256. Example: red (200, 40, 40) gives 22560
		// >> 8 = 88, and white gives 255.
		return (77 * c[0] + 150 * c[1] + 29 * c[2]) >> 8;
	}

	@Test
	public void cropKeepsTheClampedRectOrThatOfTheTurnedImage() {
		// The rect starts at -10, -10, yet the output is 20 x 30, so it is clamped to 0, 0, 20,
		// 30.
		assertTrue(ImageOperations.cropInRect(in, out, new Rect(-10, -10, 20, 30)));
		Bitmap b = read(out);
		assertEquals(20, b.getWidth());
		assertEquals(30, b.getHeight());
		assertColor(RED, at(b, 10, 10));
		// Turned clockwise and shown at half size (36 x 48), the red quarter lies top right.
		assertTrue(ImageOperations.cropInRectWithOptions(in, out, new Rect(18, 0, 36, 24), 90, 36, 48));
		b = read(out);
		assertEquals(36, b.getWidth());
		assertEquals(48, b.getHeight());
		assertColor(RED, at(b, 20, 20));
	}

	@Test
	public void cropIsFalseWhenNothingIsLeftOrTheInputIsUnreadable() {
		// Zero width leaves nothing to crop.
		assertFalse(ImageOperations.cropInRect(in, out, new Rect(10, 10, 10, 40)));
		// The rect starts at the right edge, so nothing overlaps.
		assertFalse(ImageOperations.cropInRect(in, out, new Rect(W, 0, W + 10, 10)));
		assertFalse(ImageOperations.cropInRect(new File(tmp.getRoot(), "none.jpg"), out, new Rect(0, 0, 10, 10)));
		// None of the three failures wrote an output.
		assertFalse(out.exists());
	}

	@Test
	public void cropAndResizeScalesTheCentredPartOfThatAspect() {
		// 30 x 60 is 1:2, so the centred 36 x 72 strip at x 30 to 66 is scaled by 30/36. (3, 5)
		// maps to x 33.6 (red), (26, 5) to x 61.2 (blue), and (15, 30) to (48, 36), which is
		// white.
		ImageOperations.cropAndResizeWithSize(in, out, 30, 60, ImageOperations.INTERPOLATION_ADAPTIVE);
		Bitmap b = read(out);
		assertEquals(30, b.getWidth());
		assertEquals(60, b.getHeight());
		assertColor(RED, at(b, 3, 5));
		assertColor(BLUE, at(b, 26, 5));
		assertColor(new int[] { 255, 255, 255 }, at(b, 15, 30));
	}

	@Test
	public void resizeBySizeAndByScale() throws Exception {
		ImageOperations.resizeWithSize(in, out, 48, 18, ImageOperations.INTERPOLATION_BICUBIC);
		Bitmap b = read(out);
		assertEquals(48, b.getWidth());
		assertEquals(18, b.getHeight());
		// At this size (8, 3) maps back to (16, 12) in the source, inside the red quarter.
		assertColor(RED, at(b, 8, 3));
		// A PNG (import and share-in take them) is read too.
		File png = new File(tmp.getRoot(), "in.png");
		try (FileOutputStream stream = new FileOutputStream(png)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		ImageOperations.resizeWithScale(png, out, 0.5f, ImageOperations.INTERPOLATION_AREA);
		b = read(out);
		assertEquals(48, b.getWidth());
		assertEquals(36, b.getHeight());
		// At half scale, (42, 32) is (84, 64) in the source, the grey quarter.
		assertColor(GREY, at(b, 42, 32));
	}

	@Test
	public void rotateTurnsByQuarters() {
		ImageOperations.rotate(in, out, 90);
		Bitmap b = read(out);
		// Clockwise, (x, y) goes to (71 - y, x), so (60, 10) comes from (10, 11) in red.
		assertEquals(H, b.getWidth());
		assertColor(RED, at(b, 60, 10));
		ImageOperations.rotate(in, out, 270);
		// A 270 turn sends (x, y) to (y, 95 - x), so (10, 85) comes from (10, 10).
		assertColor(RED, at(read(out), 10, 85));
		// In and out the same file, as the service does.
		ImageOperations.rotate(out, out, 180);
		// 270 and then 180 equal one 90 turn, so red is back at (60, 10).
		assertColor(RED, at(read(out), 60, 10));
	}

	@Test
	public void dimensionsAreEqualOnlyWithBothSidesEqual() {
		assertEquals(new Dimension(640, 480), new Dimension(640, 480));
		// Both are 20320 as 31 * width + height.
		assertFalse(new Dimension(640, 480).equals(new Dimension(641, 449)));
	}

	@Test
	public void flipMirrorsEachWay() {
		ImageOperations.flipHorizontally(in, out);
		// A horizontal flip moves red to the top right.
		assertColor(RED, at(read(out), 85, 10));
		ImageOperations.flipVertically(in, out);
		// A vertical flip moves red to the bottom left.
		assertColor(RED, at(read(out), 10, 60));
	}

	@Test
	public void achromaticEffectsAreGreyAndNegativeInverts() {
		int[] c = at(render(new AchromaticMonochromeImageEffect(in, out)), 10, 10);
		// Grey means the three channels agree within 5.
		assertTrue(Math.abs(c[0] - c[1]) < 6 && Math.abs(c[1] - c[2]) < 6);
		Bitmap b = render(new AchromaticNegativeImageEffect(in, out));
		assertTrue(luma(at(b, W / 2, H / 2)) < 30);
		// The blue quarter (40, 40, 200) has luma 58; inverted, it gives about 197.
		assertTrue(luma(at(b, 85, 10)) > 170);
	}

	@Test
	public void symmetricEffectsMirrorAHalfOrAQuarter() {
		// The top-left red must show in the right half.
		assertColor(RED, at(render(new SymmetricDisplacementLeftImageEffect(in, out)), 90, 5));
		Bitmap b = render(new SymmetricDisplacementBottomRightImageEffect(in, out));
		for (int[] p : new int[][] { { 2, 2 }, { W - 3, 2 }, { 2, H - 3 }, { W - 3, H - 3 } }) {
			assertColor(GREY, at(b, p[0], p[1]));
		}
	}

	@Test
	public void circularFisheyeHasBlackCorners() {
		Bitmap b = render(new DistortionalCircularFisheyeImageEffect(in, out));
		// new int[3] is black.
		assertColor(new int[3], at(b, 1, 1));
		assertColor(new int[3], at(b, W - 2, H - 2));
		assertColor(new int[] { 255, 255, 255 }, at(b, W / 2, H / 2));
	}

	@Test
	public void seededEffectHandsItsSeedBackAndRepeatsWithIt() throws Exception {
		AbstractImageEffect e = new IntegratedWaterdropImageEffect(in, out);
		render(e);
		int seed = e.getRandomSeed();
		// No seed was set, yet a positive one is reported after the run.
		assertTrue(seed > 0);
		byte[] first = Files.readAllBytes(out.toPath());
		e = new IntegratedWaterdropImageEffect(in, out);
		e.setRandomSeed(seed);
		render(e);
		// The same seed gives a byte-identical JPEG.
		assertArrayEquals(first, Files.readAllBytes(out.toPath()));
		e.setRandomSeed(seed + 1);
		render(e);
		// A different seed must change the bytes.
		assertFalse(java.util.Arrays.equals(first, Files.readAllBytes(out.toPath())));
	}

	@Test
	public void equalizationSpreadsTheLuminance() {
		// Green (40, 180, 40) has luma 122 here, so equalization must lift it above 172.
		int before = luma(at(render(new PassThroughImageEffect(in, out)), 10, 60));
		AbstractImageEffect e = new PassThroughImageEffect(in, out);
		e.setUsesHistogramEqualization(true);
		// Green, the brightest quarter, takes the top of the range.
		assertTrue(luma(at(render(e), 10, 60)) > before + 50);
	}

	@Test
	public void fieldBlurKeepsTheFocusBandSharp() {
		Bitmap sharp = render(new PassThroughImageEffect(in, out));
		AbstractImageEffect e = new PassThroughImageEffect(in, out);
		e.setUsesFieldBlur(true);
		e.setFieldBlurAmount(0.66f);
		// As TouchImageView makes it: a band across the middle, its height 0.2 of half the diagonal.
		e.setFieldBlurFocusArea(new RotatedRect(0.5f, 0.5f, 1f, 0.2f, 0f));
		Bitmap b = render(e);
		int kept = 0, blurred = 0;
		for (int x = 0; x < W; x++) {
			// Only the blue channel at the x = 48 edge can change much under blur: 40 against 200
			// in row 4, 40 against 120 in row 44. The sums therefore measure how soft that edge
			// has become.
			kept += Math.abs(at(b, x, 44)[2] - at(sharp, x, 44)[2]);
			blurred += Math.abs(at(b, x, 4)[2] - at(sharp, x, 4)[2]);
		}
		assertTrue(kept + " " + blurred, kept < 10 && blurred > 100);
	}

	private int[] corner(AbstractImageEffect e, boolean alternative, int y) {
		if (alternative) {
			// Must be set before render, which calls apply().
			e.setUsesAlternativeMode();
		}
		// Samples 10 pixels in from the right edge.
		return at(render(e), W - 10, y);
	}

	@Test
	public void frameOnlyInAlternativeModeAndOnlyForEffectsWithAFamily() throws Exception {
		assertColor(new int[] { 30, 60, 120 }, corner(new IntegratedOlgaImageEffect(in, out), true, 1));
		assertColor(new int[] { 200, 30, 30 }, corner(new ToycamPurpleImageEffect(in, out), true, 1));
		assertColor(new int[] { 245, 245, 235 }, corner(new InstantRainyImageEffect(in, out), true, H - 8));
		// Without alternative mode, the top right keeps its blue above 150.
		assertTrue(corner(new IntegratedOlgaImageEffect(in, out), false, 1)[2] > 150);
		int[] grey = corner(new AchromaticMonochromeImageEffect(in, out), true, 1);
		// Monochrome output has red equal to blue, so no coloured frame shows.
		assertEquals(grey[0], grey[2], 6);
		// No frame file in the resources directory: no frame.
		resources = tmp.newFolder();
		assertTrue(corner(new IntegratedOlgaImageEffect(in, out), true, 1)[2] > 150);
	}

	@Test
	public void bitmapModeFillsTheResult() {
		AbstractImageEffect e = new AchromaticNegativeImageEffect(source);
		e.setResourcesDirectory(resources);
		e.apply();
		Bitmap b = e.getResultBitmap();
		// Exactly black, because the bitmap path has no JPEG step.
		assertEquals(Color.BLACK, b.getPixel(W / 2, H / 2));
		// The blue quarter's luma is 58, and 255 - 58 = 197 in every channel.
		assertColor(new int[] { 197, 197, 197 }, at(b, 85, 10));
	}

	private void assertChanged(String name, AbstractImageEffect e, Bitmap original, boolean passThrough) {
		Bitmap b = render(e);
		int changed = 0;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int[] p = at(original, x, y), q = at(b, x, y);
				// A pixel counts once if any channel moved by more than 30.
				changed += (Math.abs(p[0] - q[0]) > 30 || Math.abs(p[1] - q[1]) > 30 || Math.abs(p[2] - q[2]) > 30) ? 1 : 0;
			}
		}
		// Pass-through must change no pixel; every other effect must change more than W * H / 100
		// = 69 of the 6912.
		assertTrue(name + ": " + changed, passThrough ? changed == 0 : changed > W * H / 100);
	}

	@Test
	public void everyFactoryEffectChangesThePicture() {
		Bitmap original = read(in);
		for (int i = 0; i < Effect.values().length; i++) {
			// Index 0 is the only one treated as a pass-through.
			assertChanged(Effect.fromIndex(i).name(), new EffectFactory(i).createPrimaryEffect(in, out), original, i == 0);
		}
		for (int i = 0; i < EffectType.values().length; i++) {
			assertChanged(EffectType.fromIndex(i).name(), new EffectFactory(i).createSecondaryEffect(in, out), original, i == 0);
		}
	}
}
