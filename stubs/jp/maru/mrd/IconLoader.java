package jp.maru.mrd;

import android.content.Context;

/**
 * Stand-in for the icon ad SDK, which no registry serves: it loads no ads; each cell only shows a
 * plain placeholder shape.
 */
public class IconLoader<T> {
	public IconLoader(String mediaCode, Context context) {
	}

	public void startLoading() {
	}

	public void stopLoading() {
	}
}
