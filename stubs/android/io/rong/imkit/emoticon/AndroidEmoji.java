// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

/**
 * Emoji display in message text. The kit swaps emoji characters for its own emoji pictures; this
 * stand-in has no such pictures, and Android draws emoji characters with its own font, so the text
 * is left as it is.
 */
public final class AndroidEmoji {
    private AndroidEmoji() {
    }

    public static void ensure(SpannableStringBuilder text) {
        // system font renders the emoji characters already
    }
}
