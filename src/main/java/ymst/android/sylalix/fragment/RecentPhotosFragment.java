/*
 * Shows the device's recent photos in a three-column grid and opens the photo editor on tap.
 * onCreate binds ThumbnailManagerService and sizes the thumbnail cache, onCreateView builds the
 * grid, and onActivityCreated starts LoadPhotoListTask to fill the adapter. Cache misses found by
 * the adapter go onto mVolatileLoadStack and are drained by mLoadThumbnailTask on the pool.
 * onPause shuts the pool down and evicts the cache; onResume rebuilds the pool and resubmits
 * queued work. Scroll callbacks keep mVisibleItems current, so thumbnails that finish late for
 * off-screen cells are dropped.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ymst.android.sylalix.PhotoEditorActivity;
import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.filter.PhotoEntry;
import ymst.android.sylalix.service.ServiceBinder;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.IoUtils;
import ymst.android.sylalix.util.Logger;

/**
 * Grid of recent device photos. Thumbnails are decoded on a two-thread pool and posted back
 * through mHandler. They are held in a byte-bounded LRU cache keyed by the entry's getId()
 * value, and that same value is passed to Thumbnails.getThumbnail as the image id.
 */
public class RecentPhotosFragment extends AbstractBaseFragment implements OnScrollListener {

    private static final int COLUMN_NUM = 3;

    private LoadPhotoListTask mLoadPhotoListTask;

    /**
     * Holds pending cache misses: the adapter appends on the UI thread and mLoadThumbnailTask
     * removes from the end, so the most recently requested cell loads first.
     */
    ArrayList<PhotoEntry> mVolatileLoadStack;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Replaced by the screen width divided by COLUMN_NUM in setupViews; for example, 1080 pixels
     * gives 360.
     */
    int mThumbnailWidth = 106;

    LinearLayout mEmptyView;

    LayoutInflater mInflater;

    LinearLayout mLoading;

    RecentPhotosAdapter mPhotosAdapter;

    private GridView mPhotosView;

    private SharedPreferences mSharedPreferences;

    LruCache<Long, Bitmap> mThumbnailCaches;

    ThumbnailManagerService mThumbnailManager;

    /**
     * Holds the runnables that shutdownNow returned in onPause; onResume resubmits them once.
     */
    private List<Runnable> mRemainingRunnableList;

    /**
     * Null between onPause and onResume; the adapter checks for null before submitting.
     */
    ExecutorService mThreadPool;

    /**
     * First visible grid position saved in onPause; -1 means there is no position to restore.
     */
    int mLastViewPosition = -1;

    private boolean mIsImportMode = false;

