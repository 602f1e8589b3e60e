/*
 * Holds the settings of one show request as public fields, which AndroidInputField reads when
 * laying out the field, and sends text and state back to Unity. Each message passes
 * UnityReflection.SendMessage the GAME_OBJ name, a method-name constant and a single string
 * argument.
 */
package com.fenrerex.inputfield;

import com.fenrerex.UnityReflection;

public class InputFieldProxy {
	public String text;
	public String hint;
	public float fontSize;
	public int textColor;
	public int hintTextColor;
	public int inputType;
	public int alignment;
	public int characterLimit;
	public int x;
	public int y;
	public int w;
	public int h;
	public boolean setTextWithModifier;
	public boolean invisible;

	public InputFieldProxy(String text,
						   String hint,
						   float fontSize,
						   int textColor,
						   int hintTextColor,
						   int inputType,
						   int alignment,
						   int characterLimit,
						   int x,
						   int y,
						   int w,
						   int h,
						   boolean setTextWithModifier,
						   boolean invisible) {
		this.text = text;
		this.hint = hint;
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.hintTextColor = hintTextColor;
		this.inputType = inputType;
		this.alignment = alignment;
		this.characterLimit = characterLimit;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.setTextWithModifier = setTextWithModifier;
		this.invisible = invisible;
	}

	/**
	 * Renaming any of these changes which handler and method every message names.
	 */
	public static final String GAME_OBJ = "FenreRex.InputFieldExHandler";
	public static final String SET_TEXT = "SetText";
	public static final String REQUEST_SET_TEXT_WITH_MODIFIER = "RequestSetTextWithModifier";
	public static final String SET_TEXT_VISIBLE = "SetTextVisible";
	public static final String DONE = "Done";
	
	//--------------------------------------------------------------
	// Unity interface
	//--------------------------------------------------------------
	public void setText(String str) {
		UnityReflection.SendMessage(GAME_OBJ, SET_TEXT, str);
	}

	public void requestSetTextWithModifier(String str) {
		UnityReflection.SendMessage(GAME_OBJ, REQUEST_SET_TEXT_WITH_MODIFIER, str);
	}
	
	public void setTextVisible(boolean visible) {
		// The flag travels as the string "true" or "false", since messages carry only a string.
		UnityReflection.SendMessage(GAME_OBJ, SET_TEXT_VISIBLE, visible ? "true" : "false");
	}

	public void done() {
		// Done carries no data, so an empty string is passed.
		UnityReflection.SendMessage(GAME_OBJ, DONE, "");
	}

	// ////////////////////////////////////////////////////
	// Test
	// ////////////////////////////////////////////////////

	private InputFieldProxy() {
		// Leaves every field at its default; only sendTest uses it, and the messages it sends read
		// no field.
		super();
	}

	/**
	 * Sends, in order, hide-text, an empty text and done; AndroidInputField's constructor calls it
	 * once after building the field.
	 */
	public static void sendTest() {
		InputFieldProxy proxy = new InputFieldProxy();
		proxy.setTextVisible(false);
		proxy.setText("");
		proxy.done();
	}
}
