// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// an extension module: the plugins it puts in a conversation's extension bar.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
