/*
 * Displays dice messages as one line of styled text without a portrait. getSpannableString builds
 * that text for both the list row and the conversation summary. It puts the nickname into the
 * template, colours the nickname, and appends placeholder words that an image of the dice is drawn
 * over. With a null context, as in the summary, no spans are added and the plain text keeps the
 * placeholder words.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.component.UrlImageSpan;
import com.talrevo.mm.util.DigestUtil;
import com.talrevo.mm.util.FileUtil;
import com.talrevo.mm.util.StringUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = RoomDiceMessage.class, showPortrait = false)
public class RoomDiceMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomDiceMessage> {

    private static class ViewHolder {
        TextView msg;
    }

    @Override
    public void bindView(View view, int i, RoomDiceMessage message, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Passing the view's context turns on the colour and image spans that the summary version
        // leaves out.
        SpannableStringBuilder spannableString = getSpannableString(view.getContext(), message);
        viewHolder.msg.setText(spannableString);
    }

    @Override
    public Spannable getContentSummary(RoomDiceMessage message) {
        return getSpannableString(null, message);
    }

    /**
     * Returns an empty builder when the template is null or empty, so no placeholder or image is
     * added in that case.
     */
    private SpannableStringBuilder getSpannableString(Context context, RoomDiceMessage message){
        // "$A" in the template is replaced by the nick, which gets highlighted
        String contentString = message.getTemplate();

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if(!StringUtil.isEmpty(contentString)) {
            // Only the first "$A" is located and coloured, although replace substitutes every
            // occurrence. For the template "$A rolled" and the nick "Tom", the indices are 0 and
            // 3, and the text becomes "Tom rolled" with "Tom" in red.
            int beginIndex = contentString.indexOf("$A");
            List<Integer> colorIndexList = new ArrayList<>();
            if (beginIndex >= 0) {
                colorIndexList.add(beginIndex);
                String nick = message.getNick() == null ? "" : message.getNick();
                colorIndexList.add(beginIndex + nick.length());
                contentString = contentString.replace("$A", nick);
            } else {
                // The pair of -1 values marks that there is nothing to colour, which the check
                // below tests before adding any span.
                colorIndexList.add(-1);
                colorIndexList.add(-1);
            }
            spannable.append(contentString);
            if (colorIndexList.get(0) >= 0 && null != context) {
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)), colorIndexList.get(0), colorIndexList.get(1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // placeholder text that the dice image span is drawn over
            int startIndex = spannable.length() + 1;
            // The +1 and -1 skip the surrounding spaces. After 10 characters of text, startIndex
            // is 11, the 20-character placeholder brings the length to 30, and endIndex 29 leaves
            // the span covering just ":icon_radio_select".
            spannable.append(" :icon_radio_select ");
            int endIndex = spannable.length() - 1;
            if (null != context) {
                // A file named by the MD5 of the dice string in the local gift folder is used when
                // it exists; otherwise a UrlImageSpan is built from the dice string itself.
                File file = new File(FileUtil.getAppStorageLocalGiftPath() + DigestUtil.getMD5(message.getDice()));
                if (file.exists()) {
                    spannable.setSpan(new ImageSpan(context, Uri.fromFile(file), ImageSpan.ALIGN_BASELINE), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new UrlImageSpan(context, message.getDice()), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannable;
    }


    @Override
    public void onItemClick(View view, int i, RoomDiceMessage consultationContent, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.msg = view.findViewById(R.id.msg_content);

        view.setTag(viewHolder);
        return view;
    }
}
