// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the extension bar under a conversation (ConversationFragment fills it with the input row and the plugin buttons).
// It knows its conversation and starts activities / permission requests for plugins, routing results back to them.
package io.rong.imkit;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class RongExtension extends LinearLayout {
    private final Fragment fragment;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final Map<Integer, IPluginModule> pending = new HashMap<>();
    private boolean fireStatus;

    public RongExtension(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(fragment.requireContext());
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        setOrientation(VERTICAL);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** Burn-after-reading mode of the input. */
    public boolean isFireStatus() {
        return fireStatus;
    }

    public void setFireStatus(boolean fireStatus) {
        this.fireStatus = fireStatus;
    }

    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        pending.put(requestCode, plugin);
        if (plugin instanceof DefaultLocationPlugin) ((DefaultLocationPlugin) plugin).setExtension(this);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Hands an activity result to the plugin that asked for it; false when none did. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pending.remove(requestCode);
        if (plugin == null) return false;
        plugin.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
