/*
 * Runs the settings screen, which shows the app version, opens the website, terms, privacy policy
 * and license, and stores one switch for saving the original photo. onCreate sets the layout, then
 * initViews finds the views and opens the preferences, then setListeners wires the clicks and
 * loads the switch state. That order matters because setListeners uses fields that initViews
 * fills. The switch value lives in the private preference file sylalix_pref under
 * save_original_photo, and onCheckedChanged writes it back on every toggle.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.SystemInfo;

public class Config extends StorageCheckActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private SharedPreferences preferences;

	private ScrollView scrollView;

	private TextView closeButton;
	private TextView titleText;

	private LinearLayout privacyPolicyItem;
	private LinearLayout termsItem;
	private LinearLayout websiteItem;
	private LinearLayout licenseItem;
	private TextView versionText;

	private ToggleButton saveOriginalToggle;

	/**
	 * Sets up the shared action bar layout for modal use: it shows the modal text block, hides the
	 * normal text block, and makes the settings icon, close text and title visible.
	 */
	private void initViews() {

		// Any other code reading save_original_photo must open this same file name to see the
		// value written here.
		preferences = getSharedPreferences("sylalix_pref", MODE_PRIVATE);

		LinearLayout actionBar = (LinearLayout) findViewById(R.id.setting_action_bar);

		LinearLayout modalTextBlock = (LinearLayout) actionBar
				.findViewById(R.id.action_bar_modal_text_block);
		modalTextBlock.setVisibility(View.VISIBLE);

		LinearLayout actionBarTextBlock = (LinearLayout) actionBar
				.findViewById(R.id.action_bar_text_block);
		actionBarTextBlock.setVisibility(View.GONE);

		ImageButton settingImageButton = (ImageButton) actionBar
				.findViewById(R.id.action_bar_modal_left_setting_icon);
		settingImageButton.setVisibility(View.VISIBLE);

		closeButton = (TextView) actionBar
				.findViewById(R.id.action_bar_modal_close_block_right);
		closeButton.setVisibility(View.VISIBLE);

		titleText = (TextView) actionBar
				.findViewById(R.id.action_bar_modal_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.config_title);

		scrollView = (ScrollView) findViewById(R.id.config_scroll_view);

		privacyPolicyItem = (LinearLayout) findViewById(R.id.config_privacypolicy);
		termsItem = (LinearLayout) findViewById(R.id.config_terms);
		websiteItem = (LinearLayout) findViewById(R.id.config_website);
		licenseItem = (LinearLayout) findViewById(R.id.config_license);
		versionText = (TextView) findViewById(R.id.config_version);

		saveOriginalToggle = (ToggleButton) findViewById(R.id.config_save_original);
	}

	private void setListeners() {
		closeButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		privacyPolicyItem.setOnClickListener(this);
		termsItem.setOnClickListener(this);
		websiteItem.setOnClickListener(this);
		licenseItem.setOnClickListener(this);
		versionText.setText("SylaLix Classic v"
				+ SystemInfo.getAppVersion(Config.this));
		versionText.setOnClickListener(this);
		saveOriginalToggle.setOnCheckedChangeListener(this);
		// The checked state is set after the listener is registered. If the stored value differs
		// from the toggle's current state, onCheckedChanged fires and writes the same value back.
		saveOriginalToggle.setChecked(preferences.getBoolean(
				"save_original_photo", false));
	}

	private void openLicense() {
		Intent licenseIntent = new Intent(this, License.class);
		startActivity(licenseIntent);
	}

	private void openWebsite() {
		Uri webAddress = Uri.parse(getString(R.string.official_website_url));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webAddress);
		startActivity(webIntent);
	}

	private void openTerms() {
		Uri termsAddress = Uri.parse(getString(R.string.terms_of_use_url));
		Intent termsIntent = new Intent(Intent.ACTION_VIEW, termsAddress);
		startActivity(termsIntent);
	}

	private void openPrivacyPolicy() {
		Uri policyAddress = Uri.parse(getString(R.string.privacy_policy_url));
		Intent policyIntent = new Intent(Intent.ACTION_VIEW, policyAddress);
		startActivity(policyIntent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.config_save_original) {
			// commit writes synchronously and returns whether it succeeded; that return value is
			// not used here.
			preferences.edit().putBoolean("save_original_photo", isChecked)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title scrolls the settings list back to the top.
		case R.id.action_bar_modal_text:
			scrollView.scrollTo(0, 0);
			break;
		case R.id.action_bar_modal_close_block_right:
			finish();
			break;
		case R.id.config_website:
			openWebsite();
			break;
		case R.id.config_terms:
			openTerms();
			break;
		case R.id.config_privacypolicy:
			openPrivacyPolicy();
			break;
		case R.id.config_license:
			openLicense();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.config);
		initViews();
		setListeners();
	}
}
