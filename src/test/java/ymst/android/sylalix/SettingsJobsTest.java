/*
 * Opens the settings screen as the camera does, by tapping the close button on its action bar and
 * building Config from the intent the camera started. One test checks that the save-original
 * toggle is written to prefs and shown checked on a fresh settings screen, the version text, the
 * VIEW intents for the three link rows, the title tap that scrolls back to the top, and the close
 * button. The other follows the licence row to License and checks the page its WebView loaded.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.thebitcellar.android.sylalix.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private static Config openSettings() {
		TakePictureMain main = Host.startCamera(null);
		main.findViewById(R.id.dark_action_bar_capture_close).performClick();
		// getNextStartedActivity removes the intent, so each call starts a fresh Camera and a new
		// Config.
		return Robolectric.buildActivity(Config.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void settingsKeepTheToggleShowTheVersionAndOpenLinks() {
		// The + adds a short screen height to the current qualifiers. This is set before the
		// layout is inflated, presumably so the scroll view has room to scroll to 40.
		RuntimeEnvironment.setQualifiers("+h160dp");
		Config config = openSettings();
		config.findViewById(R.id.config_save_original).performClick();
		assertTrue(config.getSharedPreferences("sylalix_pref", 0).getBoolean("save_original_photo", false));
		// A second Config instance reads the stored preference and shows the toggle checked.
		assertTrue(((ToggleButton) openSettings().findViewById(R.id.config_save_original)).isChecked());
		assertEquals("SylaLix Classic v1.0 (1)", ((TextView) config.findViewById(R.id.config_version)).getText().toString());
		int[] items = {R.id.config_website, R.id.config_terms, R.id.config_privacypolicy};
		int[] urls = {R.string.official_website_url, R.string.terms_of_use_url, R.string.privacy_policy_url};
		// items and urls pair up by index.
		for (int i = 0; i < items.length; i++) {
			config.findViewById(items[i]).performClick();
			Intent intent = shadowOf(config).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(config.getString(urls[i]), intent.getDataString());
		}
		ScrollView list = (ScrollView) config.findViewById(R.id.config_scroll_view);
		list.scrollTo(0, 40);
		assertEquals(40, list.getScrollY());
		// Tapping the title text scrolls the list back to 0.
		config.findViewById(R.id.action_bar_modal_text).performClick();
		assertEquals(0, list.getScrollY());
		config.findViewById(R.id.action_bar_modal_close_block_right).performClick();
		assertTrue(config.isFinishing());
	}

	@Test
	public void licenceScreenLoadsTheBundledPage() {
		Config config = openSettings();
		config.findViewById(R.id.config_license).performClick();
		License license = Robolectric.buildActivity(License.class, shadowOf(config).getNextStartedActivity()).setup().get();
		WebView page = (WebView) license.findViewById(R.id.license_webview);
		assertEquals("file:///android_asset/html/license.html", shadowOf(page).getLastLoadedUrl());
	}
}
