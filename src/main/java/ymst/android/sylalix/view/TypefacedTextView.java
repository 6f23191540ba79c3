/*
 * A text view that takes one of four typefaces held by the application object. The choice comes
 * from a custom style attribute, or from bold when the standard textStyle is exactly bold, and is
 * otherwise regular. Every constructor stores the context and attributes before calling init.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylalix.ui.styleable.StyleableAttributes;

import ymst.android.sylalix.SylaLix;

public class TypefacedTextView extends TextView {
	
	/**
	 * Codes compared against the integer read from the custom attribute; any other value selects
	 * the regular face.
	 */
	private final static int SOURCE_SANS_NORMAL = 100;
	private final static int SOURCE_SANS_BOLD = 101;
	private final static int SOURCE_SANS_MEDIUM = 102;
	private final static int SOURCE_SANS_LIGHT = 103;
	
	private Context mContext;
	private AttributeSet mAttributeSet;
	private int mTextStyle;
	
	public TypefacedTextView(Context context) {
		super(context);
		mContext = context;
		mAttributeSet = null;
		init();
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttributeSet = attrs;
		init();
	}
	
	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAttributeSet = attrs;
		init();
	}
	
	/**
	 * In edit mode the view keeps the default typeface. The application-context cast below would
	 * need SylaLix there.
	 */
	private void init() {
		mTextStyle = SOURCE_SANS_NORMAL;
		if (isInEditMode()) {
			return;
		}
		if (mAttributeSet != null) {
			TypedArray ta = mContext.obtainStyledAttributes(mAttributeSet, StyleableAttributes.TypefacedTextView);
			// If any attribute from the custom styleable is present, it alone decides the style,
			// and textStyle is not read.
			if (ta.getIndexCount() > 0) {
				mTextStyle = ta.getInt(StyleableAttributes.TypefacedTextView_ttvTextStyle, SOURCE_SANS_NORMAL);
				ta.recycle();
			} else {
				ta.recycle();
				final int[] ATTRS = {
						android.R.attr.textStyle
				};
				ta = mContext.obtainStyledAttributes(mAttributeSet, ATTRS);
				// textStyle is a flag value, so bold|italic does not equal BOLD and keeps the
				// regular face.
				if (ta.getIndexCount() > 0 && ta.getInt(0, 0) == Typeface.BOLD) {
					mTextStyle = SOURCE_SANS_BOLD;
				}
				ta.recycle();
			}
		}
		// The application object must be a SylaLix, or this cast throws.
		SylaLix application = (SylaLix) mContext.getApplicationContext();
		switch(mTextStyle){
		// The default branch covers SOURCE_SANS_NORMAL and any unknown code.
		default:
			setTypeface(application.getRegularTypeface());
			break;
		case SOURCE_SANS_BOLD:
			setTypeface(application.getBoldTypeface());
			break;
		case SOURCE_SANS_MEDIUM:
			setTypeface(application.getSemiboldTypeface());
			break;
		case SOURCE_SANS_LIGHT:
			setTypeface(application.getLightTypeface());
			break;
		}
	}
	
}
