package com.alsavo.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Text with pictures in it. The text goes out with one <img m2o_mark="N"> per picture, N counting
 * them in order, and the pictures' files in the same order.
 */
public class DDRichEditText extends EditText {

	/**
	 * A picture in the text, with the file it came from.
	 */
	private static class PictureSpan extends ImageSpan {
		/**
		 * The source file's path, or "" when it could not be found. It travels with the span, so
		 * the marks in the text and the file list stay in step.
		 */
		final String path;

		PictureSpan(Context context, Bitmap bitmap, String path) {
			super(context, bitmap);
			this.path = path;
		}
	}

	public DDRichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the picture where the cursor is, on a line of its own.
	 */
	public void insertImg(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An undecodable picture still gets a blank 100 by 100 bitmap, so the count of marks and
		// the count of files keep matching.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		}
		// Half the text width, never under 50: a 600-pixel field with 20 padding each side gives
		// (600 - 40) / 2 = 280. The height keeps the aspect ratio and is at least 1.
		int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 100) / 2;
		bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, width * bitmap.getHeight() / Math.max(1, bitmap.getWidth())), true);
		// U+FFFC is the object replacement character, the one character the span draws over.
		SpannableString picture = new SpannableString("\uFFFC");
		picture.setSpan(new PictureSpan(getContext(), bitmap, path(uri)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable text = getText();
		// With no selection (-1) the picture goes in at the start.
		int at = Math.max(getSelectionStart(), 0);
		text.insert(at, "\n");
		text.insert(at + 1, picture);
		text.insert(at + 2, "\n");
		setSelection(at + 3);
	}

	private String path(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = getContext().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
		} catch (Exception e) {
			return "";
		}
	}

	private PictureSpan[] pictures() {
		final Editable text = getText();
		PictureSpan[] spans = text.getSpans(0, text.length(), PictureSpan.class);
		Arrays.sort(spans, new Comparator<PictureSpan>() {

			@Override
			public int compare(PictureSpan a, PictureSpan b) {
				// getSpans does not promise text order, so spans are sorted by start. The N of
				// each mark and the file order both follow this sort.
				return text.getSpanStart(a) - text.getSpanStart(b);
			}
		});
		return spans;
	}

	/**
	 * The text with <img m2o_mark="N"> for the N-th picture.
	 */
	public String getTextString() {
		Editable text = getText();
		StringBuilder result = new StringBuilder();
		int from = 0;
		PictureSpan[] spans = pictures();
		for (int i = 0; i < spans.length; i++) {
			result.append(text, from, text.getSpanStart(spans[i]));
			result.append("<img m2o_mark=\"").append(i).append("\">");
			from = text.getSpanEnd(spans[i]);
		}
		result.append(text, from, text.length());
		// The trim drops the newlines insertImg puts around a picture at the very start or end.
		return result.toString().trim();
	}

	/**
	 * The pictures' files, in the order they stand in the text.
	 */
	public ArrayList<String> getFilesInText() {
		ArrayList<String> files = new ArrayList<>();
		for (PictureSpan span : pictures()) {
			files.add(span.path);
		}
		return files;
	}
}
