/*
 * Wraps a concrete Nukkit form window so that one object can be shown to a player and receive the
 * reply. A subclass implements call(). The static send helpers install a simple or custom window
 * and show this wrapper, whose JSON and responses come from the inner window. When the client
 * answers, setResponse parses the answer through the inner window, copies the result into an
 * Integer-keyed map, then runs call(), which reads the map through getButtonId, getButtonText or
 * getElementData.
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
import java.util.List;
import java.util.Objects;

public abstract class MyForm extends FormWindow {

    private boolean closed = false;
    public Player player;
    private FormWindow window;
    private HashMap<Integer, Object> hashMap = new HashMap<>();

    public MyForm(Player player) {
        this.player = player;
    }

    public MyForm(Player player, FormWindow window) {
        this.player = player;
        this.window = window;
    }

    public void setHashMap(HashMap<Integer, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<Integer, Object> getHashMap() {
        return hashMap;
    }

    /**
     * Reads key 0, which setResponse fills for simple and modal replies. For custom replies key 0
     * holds whatever the response map stores there.
     */
    public int getButtonId() {
        return Integer.parseInt(String.valueOf(hashMap.get(0)));
    }

    public String getButtonText() {
        return String.valueOf(hashMap.get(1));
    }

    /**
     * A missing index gives the text "null", the same string that String.valueOf gives for a
     * stored null.
     */
    public String getElementData(int i) {
        if (getHashMap().containsKey(i))
            return String.valueOf(getHashMap().get(i));
        return "null";
    }

    public static void sendToPlayer(MyForm form) {
        Objects.requireNonNull(form, "form is null");
        form.player.showFormWindow(form);
    }

    /**
     * The buttons are wrapped read-only before the window gets them. The form must already carry
     * its player, because sendToPlayer uses form.player.
     */
    public static void sendSimpleUI(String title, String text, List<? extends ElementButton> buttons, MyForm form) {
        form.setWindow(new FormWindowSimple(title, text, Collections.unmodifiableList(buttons)));
        sendToPlayer(form);
    }

    public static void sendCustomUI(String title, List<Element> buttons, MyForm form) {
        form.setWindow(new FormWindowCustom(title, Collections.unmodifiableList(buttons)));
        sendToPlayer(form);
    }

    @Override
    public void setResponse(String data) {
        // For this reply only the closed flag is set, and call() is not run.
        if ("null".equals(data)) {//是否是cancel
            closed = true;
        } else {
            window.setResponse(data);
            FormResponse response = window.getResponse();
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
            // Exceptions from call() are printed and swallowed, so they do not propagate out of
            // setResponse.
            try {
                call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //被调用的方法
    public abstract void call();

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
