// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the conversation's input bar (text, send, plugins, emoticons).
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;
import java.io.File;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the input EditText and send button, one button per plugin of the registered modules
 * (clicking calls IPluginModule.onClick) and an emoticon panel showing the first emoticon tab.
 * ConversationFragment sets it up with setFragment and setConversation.
 */
public class RongExtension extends LinearLayout {
    private final EditText editText;
    private final LinearLayout pluginBar;
    private final FrameLayout emoticonPanel;
    private final View emoticonToggle;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final List<IEmoticonTab> tabs = new ArrayList<>();
    private final List<IExtensionModule> attached = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    /** The microphone is a device: a run or test hands over the file the recorder made and its length. */
    public static File recording;
    public static int recordingSeconds = 3;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.rc_ext_extension_bar, this);
        editText = findViewById(R.id.rc_edit_text);
        pluginBar = findViewById(R.id.rc_plugin_bar);
        emoticonPanel = findViewById(R.id.rc_emoticon_panel);
        emoticonToggle = findViewById(R.id.rc_emoticon_toggle);
        findViewById(R.id.rc_send_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                editText.setText("");
                if (fragment instanceof ConversationFragment) {
                    ((ConversationFragment) fragment).onSendToggleClick(v, text);
                }
            }
        });
        findViewById(R.id.rc_voice_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // IMKit's input bar records from the microphone while the voice button is held.
                // This stub records nothing. A click sends the preset file at once, with
                // recordingSeconds as its length. It does nothing if the file is unset or gone, or
                // if no conversation has been set.
                File file = recording;
                if (file != null && file.exists() && targetId != null) {
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType,
                            VoiceMessage.obtain(Uri.fromFile(file), recordingSeconds)), null, null, null);
                }
            }
        });
        emoticonToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emoticonPanel.getChildCount() == 0 && !tabs.isEmpty()) {
                    emoticonPanel.addView(tabs.get(0).obtainTabPager(getContext()));
                }
                emoticonPanel.setVisibility(emoticonPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Attaches the registered modules and lays out their plugins and emoticon tabs. */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        onDestroy();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            attached.add(module);
            List<IPluginModule> modulePlugins = module.getPluginModules(conversationType);
            if (modulePlugins != null) {
                for (IPluginModule plugin : modulePlugins) {
                    addPlugin(plugin);
                }
            }
            List<IEmoticonTab> moduleTabs = module.getEmoticonTabs();
            if (moduleTabs != null) {
                tabs.addAll(moduleTabs);
            }
        }
        emoticonToggle.setVisibility(tabs.isEmpty() ? GONE : VISIBLE);
    }

    private void addPlugin(final IPluginModule plugin) {
        plugins.add(plugin);
        TextView button = new TextView(getContext());
        button.setText(plugin.obtainTitle(getContext()));
        button.setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        Drawable icon = plugin.obtainDrawable(getContext());
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
            button.setCompoundDrawables(null, icon, null, null);
        }
        button.setPadding(size / 4, size / 8, size / 4, size / 8);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.onClick(fragment, RongExtension.this);
            }
        });
        pluginBar.addView(button);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return editText;
    }

    /** requestCode must fit in 8 bits; the result reaches plugin.onActivityResult with it. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        // Two steps here belong to this stub only: a plugin not yet listed is appended so its
        // result can still be routed back, and a location plugin is handed the conversation. IMKit
        // just uses the plugin's place among those shown.
        int index = plugins.indexOf(plugin);
        if (index < 0) {
            plugins.add(plugin);
            index = plugins.size() - 1;
        }
        if (plugin instanceof DefaultLocationPlugin) {
            ((DefaultLocationPlugin) plugin).setConversation(conversationType, targetId);
        }
        fragment.startActivityForResult(intent, ((index + 1) << 8) + requestCode);
    }

    /** Routes a result started by startActivityForPluginResult; false if it was not one. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= plugins.size()) {
            return false;
        }
        plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    /** Hides the emoticon panel; true if it was open. */
    public boolean collapseExtension() {
        if (emoticonPanel.getVisibility() == VISIBLE) {
            emoticonPanel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /** Detaches the modules and drops the plugins and tabs. */
    public void onDestroy() {
        for (IExtensionModule module : attached) {
            module.onDetachedFromExtension();
        }
        attached.clear();
        plugins.clear();
        tabs.clear();
        pluginBar.removeAllViews();
        emoticonPanel.removeAllViews();
    }
}
