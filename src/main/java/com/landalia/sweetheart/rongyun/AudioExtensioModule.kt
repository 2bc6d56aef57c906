/*
 * Plugs into the chat input extension bar. When the SDK initialises the module, it registers the
 * image message type and its list item provider. Whenever the bar asks for plugins, it supplies an
 * audio plugin for every conversation type except system ones.
 */
package com.landalia.sweetheart.rongyun

import io.rong.callkit.AudioPlugin
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imkit.widget.provider.ImageMessageItemProvider
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

/**
 * 小标签菜单
 */
class AudioExtensioModule : IExtensionModule {
    private var mTargetId: String? = null
    override fun onInit(appKey: String) {
        //注册图片消息及其展示模板
        RongIM.registerMessageType(ImageMessage::class.java)
        RongIM.registerMessageTemplate(ImageMessageItemProvider())
    }

    override fun onConnect(token: String) {}
    override fun onAttachedToExtension(extension: RongExtension) {
        // Keeps the target id of the conversation that this extension bar belongs to; each attach
        // replaces it.
        mTargetId = extension.targetId
    }

    override fun onDetachedFromExtension() {}

    override fun getEmoticonTabs(): List<IEmoticonTab>? {
        return null
    }

    override fun getPluginModules(conversationType: Conversation.ConversationType): List<IPluginModule> {
        val pluginModules = ArrayList<IPluginModule>()
        // System conversations get an empty list, so their bar shows none of this module's
        // plugins.
        if (conversationType != Conversation.ConversationType.SYSTEM) {
            pluginModules.add(AudioPlugin())
        }
        return pluginModules
    }

    override fun onDisconnect() {}

    override fun onReceivedMessage(message: Message) {}

}
