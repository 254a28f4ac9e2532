/*
 * Wrapper that shows a form to a player and handles the reply through two subclass hooks: call()
 * runs on an answer and wasClose() runs when the player closes the form. The send helpers set a
 * simple or custom inner window and show this wrapper directly. Replies are parsed by the inner
 * window into an Integer-keyed map, which call() reads through the getters.
 */
package cn.minenia.utils;

import cn.nukkit.Player;
import cn.nukkit.form.element.Element;
import cn.nukkit.form.element.ElementButton;
import cn.nukkit.form.response.FormResponse;
import cn.nukkit.form.response.FormResponseCustom;
import cn.nukkit.form.response.FormResponseModal;
import cn.nukkit.form.response.FormResponseSimple;
import cn.nukkit.form.window.FormWindow;
import cn.nukkit.form.window.FormWindowCustom;
import cn.nukkit.form.window.FormWindowSimple;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class NewMyForm extends FormWindow {

    private boolean closed = false;
    public Player player;
    private FormWindow window;
    private HashMap<Integer, Object> hashMap = new HashMap<>();

    public NewMyForm(Player player) {
        this.player = player;
    }

    public void setHashMap(HashMap<Integer, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<Integer, Object> getHashMap() {
        return hashMap;
    }

    /**
     * Parses key 0 as an int through its string form, so it throws when nothing is stored there.
     */
    public int getButtonId() {
        return Integer.parseInt(String.valueOf(hashMap.get(0)));
    }

    public String getButtonText() {
        return String.valueOf(hashMap.get(1));
    }

    public String getElementData(int i) {
        if (getHashMap().containsKey(i))
            return String.valueOf(getHashMap().get(i));
        return "null";
    }

    /**
     * Unlike sendCustomUI, this passes the button list to the window as given, without wrapping it
     * read-only.
     */
    public static void sendSimpleUI(String title, String text, LinkedList<ElementButton> buttons, NewMyForm form) {
        form.setWindow(new FormWindowSimple(title, text, buttons));
        form.player.showFormWindow(form);
    }

    public static void sendCustomUI(String title, List<Element> buttons, NewMyForm form) {
        form.setWindow(new FormWindowCustom(title, Collections.unmodifiableList(buttons)));
        form.player.showFormWindow(form);
    }

    @Override
    public void setResponse(String data) {
        // This reply sets the closed flag and runs wasClose() instead of call(). An exception from
        // wasClose() is not caught here.
        if ("null".equals(data)) {//是否是cancel
            closed = true;
            wasClose();
        } else {
            window.setResponse(data);
            FormResponse response = window.getResponse();
            // A custom reply replaces the whole map. Modal and simple replies write keys 0 and 1
            // into the current map and leave other keys in place.
            if (response instanceof FormResponseCustom responseCustom) {
                setHashMap(responseCustom.getResponses());
            } else if (response instanceof FormResponseModal responseModal) {
                hashMap.put(0, responseModal.getClickedButtonId());
                hashMap.put(1, responseModal.getClickedButtonText());
            } else if (response instanceof FormResponseSimple responseSimple) {
                ElementButton elementButton = responseSimple.getClickedButton();

                hashMap.put(0, responseSimple.getClickedButtonId());
                hashMap.put(1, elementButton.getText());
            }
            // Exceptions from call() are printed and swallowed, so reply handling finishes
            // normally.
            try {
                call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //被调用的方法
    public abstract void call();

    //窗口被关闭时调用
    public abstract void wasClose();

    @Override
    public FormResponse getResponse() {
        return window.getResponse();
    }

    @Override
    public String getJSONData() {
        return window.getJSONData();
    }

    public boolean wasClosed() {
        return closed;
    }

    public FormWindow getWindow() {
        return window;
    }

    public void setWindow(FormWindow window) {
        this.window = window;
    }
}
