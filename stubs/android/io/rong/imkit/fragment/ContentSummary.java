// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.fragment;

import android.text.Spannable;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** One-line text for a message body: its provider's summary, a text message's text, or [its tag]. */
final class ContentSummary {
    private ContentSummary() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static CharSequence of(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(content);
            if (summary != null) {
                return summary;
            }
        }
        if (content instanceof TextMessage) {
            String text = ((TextMessage) content).getContent();
            return text == null ? "" : text;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? "" : "[" + tag.value() + "]";
    }
}
