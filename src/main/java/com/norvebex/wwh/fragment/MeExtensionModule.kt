/*
 * Gives the chat input extension two plugins, image first and location second. It ignores the
 * conversation type, so every conversation gets the same list, and each call builds a new list.
 */
package com.norvebex.wwh.fragment

import com.norvebex.wwh.im.plugin.RcImagePlugin
import com.norvebex.wwh.im.plugin.RcLocationPlugin
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation
import java.util.ArrayList

internal class MeExtensionModule : DefaultExtensionModule() {
    override fun getPluginModules(conversationType: Conversation.ConversationType?): MutableList<IPluginModule> {
        val pluginModules: MutableList<IPluginModule> = ArrayList()
        pluginModules.add(RcImagePlugin())
        pluginModules.add(RcLocationPlugin())
        return pluginModules
    }
}
