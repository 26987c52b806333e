package jp.maru.mrd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the icon ad SDK, which no registry serves: it loads no ads; each cell only shows a
 * plain placeholder shape.
 */
public class IconCell extends View {
	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x60, 0x7d, 0x8b));
	}

	public void addToIconLoader(IconLoader<?> loader) {
	}

	public void setTitleColor(int color) {
	}
}
