// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the module registered at start. Its own plugins would open the SDK's picker screens, which are not here, so it
// offers none; apps subclass it or replace it.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
