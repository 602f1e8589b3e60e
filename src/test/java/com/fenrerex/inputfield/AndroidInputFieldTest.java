/*
 * Exercises AndroidInputField and its EditTextBackEvent field under Robolectric, reading what the
 * game received from the stub player's log. Every test starts from init, which adds a hidden field
 * to the activity and sends three messages. received() drains the log, so each assertion sees only
 * the messages since the previous drain. View changes are posted to the main looper and checked
 * after idle(), while messages from listeners are checked straight after the event.
 */
package com.fenrerex.inputfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.fenrerex.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidInputFieldTest {

    private Activity activity;
    private EditTextBackEvent field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AndroidInputField.init();
        field = activity.findViewById(R.id.edittext);
    }

    /** Messages the game object received since the last clear, as: Method "text". */
    private static List<String> received() {
        // Each log line must start with the game object name and a space; stripping that leaves
        // Method "text".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertTrue(item.msg.startsWith(InputFieldProxy.GAME_OBJ + " "));
            messages.add(item.msg.substring(InputFieldProxy.GAME_OBJ.length() + 1));
        }
        ShadowLog.clear();
        return messages;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps showInputField with the hint "name", font size 40, blue text, a gray hint and a field
     * at left 10, top 20, 300 wide and 100 high, then idles so the posted show has run.
     */
    private static void show(String text, boolean setTextWithModifier, boolean invisible, int inputType,
                             int alignment, int characterLimit) {
        AndroidInputField.showInputField(text, "name", setTextWithModifier, invisible, 40f, Color.BLUE,
                Color.GRAY, inputType, alignment, characterLimit, 10, 20, 300, 100);
        idle();
    }

    private boolean keyboardShown() {
        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return shadowOf(inputMgr).isSoftInputVisible();
    }

    @Test
    public void initAddsHiddenFieldWithFontAndGreetsTheGame() {
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertTrue(field.getParent() instanceof LinearLayout);
        // init sets a typeface other than the platform default.
        assertNotEquals(Typeface.DEFAULT, field.getTypeface());
        // These are init's three messages, in this order.
        assertEquals(Arrays.asList("SetTextVisible \"false\"", "SetText \"\"", "Done \"\""), received());
    }

    @Test
    public void showPlacesAndStylesTheFieldAndAsksForTheKeyboard() {
        // Drains init's messages so only the show's messages remain.
        received();
        show("start", false, false, 0, 0, 0);

        assertEquals(View.VISIBLE, field.getVisibility());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) field.getLayoutParams();
        // Position is set through the layout margins and size through the width and height.
        assertEquals(Arrays.asList(10, 20, 300, 100), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(24, field.getPaddingTop());
        assertEquals(24, field.getPaddingBottom());
        assertEquals(40f, field.getTextSize(), 0f);
        assertEquals("start", field.getText().toString());
        // The cursor is placed at the end: after the five characters of "start".
        assertEquals(5, field.getSelectionStart());
        assertEquals("name", field.getHint().toString());
        assertEquals(Color.BLUE, field.getCurrentTextColor());
        assertEquals(Color.GRAY, field.getCurrentHintTextColor());
        assertTrue(field.isCursorVisible());
        // Input type 0 means plain text with suggestions turned off; alignment 0 below means left.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        assertEquals(Gravity.LEFT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(field.hasFocus());
        assertTrue(keyboardShown());
        List<String> messages = received();
        // Only the first and last messages of the show are fixed; others may come between them.
        assertEquals("SetTextVisible \"false\"", messages.get(0));
        assertEquals("SetText \"start\"", messages.get(messages.size() - 1));
    }

    @Test
    public void eachShowSetsItsOwnTypeAlignmentLimitAndCursor() {
        // With type 2, alignment 1, limit 3 and invisible set, the field becomes a password field,
        // centred, cut to "sec" and without a cursor.
        show("secret", false, true, 2, 1, 3);
        assertEquals("sec", field.getText().toString());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        // The typeface stays the one set at init, not monospace, even in password mode, and is
        // checked again after the plain show.
        Typeface font = field.getTypeface();
        assertNotEquals(Typeface.MONOSPACE, font);
        assertFalse(field.isCursorVisible());
        assertEquals(Gravity.CENTER_HORIZONTAL, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Type 1 gives a decimal number field, and alignment 2 right-aligns it.
        show("12.5", false, false, 1, 2, 0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue((field.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        assertEquals(Gravity.RIGHT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Type 0 leaves password mode, and a limit of 0 leaves the 10-character "plain text"
        // whole, so 0 means no limit.
        show("plain text", false, false, 0, 0, 0);
        assertEquals("plain text", field.getText().toString());
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(font, field.getTypeface());
    }

    @Test
    public void typingSendsTheWholeTextUnderTheChosenMessage() {
        show("a", false, false, 0, 0, 0);
        received();
        // Each change sends the whole text "ab", not just the appended character.
        field.append("b");
        assertEquals(Arrays.asList("SetText \"ab\""), received());

        // With setTextWithModifier true, the same typing goes out as RequestSetTextWithModifier.
        show("a", true, false, 0, 0, 0);
        received();
        field.append("c");
        assertEquals(Arrays.asList("RequestSetTextWithModifier \"ac\""), received());
    }

    @Test
    public void gameTextReplacesTheFieldOnceAndOnlyWhileShown() {
        // Game text longer than the limit of 5 is cut to "hello", the cursor moves to its end, and
        // the cut text is echoed back once.
        show("a", true, false, 0, 0, 5);
        received();
        AndroidInputField.setTextWithModifier("hello world");
        idle();
        assertEquals("hello", field.getText().toString());
        assertEquals(5, field.getSelectionStart());
        assertEquals(Arrays.asList("RequestSetTextWithModifier \"hello\""), received());

        // Setting the text the field already holds sends nothing.
        AndroidInputField.setTextWithModifier("hello");
        idle();
        assertEquals(0, received().size());

        AndroidInputField.hideSoftKeyboard();
        idle();
        received();
        // Once the field is hidden, game text is ignored: it keeps "hello" and sends nothing.
        AndroidInputField.setTextWithModifier("late");
        idle();
        assertEquals("hello", field.getText().toString());
        assertEquals(0, received().size());

        // A hide called before the set, even with both still waiting on the looper, makes the set
        // ignored.
        show("b", true, false, 0, 0, 0);
        AndroidInputField.hideSoftKeyboard();
        AndroidInputField.setTextWithModifier("late");
        idle();
        assertEquals("b", field.getText().toString());
    }

    @Test
    public void doneOrEnterHandsTheTextBackAndHides() {
        show("a", false, false, 0, 0, 0);
        field.append("b");
        received();
        // NEXT is not a finishing action: the field stays shown and sends nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(0, received().size());

        // Done sends its three messages at once; the hide itself is posted and is seen only after
        // idle().
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        List<String> messages = received();
        assertEquals(Arrays.asList("SetTextVisible \"true\"", "SetText \"ab\"", "Done \"\""),
                messages.subList(messages.size() - 3, messages.size()));
        idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertFalse(keyboardShown());

        show("enter", false, false, 0, 0, 0);
        received();
        // A key-down Enter finishes just like Done: SetText is among the messages and Done comes
        // last.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        messages = received();
        assertEquals("Done \"\"", messages.get(messages.size() - 1));
        assertTrue(messages.contains("SetText \"enter\""));
        idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    @Test
    public void backKeyReleaseHandsTheTextBackOncePerPress() {
        show("a", false, false, 0, 0, 0);
        received();
        // Key-down sends nothing; only the release hands the text back, and without a Done
        // message.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, received().size());
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("SetTextVisible \"true\"", "SetText \"a\""), received());
        idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    @Test
    public void hideSoftKeyboardHidesUnlessAShowFollows() {
        show("a", false, false, 0, 0, 0);
        received();
        // hideSoftKeyboard sends the same pair as Back, without Done.
        AndroidInputField.hideSoftKeyboard();
        assertEquals(Arrays.asList("SetTextVisible \"true\"", "SetText \"a\""), received());
        idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertFalse(keyboardShown());
        // Once the field is hidden, a Back release sends nothing more.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, received().size());

        // A show called straight after a hide, before the looper runs, leaves the field shown with
        // the new text.
        AndroidInputField.hideSoftKeyboard();
        AndroidInputField.showInputField("again", "", false, false, 40f, Color.BLUE, Color.GRAY, 0, 0, 0, 10, 20, 300, 100);
        idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("again", field.getText().toString());
    }
}
