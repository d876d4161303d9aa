package com.hippo;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Hippo chat SDK (not served from a public registry): it keeps the
 * conversations the app opens on this device, lists them, and reports their unread messages,
 * of which a device-local chat with no chat server receives none.
 */
public class HippoConfig {

    private static HippoConfig instance;

    private final Map<String, ChatByUniqueIdAttributes> conversations = new LinkedHashMap<>();
    private String userUniqueKey;
    private int unreadCount;

    public static synchronized HippoConfig getInstance() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    public void setUserUniqueKey(String userUniqueKey) {
        this.userUniqueKey = userUniqueKey;
    }

    public void setCallbackListener(UnreadCount listener) {
        listener.count(unreadCount);
    }

    public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
        conversations.put(attributes.describe(), attributes);
    }

    public void showConversations(Activity activity, String title) {
        ArrayList<String> names = new ArrayList<>(conversations.keySet());
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(names.isEmpty() ? "No conversations" + (userUniqueKey == null ? "" : " for " + userUniqueKey)
                        : String.join("\n", names))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
