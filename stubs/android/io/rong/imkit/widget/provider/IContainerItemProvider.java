// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Makes and fills the row views of a list. */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    /**
     * Row views of one message body type in the conversation screen, registered with
     * RongIM.registerMessageTemplate; getContentSummary is the line shown in the conversation list.
     */
    abstract class MessageProvider<C extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View view, int position, UIMessage data) {
            bindView(view, position, (C) data.getContent(), data);
        }

        public abstract void bindView(View view, int position, C content, UIMessage message);

        public abstract Spannable getContentSummary(C data);

        public abstract void onItemClick(View view, int position, C content, UIMessage message);

        public void onItemLongClick(View view, int position, C content, UIMessage message) {
        }
    }
}
