/*
 * Supplies the chat input panel's plugin buttons (photo, camera, audio call, location, gift) and
 * one emoji tab, all acting through the ChatActivity held in owner. Most plugins replace the
 * library's default click so the activity decides first whether the action may go ahead. Photo,
 * camera and location wait for the Boolean from checkHasSendMessage, and audio waits for the one
 * from audioCall; the action runs only when that value is true. The emoji tab edits the input
 * field of owner.extension. setOwner must run before the panel is used, because every click and
 * emoji handler reads owner.
 */
package com.landalia.sweetheart.rongyun

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.KeyEvent

import com.landalia.sweetheart.R
import com.landalia.sweetheart.ui.AMapLocationActivity
import com.landalia.sweetheart.ui.PickGiftActivity

import io.rong.callkit.AudioPlugin
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.RongExtension
import io.rong.imkit.emoticon.EmojiTab
import io.rong.imkit.emoticon.IEmojiItemClickListener
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.DefaultLocationPlugin
import io.rong.imkit.plugin.IPluginModule
import io.rong.imkit.plugin.ImagePlugin
import io.rong.imkit.utilities.PermissionCheckUtil
import io.rong.imlib.model.Conversation

import org.jetbrains.anko.startActivity

/**
 * 融云聊天
 */
class ExtensionModule : DefaultExtensionModule() {

    /**
     * Lateinit with a private setter, so it is filled only through setOwner; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var owner: ChatActivity
        private set

    /**
     * Builds a fresh list on each call, in the order photo, camera, audio, location, gift.
     * conversationType is ignored, so every conversation type gets the same five plugins.
     */
    override fun getPluginModules(conversationType: Conversation.ConversationType?): MutableList<IPluginModule> {
        val list = ArrayList<IPluginModule>()
        val imagePlugin = object : ImagePlugin() {
            override fun obtainDrawable(context: Context): Drawable? {
                return ContextCompat.getDrawable(context, R.mipmap.photo)
            }

            // Replaces ImagePlugin's own picker: when the callback gives true, selection goes
            // through owner.onPickSingleNoCrop instead.
            override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
                owner.checkHasSendMessage {
                    if (it)
                        owner.onPickSingleNoCrop()

                }
            }
        }
        list.add(imagePlugin)

        // PluginImpl supplies the icon and the title "拍照"; only the click behaviour is added here.
        val cameraPlugin = object : PluginImpl(R.mipmap.camera, "拍照") {

            override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
                owner.checkHasSendMessage {
                    if (it)
                        owner.onPickFromCaptureNoCrop()
                }
            }
        }
        list.add(cameraPlugin)

        val audioPlugin = object : AudioPlugin() {
            override fun obtainDrawable(context: Context): Drawable {
                return context.resources.getDrawable(R.drawable.ic_audio_chat)
            }

            // super.onClick, which starts the library's audio call, runs only inside the callback
            // and only when it reports true.
            override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {

                owner.audioCall {
                    if (it){
                        super.onClick(currentFragment, extension)
                    }
                }
            }
        }
        list.add(audioPlugin)

        val locationPlugin = object : DefaultLocationPlugin() {
            override fun obtainDrawable(context: Context): Drawable? {
                return ContextCompat.getDrawable(context, R.mipmap.position)
            }

            override fun onClick(currentFragment: Fragment, extension: RongExtension) {
                owner.checkHasSendMessage {
                    if (it) {
                        val permissions =
                            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
                        // If any of the three permissions is missing, this tap only issues a
                        // request; the location screen opens on a later tap, once all three are
                        // granted.
                        if (!PermissionCheckUtil.checkPermissions(currentFragment.activity, permissions)) {
                            PermissionCheckUtil.requestPermissions(currentFragment, permissions)
                        } else {
                            val intent = Intent(currentFragment.activity, AMapLocationActivity::class.java)
                            val requestCode = 1
                            // Passing this routes the result, sent under request code 1, back to
                            // this plugin's onActivityResult, which is inherited from
                            // DefaultLocationPlugin.
                            extension.startActivityForPluginResult(intent, requestCode, this)
                        }
                    }
                }

            }
        }
        list.add(locationPlugin)


        val giftPlugin = object : PluginImpl(R.mipmap.gift, "礼物") {
            override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
                // Opens the gift picker with the conversation's target id under the key
                // "targetId"; this button goes straight to the picker without the
                // checkHasSendMessage step.
                owner.startActivity<PickGiftActivity>("targetId" to owner.targetId)
            }
        }
        list.add(giftPlugin)


        return list
    }

    /**
     * Returns a one-element list, so the panel offers only this emoji tab.
     */
    override fun getEmoticonTabs(): MutableList<IEmoticonTab> {


        val tab = EmojiTab()

        tab.setOnItemClickListener(object : IEmojiItemClickListener {
            override fun onEmojiClick(emoji: String) {
                // Inserts at the cursor rather than appending: with the cursor at 3 in "hello",
                // the emoji lands between "hel" and "lo".
                val start = owner.extension.inputEditText.selectionStart
                owner.extension.inputEditText.text.insert(start, emoji)
            }

            override fun onDeleteClick() {
                // Sends a key-down DEL so the field deletes as the backspace key would.
                owner.extension.inputEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))

            }
        })
        val list = ArrayList<IEmoticonTab>()
        list.add(tab)
        return list
    }


    fun setOwner(chatActivity: ChatActivity) {
        this.owner = chatActivity
    }
}
