/*
 * Helpers that drive a view tree as the tests need it: depth-first walks collect shown texts, find
 * a view by exact text or by class, and tap. Text collection and text lookup skip any view that is
 * not shown, together with its whole subtree. The class searches walk hidden views too.
 */
package com.alsavo.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a screen as a user does: reads its shown texts, types, taps a text; finds a view of a kind.
 */
public class TestViews {
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible, or when the view is
		// detached.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are dropped; an EditText counts as well, since it extends TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Taps the shown view whose text is the given one: the tap goes to it or the nearest clickable
	 * view around it.
	 */
	public static void click(View root, String text) {
		View view = findText(root, text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		// Climbs to the first clickable ancestor; if there is none, the topmost view reached gets
		// the performClick.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// The first match in depth-first child order wins, so with duplicate texts the earlier one
		// is tapped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Every matching view, the root included, in depth-first order.
	 */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * The first match depth-first, or null when there is none.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
