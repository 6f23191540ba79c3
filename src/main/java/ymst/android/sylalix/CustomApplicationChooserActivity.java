/*
 * Builds a custom share chooser from the intent it was started with. It copies the incoming
 * action, type and extras into a query intent, lists the matching activities sorted by label, and
 * adds one row per app whose package is not in the app_to_exclude extra. Each row's
 * ShareClickListener gets that app's package and class name, and createComponentIntent turns such
 * a pair into an explicit intent carrying the same action, type and extras. Finally, the window is
 * narrowed to a fraction of the display width.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomApplicationChooserActivity extends StorageCheckActivity {

	private LinearLayout chooserRoot;
	private Uri uri;
	private String message = "";
	private String action = "";
	private String mimeType = "";
	private Bundle extras;
	private TextView titleView;

	/**
	 * Builds an explicit intent to one chosen activity. NEW_TASK allows the start to open a new
	 * task, and CLEAR_TOP removes activities above an existing instance of the target in its task.
	 * It reads the action, mimeType and extras fields that onCreate sets, so it only has
	 * meaningful values after onCreate has run.
	 */
	final Intent createComponentIntent(String pkgName, String className) {
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setType(mimeType);
		intent.putExtras(extras);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(pkgName, className));

		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.application_chooser);
		
		chooserRoot = (LinearLayout) findViewById(R.id.chooser_root_layout);
		titleView = (TextView) findViewById(R.id.dialog_share_chooser_title);
		Intent intent = getIntent();
		uri = intent.getParcelableExtra("uri");
		message = intent.getStringExtra("message");
		action = intent.getAction();
		mimeType = intent.getType();
		extras = intent.getExtras();
		
		// An optional title extra replaces the layout's default title text.
		if (extras.getString("title") != null) {
			titleView.setText(extras.getString("title"));
		}
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(action);
		shareIntent.setType(mimeType);			
		shareIntent.putExtras(extras);

		PackageManager packageManager = getPackageManager();
		// MATCH_DEFAULT_ONLY limits the results to activities that accept the DEFAULT category,
		// which is the set an implicit startActivity can reach.
		List<ResolveInfo> activityList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(packageManager));
		
		// Zero or one match counts as no client: a toast is shown and finish is called. finish
		// does not return from onCreate, so the steps below still run before the activity closes.
		if ((activityList.size()) <= 1) {
			ToastUtils.showToast(this, R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
			finish();
		}

		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < activityList.size(); i++) {
			String name = activityList.get(i).loadLabel(getPackageManager()).toString();
			String pkgName = activityList.get(i).activityInfo.packageName;
			String className = activityList.get(i).activityInfo.name;

			// The exclude list is read from the extras on each pass of the loop. A package in it
			// gets no row, only a log line with its index.
			ArrayList<String> apps = extras.getStringArrayList("app_to_exclude");
			if(apps.contains(pkgName)) {
				Logger.log("App to exclude is at index " + i);
			} else {
				// The row is inflated with attachToRoot false, so it takes layout params from
				// chooserRoot but only joins it through the addView call below.
				LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.application_chooser_item, 
						chooserRoot, false);
				TextView nameTextView = (TextView) itemView.findViewById(R.id.chooser_item_name);
				ImageView iconView = (ImageView) itemView.findViewById(R.id.chooser_item_icon);
				iconView.setImageDrawable(activityList.get(i).loadIcon(packageManager));
				nameTextView.setText(name);
				LinearLayout clickerLayout = (LinearLayout) itemView.findViewById(R.id.chooser_item_clicker_root);
				clickerLayout.setOnClickListener(new ShareClickListener(this, pkgName, className));
				chooserRoot.addView(itemView);
			}

			Logger.log("name: " + name + ", pkgName: "
					+ pkgName + ", className: " + className);
		}

		// The chooser dialog takes 90% of the screen width
		int dialogWidth = (int) (getWindowManager().getDefaultDisplay()
				.getWidth() * 0.9);
		// Example: on a display 1080 pixels wide, the window becomes 972 pixels wide, and the
		// height stays as the window attributes already had it.
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		layoutparams.width = dialogWidth;
		this.getWindow().setAttributes(layoutparams);	
	}

}
