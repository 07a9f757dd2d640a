package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's relay of the IM connection status: onChange hands it to the listeners registered here.
 */
public class DDRonListener {
	/**
	 * Listeners are held for the life of the process, and onChange calls them in the order added.
	 * Adding one twice calls it twice.
	 */
	private static final List<RongIMClient.ConnectionStatusListener> mListeners = new ArrayList<>();

	public static void addListener(RongIMClient.ConnectionStatusListener listener) {
		mListeners.add(listener);
	}

	public static void onChange(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		for (RongIMClient.ConnectionStatusListener listener : mListeners) {
			listener.onChanged(status);
		}
	}
}
