/*
 * Holds one photo's identity and URIs together with mutable display state: the view it is shown
 * in, its position and whether it has been loaded. Only the view, position and loaded flag change
 * after construction.
 */
package ymst.android.sylalix.filter;

import android.net.Uri;
import android.view.View;

public class PhotoEntry {
  private long id;

  private Uri thumbnailUri;
  private Uri uri;
  private long dateTaken;

  /**
   * view and position stay null and 0 until their setters are called.
   */
  private View view;
  private int position;
  private boolean loaded;
  private String description;

  public PhotoEntry(long id, Uri thumbnailUri, Uri uri, long dateTaken, String description) {
    this.id = id;
    this.thumbnailUri = thumbnailUri;
    this.uri = uri;
    this.dateTaken = dateTaken;
    // An entry always starts not loaded, and only setLoaded changes that.
    this.loaded = false;
    this.description = description;
  }

  public long getId() {
    return id;
  }

  public void setPosition(int position) {
    this.position = position;
  }
  
  public void setView(View view) {
    this.view = view;
  }
  
  public void setLoaded(boolean flag) {
    loaded = flag;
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

  public boolean isLoaded() {
    return loaded;
  }
}