    //=======================================
    // fragment lifecycles
    //=======================================
    public RecentPhotosFragment() {
        super();
        mVolatileLoadStack = new ArrayList<PhotoEntry>();
        mThreadPool = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreateView, because the task's onPreExecute uses the adapter and
        // views that setupViews creates.
        mLoadPhotoListTask = new LoadPhotoListTask(this);
        mLoadPhotoListTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindService(new Intent(getActivity(), ThumbnailManagerService.class), mThumbnailManagerConnection, Context.BIND_AUTO_CREATE);

        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The cache budget is one eighth of the app's memory class in bytes; a 64 MB class gives
        // 1024*1024*64/8 = 8,388,608 bytes.
        int size = 1024 * 1024 * memoryClass / 8;
        mThumbnailCaches = new LruCache<Long, Bitmap>(size) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                // Entries are weighed in bytes, so a 320x240 RGB_565 bitmap (640 row bytes) costs
                // 153,600 of the budget.
                return value.getRowBytes() * value.getHeight();
            }
        };
        mSharedPreferences = getApplicationContext().getSharedPreferences("sylalix_pref", Activity.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.recent_photos_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsImportMode = bundle.getBoolean("import_mode", false);
        }

        // setup views
        setupViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels only a task that is still pending or running; cancel(true) also interrupts
        // doInBackground.
        if (!AsyncTask.Status.FINISHED.equals(mLoadPhotoListTask.getStatus())) {
            mLoadPhotoListTask.cancel(true);
        }
        unbindService(mThumbnailManagerConnection);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        mLastViewPosition = mPhotosView.getFirstVisiblePosition();
        // Evicting frees thumbnail memory while paused; cells request their thumbnails again
        // through getView after resume.
        mThumbnailCaches.evictAll();

        if (mThreadPool != null) {
            // shutdownNow interrupts running loads and returns the ones not yet started; nulling
            // the pool stops getView from submitting until onResume.
            mRemainingRunnableList = mThreadPool.shutdownNow();
            Logger.log("--- awaiting tasks = " + mRemainingRunnableList.size());
            mThreadPool = null;
        }
    }

    @Override
    public void onResume() {

        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(2);
        }

        // Each queued item is a run of mLoadThumbnailTask, so resubmitting resumes draining the
        // entries that waited on the stack during the pause.
        if (mRemainingRunnableList != null && mRemainingRunnableList.size() > 0) {

            for (Runnable r : mRemainingRunnableList) {
                mThreadPool.execute(r);
            }
            mRemainingRunnableList = null;
        }

        super.onResume();
    }

    //=============================================
    // private objects
    //=============================================
    private ServiceConnection mThumbnailManagerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            // Set once the bound service connects; before that the field is null.
            mThumbnailManager = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    //==========================================
    // public methods
    //==========================================
    public void scrollToTop() {
        mLastViewPosition = -1;
        mPhotosView.setSelection(0);
    }

    /**
     * Reads only the image bounds through inJustDecodeBounds, so no pixel memory is allocated;
     * content URIs go through the resolver and file URIs are decoded by path.
     */
    private boolean isSquare(PhotoEntry photoEntry) {
        InputStream is = null;
        Uri uri = photoEntry.getUri();
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        if ("content".equals(uri.getScheme())) {
            try {
                is = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(is, null, op);
            } catch (Exception e) {
            } finally {
                IoUtils.closeQuietly(is);
            }
        } else if ("file".equals(uri.getScheme())) {
            BitmapFactory.decodeFile(uri.getPath(), op);
        }

        if (op.outWidth != op.outHeight) {
            return false;
        }

        return true;
    }


    Runnable mLoadThumbnailTask = new Runnable() {

        // Synchronized on this runnable, so the two pool threads never take the same entry;
        // removal is from the end of the list.
        private synchronized PhotoEntry popItem() {
            int pos = mVolatileLoadStack.size() - 1;
            PhotoEntry pi = null;
            if (pos >= 0) {
                pi = mVolatileLoadStack.get(pos);
                mVolatileLoadStack.remove(pos);
            }
            return pi;
        }

        @Override
        public void run() {
            PhotoEntry pi = popItem();
            // When the stack is empty, waits 100 ms and tries once more before giving up; an
            // interrupt during the wait is swallowed and the retry still happens.
            if (pi == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                // once again
                pi = popItem();
            }

            if (pi == null) {
                return;
            }

            // Rechecks the cache because another run may already have decoded this id.
            Bitmap bitmap = mThumbnailCaches.get(pi.getId());
            if (bitmap == null) {
                bitmap = loadThumbnail(pi.getId());

                if (bitmap != null) {
                    mThumbnailCaches.put(pi.getId(), bitmap);
                }
            }

            // An entry without a bitmap, a position or a view produces no update, but a decoded
            // bitmap stays cached for the next getView.
            if (bitmap == null || pi.getPosition() < 0 || pi.getView() == null) {
                return;
            }

            // UI changes must happen on the main thread, so the result is posted to mHandler
            // rather than applied here.
            mHandler.post(new UpdateImageView(RecentPhotosFragment.this, pi.getView(), bitmap, pi.getPosition()));
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler();

    /**
     * Tries MINI_KIND in the default config, then MINI_KIND in RGB_565, then MICRO_KIND in
     * RGB_565, and returns the first non-null result or null.
     */
    final Bitmap loadThumbnail(long timestamp) {
        Bitmap image = null;

        image = loadThumbnailMini(timestamp);
        if (image == null) {
            image = loadThumbnailMini565(timestamp);

            if (image == null) {
                image = loadThumbnailMicro(timestamp);
            }
        }
        return image;
    }

    private Bitmap loadThumbnailMicro(long timestamp) {
        Bitmap image = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving memory for the same
        // dimensions.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            image = Thumbnails.getThumbnail(getContentResolver(), timestamp, Thumbnails.MICRO_KIND, op);
        } catch (Throwable t) {
            image = null;
            Logger.logThrowable(t);
            System.gc();
        }
        return image;
    }

    private Bitmap loadThumbnailMini(long timestamp) {
        Bitmap image = null;
        BitmapFactory.Options op = null;
        try {
            image = Thumbnails.getThumbnail(getContentResolver(), timestamp, Thumbnails.MINI_KIND, op);
        } catch (Throwable t) {
            image = null;
            Logger.logThrowable(t);
            System.gc();
        }
        return image;
    }

    private Bitmap loadThumbnailMini565(long timestamp) {
        Bitmap image = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            image = Thumbnails.getThumbnail(getContentResolver(), timestamp, Thumbnails.MINI_KIND, op);
        } catch (Throwable t) {
            image = null;
            Logger.logThrowable(t);
            System.gc();
        }
        return image;
    }

    final void openPhotoEditor(PhotoEntry pi) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), PhotoEditorActivity.class);
            // The editor receives the file path from the entry's full-image URI, not the thumbnail
            // URI.
            intent.putExtra("URI_FROM_TAKEPICMAIN", pi.getUri().getPath());
            intent.putExtra("after_share", true);
            intent.putExtra("import_mode", mIsImportMode);
            Logger.log("Open PhotoEditorActivity: " + pi.getUri().getPath());
            startActivity(intent);

            SharedPreferences.Editor e = mSharedPreferences.edit();
            // The square flag is committed before requestCreateThumbnails loads PhotoEditState
            // from the same preferences.
            e.putBoolean("is_square_aspect", isSquare(pi));
            e.commit();

            requestCreateThumbnails(new File(pi.getUri().getPath()));
        }

    }

    private void requestCreateThumbnails(File photoFile) {
        FilterUtils filterUtils = new FilterUtils();
        PhotoEditState photoState = new PhotoEditState();
        // Edit settings come from the saved preferences; only the source file is replaced with the
        // chosen photo before the service starts its task.
        photoState.loadState(mSharedPreferences, filterUtils);

        photoState.setSourceFile(photoFile);

        mThumbnailManager.setSettings(photoState);
        mThumbnailManager.startTask(0);
    }

    final void scrollToLastViewPosition() {
        if (mLastViewPosition >= 0) {
            // Clamps to the last item; for example, a saved position of 50 with 30 items selects
            // 29.
            if (mLastViewPosition >= mPhotosAdapter.getCount()) {
                mLastViewPosition = mPhotosAdapter.getCount() - 1;
            }
            mPhotosView.setSelection(mLastViewPosition);
        }
    }

    VisibleItems mVisibleItems = new VisibleItems();

    private void setupViews(View root) {
        mDisplayMetrics = getResources().getDisplayMetrics();
        mThumbnailWidth = mDisplayMetrics.widthPixels / COLUMN_NUM;
        mPhotosAdapter = new RecentPhotosAdapter(this);
        mPhotosView = (GridView) root.findViewById(R.id.recent_photos_grid);
        mPhotosView.setNumColumns(COLUMN_NUM);
        mPhotosView.setAdapter(mPhotosAdapter);
        mPhotosView.setOnScrollListener(this);
        mEmptyView = (LinearLayout) root.findViewById(R.id.recent_photos_empty_view);
        mLoading = (LinearLayout) root.findViewById(R.id.recent_photos_loading);

        mPhotosView.invalidateViews();

        mPhotosView.setOnItemClickListener(mOnItemClickListener);
    }

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoEntry pi = (PhotoEntry) mPhotosAdapter.getItem(position);
            if (pi == null) {
                return;
            }

            // Taps on cells whose thumbnail has not been shown yet are ignored.
            if (pi.isLoaded()) {
                openPhotoEditor(pi);
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded for UpdateImageView, which drops bitmaps for positions outside this range.
        mVisibleItems.mFirst = firstVisibleItem;
        mVisibleItems.mCount = visibleItemCount;
    }
}
