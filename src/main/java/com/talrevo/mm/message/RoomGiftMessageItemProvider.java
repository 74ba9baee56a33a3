/*
 * Renders RoomGiftMessage items in the chat list as one styled line of text. newView inflates the
 * row and stores a ViewHolder in its tag, which bindView reads back, so a view must come from
 * newView before it is bound. bindView and getContentSummary both go through getSpannableString.
 * It fills the template's $A to $E markers, uses shiftPositions to track where each inserted value
 * lands, colors the sender and receiver, then appends the gift icon and a hit suffix. With no
 * Context, on the summary path, the result is plain text with no spans, image or hit suffix.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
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

/**
 * Registers this provider for RoomGiftMessage and hides the portrait beside each row.
 */
@ProviderTag(messageContent = RoomGiftMessage.class, showPortrait = false)
public class RoomGiftMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomGiftMessage> {

    @Override
    public void bindView(View v, int position, RoomGiftMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The view's Context is what enables the colored spans, the icon image and the hit suffix.
        viewHolder.msg.setText(getSpannableString(v.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(RoomGiftMessage content) {
        // A null context gives the plain form: the filled template plus the icon placeholder text,
        // with no colors, image or hit count.
        return getSpannableString(null, content);
    }

    @Override
    public void onItemClick(View view, int position, RoomGiftMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the list applies layout parameters when it attaches the
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder entity = new ViewHolder();
        entity.msg = (TextView) view.findViewById(R.id.msg_content);
        view.setTag(entity);
        return view;
    }

    /**
     * Keeps posList as start and end pairs for $A, $B, $C, $D and $E in that order (indexes 0 to
     * 9), with -1 for a missing marker. Each replacement changes the text length, so positions
     * recorded earlier are moved by shiftPositions before the next value goes in. Only the first
     * occurrence of each marker is tracked, though replace fills all of them.
     */
    private SpannableStringBuilder getSpannableString(@Nullable Context context, RoomGiftMessage content) {
        String template = content.getTemplate();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // An empty template returns an empty builder, so no icon text or hit suffix is added
        // either.
        if (StringUtil.isEmpty(template)) {
            return sb;
        }

        // Start/end positions of each replaced placeholder, -1 when absent
        int startA = template.indexOf("$A");
        List<Integer> posList = new ArrayList<>();
        if (startA >= 0) {
            posList.add(startA);
            posList.add(startA + content.getNickFrom().length());
            template = template.replace("$A", content.getNickFrom());
        } else {
            posList.add(-1);
            posList.add(-1);
        }


        // Searched after $A has been replaced, so startB is already an index in the current text.
        int startB = template.indexOf("$B");
        if (startB >= 0) {
            // For example, "$B got $A" with nickFrom "Ann" gives "$B got Ann" and [7,10] for $A.
            // With nickTo "Bella", one "$B" lies before 7, so both values shift by 5-2=3 to
            // [10,13], matching "Bella got Ann".
            shiftPositions(posList, template, "$B", content.getNickTo().length());
            posList.add(startB);
            posList.add(startB + content.getNickTo().length());
            template = template.replace("$B", content.getNickTo());
        } else {
            posList.add(-1);
            posList.add(-1);
        }


        int startC = template.indexOf("$C");
        if (startC >= 0) {
            // startC is added before the shift, but it is the first $C, so no occurrence lies
            // before it and it stays unchanged.
            posList.add(startC);
            String replace = "" + content.getNum();
            shiftPositions(posList, template, "$C", replace.length());
            posList.add(startC + replace.length());
            template = template.replace("$C", replace);
        } else {
            posList.add(-1);
            posList.add(-1);
        }


        int startD = template.indexOf("$D");
        if (startD >= 0) {
            shiftPositions(posList, template, "$D", content.getUnit().length());
            posList.add(startD);
            posList.add(startD + content.getUnit().length());
            template = template.replace("$D", content.getUnit());
        } else {
            posList.add(-1);
            posList.add(-1);
        }

        int startE = template.indexOf("$E");
        if (startE >= 0) {
            shiftPositions(posList, template, "$E", content.getGift().length());
            posList.add(startE);
            posList.add(startE + content.getGift().length());
            template = template.replace("$E", content.getGift());
        } else {
            posList.add(-1);
            posList.add(-1);
        }


        sb.append(template);
        // Only the $A and $B ranges are colored; the $C, $D and $E pairs are recorded but not
        // styled here.
        if (posList.get(0) >= 0 && context != null) {
            sb.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                    posList.get(0),
                    posList.get(1),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (posList.get(2) >= 0 && context != null) {
            sb.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                    posList.get(2),
                    posList.get(3),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Placeholder text that the gift image covers, but for its leading and trailing space
        int giftPos = sb.length() + 1;
        // For example, an 11-character filled text gives giftPos 12. This 20-character text raises
        // the length to 31, and the image covers 12 to 30, keeping both spaces.
        sb.append(" :icon_radio_select ");
        if (context != null) {
            // Cached gift images are looked up under the app's gift directory by "gift" plus the
            // MD5 of the icon string. If the file is there, it is drawn from its file URI aligned
            // to the baseline; otherwise a UrlImageSpan is built from the icon string.
            String giftName = "gift" + DigestUtil.getMD5(content.getIcon());
            File file = new File(FileUtil.getAppStorageLocalGiftPath() + giftName);
            ImageSpan imageSpan;
            if (file.exists()) {
                imageSpan = new ImageSpan(context, Uri.fromFile(file), DynamicDrawableSpan.ALIGN_BASELINE);
            } else {
                imageSpan = new UrlImageSpan(context, content.getIcon());
            }
            sb.setSpan(imageSpan, giftPos, sb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // A hit of 3 appends "X 3" right after the trailing space and styles those three
        // characters italic and red.
        if (content.getHit() > 1 && context != null) {
            String hitText = "X " + content.getHit();
            int length = sb.length();
            int end = length + hitText.length();
            sb.append(hitText);
            sb.setSpan(new StyleSpan(Typeface.ITALIC),
                    length,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                    length,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        return sb;
    }


    /**
     * Moves each recorded position to allow for replacing key with a value of the given length. It
     * counts occurrences of key starting strictly before the position in the not-yet-replaced
     * template and adds count times the length difference. -1 entries are skipped, and a value
     * shorter than the key moves positions left.
     */
    private static void shiftPositions(List<Integer> posList, String template, String key, int length) {
        for (int i = 0; i < posList.size(); i++) {
            int p = posList.get(i);
            if (p < 0) {
                continue;
            }
            int count = 0;
            for (int idx = template.indexOf(key); idx >= 0 && idx < p; idx = template.indexOf(key, idx + key.length())) {
                count++;
            }
            posList.set(i, p + count * (length - key.length()));
        }
    }

    /**
     * Holds the row's TextView in the view tag so bindView does not search the layout again.
     */
    private static class ViewHolder {
        TextView msg;
    }

}
