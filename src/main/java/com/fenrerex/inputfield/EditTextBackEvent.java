/*
 * EditText subclass that reports a back-key release to a registered listener before the IME
 * handles the key, passing itself and its current text.
 */
package com.fenrerex.inputfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Null until set; while null, back-key releases notify no one.
	 */
	private EditTextImeBackListener mOnImeBack;

	// Notifies the listener when the back key is released while the IME is shown
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release is reported, so one press gives one notification.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if(mOnImeBack != null) {
				mOnImeBack.onImeBack(this, this.getText().toString());
			}
		}
		// The key is then dispatched as usual and that result returned, so notifying the listener
		// does not consume it.
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	public interface EditTextImeBackListener {
		void onImeBack( EditTextBackEvent ctrl, String text);
	}
}
