/*
 * Hosts a RecentPhotosFragment under a dark custom action bar. Tapping the title block scrolls the
 * photo list to the top, and tapping the close block finishes the activity. The action bar and the
 * fragment are both set up once from onCreate, after the layout is inflated.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.fragment.RecentPhotosFragment;

public class ImportPhotosActivity extends StorageCheckActivity implements
        View.OnClickListener {

    private RecentPhotosFragment recentPhotosFragment;

    private LinearLayout closeButton;
    private LinearLayout titleBlock;

    private void setupActionBar() {
        final LinearLayout actionBar =
                (LinearLayout) findViewById(R.id.import_photos_action_bar);

        closeButton =
                (LinearLayout) actionBar
                        .findViewById(R.id.dark_action_bar_modal_close_block_right);
        // The activity is the listener for both blocks, and onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        titleBlock =
                (LinearLayout) actionBar
                        .findViewById(R.id.dark_action_bar_text_block);
        // The text block is made clickable so its taps reach onClick.
        titleBlock.setClickable(true);
        titleBlock.setOnClickListener(this);

        // The fragment field is set only here, so scrollPhotosToTop must keep its null check for
        // taps that arrive earlier. After a rotation the restored fragment is kept, not added again.
        recentPhotosFragment = (RecentPhotosFragment) getSupportFragmentManager()
                .findFragmentById(R.id.import_photos_fragment_container);
        if (recentPhotosFragment == null) {
            recentPhotosFragment = new RecentPhotosFragment();
            final FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.import_photos_fragment_container,
                    recentPhotosFragment);
            transaction.commit();
        }
    }

    private void scrollPhotosToTop() {
        if (recentPhotosFragment != null) {
            recentPhotosFragment.scrollToTop();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Clicks from any other view are ignored.
        switch (id) {
            case R.id.dark_action_bar_text_block:
                scrollPhotosToTop();
                break;
            case R.id.dark_action_bar_modal_close_block_right:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupActionBar, which looks up views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_photos);
        setupActionBar();
    }
}
