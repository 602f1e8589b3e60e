/*
 * Overlays a native Android text field on the Unity activity so the game can take keyboard input,
 * and reports the typed text back through InputFieldProxy. The static init must run first. It
 * builds the single instance on the UI thread, inflating the layout and attaching a text watcher;
 * until then the static show, set-text and hide calls dereference a null instance. A show stores a
 * new proxy with the requested look and position, and a posted runnable then lays out the field
 * and opens the keyboard. A hide, the Done/Enter action or the back key pushes the final text to
 * the proxy and posts a runnable that hides the field and clears the proxy.
 */
package com.fenrerex.inputfield;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrerex.R;
import com.fenrerex.UnityReflection;

public class AndroidInputField implements TextView.OnEditorActionListener, EditTextBackEvent.EditTextImeBackListener {
	/**
	 * Cached by getTypeFace so the font asset is loaded once and reused on every show.
	 */
	private Typeface typeFaceFont;

	/**
	 * Set only by the runnable that init posts to the UI thread.
	 */
	private static AndroidInputField instance = null;
	/**
	 * Latest requested visibility; queued show and hide runnables check it, so a queued one that a
	 * later call has overtaken does nothing.
	 */
	private boolean waitingToVisible = false;
	private EditTextBackEvent editText;
	/**
	 * Non-null from a show until the posted hide runnable clears it; holds the requested settings
	 * and carries text back to Unity.
	 */
	private InputFieldProxy inputFieldProxy;
	private TextWatcher textWatcher;
	/**
	 * Created while the instance is constructed inside init's UI-thread runnable, so everything
	 * posted here runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	private Context context;
	private AndroidInputField(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Inflated without a parent; addContentView then places it over the activity's existing
		// content.
		View view = inflater.inflate(R.layout.inputfield, null, false);
		((Activity) context).addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		editText = view.findViewById(R.id.edittext);
		editText.setTypeface(getTypeFace(context));


		// onTextChanged fires for programmatic setText as well as typing, so text set by a show or
		// by setTextWithModifier is also sent back.
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				requestSetText(editText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editText.addTextChangedListener(textWatcher);

		// Sends a first set of messages once the field exists; see InputFieldProxy.sendTest.
		InputFieldProxy.sendTest();
	}

	//--------------------------------------------------------------
	// Unity interface
	//--------------------------------------------------------------
	public static void init() {
		// Views may only be created and touched on the UI thread, so construction is posted there.
		UnityReflection.GetUnityActivity().runOnUiThread(new Runnable() {
			public void run() {
				instance = new AndroidInputField(UnityReflection.GetUnityActivity());
			}
		});
	}

	/**
	 * Codes as applied later: inputType 0 text, 1 decimal number, 2 password; alignment 0 left, 1
	 * center, 2 right; characterLimit 0 or less means no limit; x, y, w, h and fontSize are used
	 * as pixels.
	 */
	public static void showInputField(final String text, final String hint,
									  final boolean setTextWithModifier,
									  final boolean invisible,
									  final float fontSize,
									  final int textColor,
									  final int hintTextColor,
									  final int inputType,
									  final int alignment,
									  final int characterLimit,
									  final int x,
									  final int y,
									  final int w,
									  final int h) {
		instance.internalShowInputField(text, hint, setTextWithModifier, invisible, fontSize, textColor, hintTextColor, inputType, alignment, characterLimit, x, y, w, h);
	}

	public static void setTextWithModifier(final String s) {
		instance.internalSetTextWithModifier(s);
	}

	public static void hideSoftKeyboard() {
		instance.hide();
	}

	public void internalShowInputField(final String text, final String hint,
									   final boolean setTextWithModifier,
									   final boolean invisible,
									   final float fontSize,
									   final int textColor,
									   final int hintTextColor,
									   final int inputType,
									   final int alignment,
									   final int characterLimit,
									   final int x,
									   final int y,
									   final int w,
									   final int h) {
		// Replaces any earlier proxy, so calling show while the field is already up applies the
		// new settings.
		inputFieldProxy = new InputFieldProxy(
				text,
				hint,
				fontSize,
				textColor,
				hintTextColor,
				inputType,
				alignment,
				characterLimit,
				x,
				y,
				w,
				h,
				setTextWithModifier,
				invisible);
		setOnscreenKeyboardVisible(true);
	}

