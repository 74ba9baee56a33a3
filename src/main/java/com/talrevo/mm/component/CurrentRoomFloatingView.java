/*
 * Shows the current voice room's logo as a round image with a 2 dp border inside a floating
 * button. Callers push a new logo URL through updateRoomLogo, and a click opens the voice room
 * screen for whatever room the user is in at that moment.
 */
package com.talrevo.mm.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talrevo.mm.R;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.ImageUtil;
import com.talrevo.mm.util.PixelUtil;
import com.talrevo.mm.widgt.CircleImageView;
import com.talrevo.mm.widgt.FloatingButtonBase;

public class CurrentRoomFloatingView extends FloatingButtonBase {
    private CircleImageView mRoomLogo;

    public CurrentRoomFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRoomLogo = new CircleImageView(context);
        mRoomLogo.setImageResource(R.mipmap.default_avatar);
        mRoomLogo.setBorderWidth(PixelUtil.dp2Px(context, 2.0f));
        mRoomLogo.setBorderColor(Color.parseColor("#C800FF"));
        // The logo fills the whole button and shows the default avatar until updateRoomLogo loads
        // a URL, which also falls back to that avatar.
        addView(mRoomLogo, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void updateRoomLogo(String roomLogoUrl) {
        ImageUtil.loadImage(getContext(), roomLogoUrl, R.mipmap.default_avatar, mRoomLogo);
    }

    @Override
    protected void onButtonClicked() {
        // The room id is read from VoiceRoomCore at click time rather than stored, and a click
        // while not in a room does nothing.
        if (VoiceRoomCore.INSTANCE.isJoinRoom())
            ActivityUtil.gotoNewVoiceRoomActivity(getContext(), VoiceRoomCore.INSTANCE.getCurrentRoomId(), "");
    }
}
