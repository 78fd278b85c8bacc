/*
 * Drives the in-game keyboard on a real game screen. GameScreen.start brings a game up from the
 * lobby. Holding Start opens the start menu, and its virtual-key entry is picked. The EditLayout
 * field is then fed through key presses or an InputConnection. Each test reads
 * WhaleCloud.sentInputs, the inputs forwarded to the stream, as down/up pairs of Windows key
 * codes, then checks that the keyboard closes and system key monitoring is switched off again.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_START;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_H;
import static android.view.KeyEvent.KEYCODE_I;
import static android.view.KeyEvent.KEYCODE_SPACE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.briteto.jyengine.WhaleCloud;
import com.tordedex.cloud.platform.CloudGame.CustomGameActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditLayoutTest {

    /** Menu, virtual key (2 -> 5 -> 7), A: the keyboard layer, its field focused. */
    private static EditText openKeyboard(CustomGameActivity game) throws Exception {
        GameScreen.openMenu(game, KEYCODE_BUTTON_START);
        GameScreen.press(game, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_BUTTON_A);
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, EditLayout.class) != null, 5));
        EditText field = GameScreen.layer(game, EditLayout.class).editText;
        assertTrue(field.isFocused());
        // Opening the keyboard removes the start menu instead of stacking on top of it.
        assertNull(GameScreen.layer(game, StartMenuLayer.class));
        assertTrue(LayerKeyEventListener.getInstance().getSystemKeyMonitoring());
        // Cleared so that the assertions only see what is typed after the keyboard opened.
        WhaleCloud.sentInputs.clear();
        return field;
    }

    /** What the stream gets for each Windows key code: down, then up. */
    private static List<String> keyboard(int... codes) {
        List<String> inputs = new ArrayList<String>();
        for (int code : codes) {
            inputs.add("keyboard down " + code);
            inputs.add("keyboard up " + code);
        }
        return inputs;
    }

    @Test
    public void typedKeysReachTheStreamAsKeyCodesAndEnterClosesTheKeyboard() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        EditText field = openKeyboard(game);
        // DEL on the empty field still sends backspace 8; H, I, space and 1 send 72, 73, 32 and
        // 49; the last DEL removes the 1, leaving "hi ".
        GameScreen.press(game, KEYCODE_DEL, KEYCODE_H, KEYCODE_I, KEYCODE_SPACE, KEYCODE_1, KEYCODE_DEL);
        assertEquals("hi ", field.getText().toString());
        // Enter: the on-screen keyboard's Done key, which the IME hands to the field as its editor action
        field.onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done action reaches the stream as Enter, 13, after the typed keys.
        assertEquals(keyboard(8, 72, 73, 32, 49, 8, 13), new ArrayList<String>(WhaleCloud.sentInputs));
        // The layer is removed asynchronously, so the test idles until it is gone.
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, EditLayout.class) == null, 5));
        assertFalse(LayerKeyEventListener.getInstance().getSystemKeyMonitoring());
    }

    @Test
    public void changedLastLetterSendsOneBackspaceAndTheNewLetterAndBackClosesTheKeyboard() throws Exception {
        CustomGameActivity game = GameScreen.start(7);
        InputConnection ime = openKeyboard(game).onCreateInputConnection(new EditorInfo());
        // Each new composing text is compared with the one before it, and only the added character
        // is sent, as its upper-case letter code: a as 65, b as 66.
        ime.setComposingText("a", 1);
        ime.setComposingText("ab", 1);
        assertEquals(keyboard(65, 66), new ArrayList<String>(WhaleCloud.sentInputs));
        WhaleCloud.sentInputs.clear();
        // Replacing the last letter b with c sends one backspace and then 67 for c, not the whole
        // word again.
        ime.setComposingText("ac", 1);
        assertEquals(keyboard(8, 67), new ArrayList<String>(WhaleCloud.sentInputs));

        GameScreen.press(game, KEYCODE_BACK);
        assertTrue(Launch.idleUntil(() -> GameScreen.layer(game, EditLayout.class) == null, 5));
        assertFalse(LayerKeyEventListener.getInstance().getSystemKeyMonitoring());
        // Back is the keyboard's: the game's quit dialog does not open
        assertNull(ShadowDialog.getLatestDialog());
    }
}