	public void internalSetTextWithModifier(final String text) {
		if (inputFieldProxy != null) {
			// Skipping text equal to the current contents avoids a setText that would fire the
			// watcher and send the same text back again.
			if (!text.equals(editText.getText().toString())) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A hide that ran since the call has cleared the proxy; the text is dropped.
						if (inputFieldProxy == null) {
							return;
						}
						// This fires the text watcher, which reports the new contents.
						editText.setText(text);
						// Moves the cursor to the end of the new text, which the character limit may
						// have cut.
						editText.setSelection(editText.getText().length());
					}
				});
			}
		}
	}

	public void hide() {
		setOnscreenKeyboardVisible(false);
	}


	/**
	 * The back key closes the field and sends its final text, but unlike Done it never calls done
	 * on the proxy.
	 */
	@Override
	public void onImeBack(EditTextBackEvent editText, String text) {
		if (inputFieldProxy != null) {
			setOnscreenKeyboardVisible(false);
		}
	}

	/**
	 * Done on the IME or an Enter key: show Unity's text, send the final text, hide, then signal
	 * done, in that order. The event is consumed even when no field is shown.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (inputFieldProxy != null && editText != null) {
				inputFieldProxy.setTextVisible(true);
				requestSetText(editText.getText().toString());
				setOnscreenKeyboardVisible(false);
				inputFieldProxy.done();
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs a non-null proxy; picks which message carries the text according to the mode given at
	 * show.
	 */
	private void requestSetText(String text) {
		if (inputFieldProxy.setTextWithModifier) {
			inputFieldProxy.requestSetTextWithModifier(text);
		} else {
			inputFieldProxy.setText(text);
		}
	}

	public void setOnscreenKeyboardVisible(final boolean visible) {
		// Set before posting, so a later call flips what any still-queued runnable will do.
		waitingToVisible = visible;
		if (visible) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (waitingToVisible && inputFieldProxy != null) {
						inputFieldProxy.setTextVisible(false);
						editText.setVisibility(View.VISIBLE);
						// The cast requires the field's parent in the inflated layout to give it
						// LinearLayout parameters.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
						params.leftMargin = inputFieldProxy.x;
						params.topMargin = inputFieldProxy.y;
						// Vertical padding centres the text in the box, for example h 100 and
						// fontSize 40 give (100 - 40) / 2 * 0.8 = 24 pixels top and bottom.
						int padding = (int)((inputFieldProxy.h - inputFieldProxy.fontSize) / 2f * 0.8f);

						params.width = inputFieldProxy.w;
						params.height = inputFieldProxy.h;
						editText.setLayoutParams(params);
						editText.setPadding(0, padding, 0, padding);
						editText.requestLayout();
						editText.setOnEditorActionListener(AndroidInputField.this);
						editText.setOnEditTextImeBackListener(AndroidInputField.this);
						// Cleared on every show so masking from an earlier password field does not
						// carry over; only case 2 sets it again.
						editText.setTransformationMethod(null);
						editText.setCursorVisible(!inputFieldProxy.invisible);
						switch (inputFieldProxy.inputType) {
							case 1:
								editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								break;
							case 2:
								editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								editText.setTransformationMethod(
										PasswordTransformationMethod.getInstance()
								);
								break;
							default: // 0
								editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						}
						// Entering or leaving the password type resets the typeface, so the font is set again.
						editText.setTypeface(getTypeFace(context));
						switch (inputFieldProxy.alignment) {
							case 1:
								editText.setGravity(Gravity.CENTER);
								break;
							case 2:
								editText.setGravity(Gravity.RIGHT);
								break;
							default: // 0
								editText.setGravity(Gravity.LEFT);
								break;
						}
						// A fresh filter array replaces any limit from an earlier show; the empty
						// array removes it.
						if (inputFieldProxy.characterLimit > 0) {
							editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputFieldProxy.characterLimit) });
						} else {
							editText.setFilters(new InputFilter[] {});
						}
						editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputFieldProxy.fontSize);
						// Firing the watcher here reports the initial text back, and the cursor is
						// then placed after it.
						editText.setText(inputFieldProxy.text);
						editText.setHint(inputFieldProxy.hint);
						editText.setSelection(editText.getText().length());
						editText.setTextColor(inputFieldProxy.textColor);
						editText.setHintTextColor(inputFieldProxy.hintTextColor);
						editText.requestFocus();

						InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The field must hold focus before the soft keyboard is requested for it.
						inputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});
		} else {
			// The final text is sent right away, before the posted runnable clears the proxy.
			if (editText != null && inputFieldProxy != null) {
				inputFieldProxy.setTextVisible(true);
				requestSetText(editText.getText().toString());
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A show requested after this hide wins, and the field stays up.
					if (waitingToVisible) {
						return;
					}
					editText.setVisibility(View.INVISIBLE);
					inputFieldProxy = null;
					if (editText != null) {
						InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				}
			});
        }
	}

	/**
	 * Lazily loads the font from the app's assets on first call and returns the cached typeface
	 * afterwards.
	 */
	public Typeface getTypeFace(Context context) {
		if (this.typeFaceFont == null) {
			this.typeFaceFont = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		return this.typeFaceFont;
	}
}
