/*
 * Hosts a text field that captures soft-keyboard typing and replays it to the remote session as
 * key down/up pairs through WhaleCloud.sendKeyBoardStatus. init wires one TextInputWrapper as text
 * watcher and a second as editor-action listener, focuses the field and turns on system key
 * monitoring in LayerKeyEventListener. removeSelf hides the keyboard and turns monitoring off
 * again, so the two stay paired. Typed text is compared with the previous content: removed
 * characters become backspaces, a single added listed character becomes its mapped key, and the
 * Done action sends Enter and closes the layer.
 */
package com.tordedex.cloud.platform.MyUIView.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordedex.cloud.platform.MyUIView.MyLayout;
import com.briteto.jyengine.WhaleCloud;

/**
 * 监听软键盘
 */

public class EditLayout extends MyLayout {

    /**
     * The field whose edits are mirrored; it is created in init, so removeSelf relies on init
     * having run.
     */
    EditText editText;
    // 使编辑框不被屏幕覆盖
    public EditLayout(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(1, 1));

    }

    public static EditLayout create(Context context) {
        EditLayout editLayout = new EditLayout(context);
        editLayout.init(context);
        return editLayout;
    }

    @Override
    public void init(Context context) {
        editText=new EditText(m_context);
        // Done and no-extract are separate flag bits, so adding them sets both; no-extract stops
        // the keyboard from opening a full-screen editor in landscape.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE+EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Two separate wrapper instances are used, so mText lives only in the watcher instance;
        // the editor-action instance never reads it.
        editText.addTextChangedListener(new TextInputWrapper());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(new TextInputWrapper());
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                System.out.println("keyEvent:::"+event.getAction()+"|"+event.getKeyCode());
                // Returning false for every key except Back/B lets the field still handle the key,
                // so ordinary deletions reach the text watcher.
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    if((event.getKeyCode()==KeyEvent.KEYCODE_BACK)||(event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_B)){
                        removeSelf();
                        return true;
                    } else if(event.getKeyCode()==KeyEvent.KEYCODE_DEL && editText.getSelectionEnd()<=0){
                        // Only where the field has nothing to delete: otherwise the text watcher sends the 8.
                        // 远端使用 Windows 虚拟键码，8 为退格
                        KeyEvent key1 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, 8, 0);
                        WhaleCloud.getInstance().sendKeyBoardStatus(key1);

                        KeyEvent key2 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, 8, 0);
                        WhaleCloud.getInstance().sendKeyBoardStatus(key2);
                    }
                }
                return false;
            }
        });
        System.out.println("EditLayout");
        addChild(editText);
        editText.requestFocus();
        LayerKeyEventListener.getInstance().setSystemKeyMonitoring(true);
    }
    @Override
    public void removeSelf() {
        System.out.println("removeSelf11111111111");
        // Hiding the keyboard and clearing monitoring are wrapped so that a failure there still
        // lets super.removeSelf detach the layer.
        try {
            InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            LayerKeyEventListener.getInstance().setSystemKeyMonitoring(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.removeSelf();
    }

    @Override
    public void myKeyEvent(KeyEvent keyEvent) {

    }
    public class TextInputWrapper implements TextView.OnEditorActionListener,
            TextWatcher{
        private String mText;
        @Override
        public boolean onEditorAction(TextView view, int pActionId, KeyEvent pKeyEvent) {
            System.out.println("pActionId::"+pActionId );
            // Other action ids are ignored, and false is returned in every case.
            if(pActionId == EditorInfo.IME_ACTION_DONE){
                // 远端使用 Windows 虚拟键码，13 为回车
                KeyEvent key1 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, 13, 0);
                WhaleCloud.getInstance().sendKeyBoardStatus(key1);
                KeyEvent key2 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, 13, 0);
                WhaleCloud.getInstance().sendKeyBoardStatus(key2);
                removeSelf();
            }
            return false;
        }
        @Override
        public void beforeTextChanged(CharSequence pCharSequence, int pStart, int pCount, int pAfter) {
            // Snapshots the text before each edit; this runs before afterTextChanged, so mText is
            // set before the comparison reads it.
            this.mText = pCharSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {
            System.out.println("beforeTextChanged:"+pCharSequence.toString());

        }

        @Override
        public void afterTextChanged(Editable pEditable) {

            // i and j walk the common prefix of the old and new text. Example: old "abc", new
            // "abx" stops at i = j = 2, so the loop below sends one backspace for "c" and "x"
            // becomes the inserted text.
            int i = 0, j = 0;
            while (i < this.mText.length() && j < pEditable.length() && this.mText.charAt(i) == pEditable.charAt(j)) {
                i++;
                j++;
            }
            // Every old character past the common prefix is erased remotely with one backspace
            // pair, including text that was replaced rather than deleted.
            while (i < this.mText.length()) {
                System.out.println("delete11111111");
                KeyEvent key1 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, 8, 0);
                WhaleCloud.getInstance().sendKeyBoardStatus(key1);

                KeyEvent key2 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, 8, 0);
                WhaleCloud.getInstance().sendKeyBoardStatus(key2);
                i++;
            }

            // The two arrays are matched by index: the character at position m in strings is sent
            // with the code at position m in values, e.g. " " with 32.
            String[] strings={" ","z","x","c","v","b","n","m","a","s","d","f","g","h","j","k","l","q","w","e","r","t","y","u","i","o","p","1","2","3","4","5","6","7","8","9","0"};
            String[] values={"32","90","88","67","86","66","78","77","65","83","68","70","71","72","74","75","76","81","87","69","82","84","89","85","73","79","80","49","50","51","52","53","54","55","56","57","48"};

            String insertText = "";
            if (pEditable.length() - j > 0) {
                insertText = pEditable.subSequence(j, pEditable.length()).toString();
                System.out.println("insertText:"+insertText);
                int k=-1;
                for(int m=0;m<strings.length;m++){
                    // The whole insertion must equal one listed entry, so multi-character
                    // insertions or characters not in the list, such as capitals, send no key.
                    if(insertText.equals(strings[m])){
                        k=m;
                        break;
                    }
                }
                if(k!=-1){
                    //按键弹起按下  并发送请求发消息
                    KeyEvent key1 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, Integer.valueOf(values[k]), 0);
                    WhaleCloud.getInstance().sendKeyBoardStatus(key1);

                    KeyEvent key2 = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, Integer.valueOf(values[k]), 0);
                    WhaleCloud.getInstance().sendKeyBoardStatus(key2);

                }


            }
            // Stores the new text as the baseline; beforeTextChanged overwrites it again before
            // the next edit.
            mText = pEditable.toString();

        }
    }

}
