package ymst.android.sylalix.filter;

import android.net.Uri;
import android.view.View;

/**
 * Holds one photo's URIs and timing plus its list state. The view and position stay unset until
 * their setters run.
 */
public class PhotoEntry {
  private long timestamp;

  private Uri originalUri;
  private Uri uri;
  private long duration;

  private View view;
  private int position;
  private boolean selected;
  private String label;

  public PhotoEntry(long timestamp, Uri originalUri, Uri uri, long duration, String label) {
    this.timestamp = timestamp;
    this.originalUri = originalUri;
    this.uri = uri;
    this.duration = duration;
    // An entry always starts unselected, and only setSelected changes that.
    this.selected = false;
    this.label = label;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setPosition(int position) {
    this.position = position;
  }
  
  public void setView(View view) {
    this.view = view;
  }
  
  public void setSelected(boolean flag) {
    selected = flag;
  }

  public Uri getUri() {
    return uri;
  }

  public View getView() {
    return view;
  }

  public int getPosition() {
    return position;
  }

  public boolean isSelected() {
    return selected;
  }
}
