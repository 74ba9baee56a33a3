/*
 * Extends the default RongIM extension module by adding one EmojiTab, created once per module,
 * after the emoticon tabs the parent returns.
 */
package com.talrevo.mm.fragment.message;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.EmojiTab;
import io.rong.imkit.emoticon.IEmoticonTab;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {
    private EmojiTab myEmoticon = new EmojiTab();

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> list = super.getEmoticonTabs();
        list.add(myEmoticon);
        return list;
    }
}
