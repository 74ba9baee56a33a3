/*
 * Feeds a RecyclerView of voice rooms, where each RoomBean is shown by one of three holders chosen
 * by its runtime subclass: a create-room entry, an auto-turning image banner, or an ordinary room
 * card. getItemViewType maps the bean to a type code, onCreateViewHolder inflates the matching
 * layout, and bindCustomViewHolder hands the bean at that position to the holder's bind. Room
 * cards store the bound bean, so click listeners set once in the constructor act on whatever item
 * the recycled holder currently shows. A click opens a room, a password dialog or the owner's
 * profile, while the create entry first asks the server for the user's own room.
 */
package com.talrevo.mm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.UmengBaseActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.room.Banner;
import com.talrevo.mm.bean.room.RoomBannerItemBean;
import com.talrevo.mm.bean.room.RoomBean;
import com.talrevo.mm.bean.room.RoomCreateItemBean;
import com.talrevo.mm.component.RoundImageView;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.BannerUtil;
import com.talrevo.mm.util.CommonToast;
import com.talrevo.mm.util.FP;
import com.talrevo.mm.util.ImageUtil;
import com.talrevo.mm.widgt.CommonInputDialog;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RoomListAdapter extends AbstractListAdapter<RoomBean> {
    /**
     * Type codes for the two special bean subclasses; every other bean falls back to the base
     * adapter's type.
     */
    public static final int VIEW_CREATE_ITEM = 2;
    public static final int VIEW_BANNNER_ITEM = 3;

    public RoomListAdapter(Context context, List<RoomBean> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // The subclass checks run first, so a RoomCreateItemBean yields 2, a RoomBannerItemBean
        // yields 3, and only plain room beans reach the base adapter.
        RoomBean roomBean = list.get(position);
        if(roomBean instanceof RoomCreateItemBean){
            return VIEW_CREATE_ITEM;
        }else if(roomBean instanceof RoomBannerItemBean){
            return VIEW_BANNNER_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds a room card and types 3 and 2 build the banner and create holders; any
        // other type is left to the base adapter.
        if(viewType == 1){
            return createCustomViewHolder(parent);
        }else if(viewType == VIEW_BANNNER_ITEM){
            return createBannerViewHolder(parent);
        } else if(viewType == VIEW_CREATE_ITEM){
            return createHolderForCreateRoom(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, null);
        return new RoomViewHolder(view);
    }

    private ItemViewHolder createBannerViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, null);
        return new BannerViewHolder(view);
    }

    private ItemViewHolder createHolderForCreateRoom(ViewGroup parent){
        // Inflated against the parent without attaching, so the layout's root parameters resolve
        // against the RecyclerView, which attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_room_item, parent, false);
        return new CreateViewHolder(v);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder viewHolder, int position) {
        // Delegates to the holder's own bind, so each holder reads the fields of the bean type it
        // handles.
        viewHolder.bind(list.get(position));
    }

    /**
     * One banner page: createView builds the rounded image view and must run before UpdateUI,
     * which fills that same view, so each instance serves a single page view.
     */
    static class BannerHolder implements Holder<Banner>{
        private RoundImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new RoundImageView(context, 10);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(final Context context, int position, final Banner banner) {
            ImageUtil.loadImage(context, banner.getImg(), R.drawable.default_pic, imageView);
            // The listener is replaced on every update and captures the current banner, so a
            // reused page opens the link of the banner it now shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerUtil.click(context, banner.getLink());
                }
            });
        }
    }

    public static class BannerViewHolder extends ItemViewHolder<RoomBannerItemBean>{

        @BindView(R.id.head_banner)
        public ConvenientBanner<Banner> banner;

        public BannerViewHolder(View view) {
            super(view);
            // Binding must come before initBannerView, because banner is null until ButterKnife
            // fills it.
            ButterKnife.bind(this, view);
            initBannerView();
        }

        private void initBannerView(){
            // Pages slide over 1500 ms and auto-advance every 4000 ms, and the indicator pairs the
            // unselected and selected dot drawables.
            banner.setScrollDuration(1500);
            banner.startTurning(4 * 1000);
            banner.setPointViewVisible(true)
                    .setPageIndicator(new int[]{R.drawable.point_unselect, R.drawable.point_select})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }

        @Override
        public void bind(RoomBannerItemBean data) {
            final List<Banner> bannerList = data.bannerInfo;
            // The creator makes a fresh BannerHolder for each page, and notifyDataSetChanged then
            // refreshes the pager with the new list each time this holder is rebound.
            banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                        @Override
                        public BannerHolder createHolder() {
                            return new BannerHolder();
                        }
                    }, bannerList);
            banner.notifyDataSetChanged();
        }
    }

    public static class CreateViewHolder extends AbstractListAdapter.ItemViewHolder {
        public View content;

        public CreateViewHolder(final View v) {
            super(v);
            this.content = v;
            // The holder carries no data; its click asks the server for the user's own room before
            // choosing where to go.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    RoomService.queryMyRoomInfo(new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Log.e(TAG, "queryMyRoomInfo onFailure", e);
                            CommonToast.show("服务器异常，请稍后在试");
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.d(TAG, "queryMyRoomInfo onSuccess result=" + result.toJSONString());
                            // With code 200, a room whose roomId is positive is entered with an
                            // empty password, and a missing room or a roomId of 0 opens the create
                            // page; any other code shows the server's desc text.
                            if(result.getIntValue("code") == 200){
                                JSONObject data = result.getJSONObject("data");
                                JSONObject room = data.getJSONObject("room");
                                if(room != null){
                                    long roomId = room.getLongValue("roomId");
                                    if(roomId > 0){
                                        ActivityUtil.gotoNewVoiceRoomActivity(v.getContext(), String.valueOf(roomId), "");
                                    }else{
                                        ActivityUtil.gotoCreateRoomPage(v.getContext());
                                    }
                                }else {
                                    ActivityUtil.gotoCreateRoomPage(v.getContext());
                                }
                            }else{
                                CommonToast.show(result.getString("desc"));
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Non-static, unlike the other holders; the listeners set here read mRoomBean at click time,
     * so they follow whatever bean bind stored last.
     */
    public class RoomViewHolder extends ItemViewHolder<RoomBean> {
        public RoomBean mRoomBean;
        public int position;

        @BindView(R.id.room_img)
        public ImageView roomImg;

        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.online_count)
        public TextView onlineCount;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRoomBean != null){
                        // Only a locked room that the logged-in user does not own asks for a
                        // password; owners and open rooms enter directly with an empty password.
                        if(mRoomBean.isLocked() && (UserInfoManager.getInstance().getLoginUserId() != mRoomBean.getOwUid())){
                            // The dialog needs the activity's fragment manager, so if the context
                            // is not an UmengBaseActivity the click does nothing.
                            if(v.getContext() instanceof UmengBaseActivity){
                                final UmengBaseActivity mActivity= (UmengBaseActivity)v.getContext();
                                CommonInputDialog.show(mActivity, mActivity.getSupportFragmentManager(),
                                        "请输入房间密码", "在此输入密码", "取消", "确定",
                                        2, new CommonInputDialog.OnConfirmOrCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                            @Override
                                            public boolean onConfirm(@NotNull String content) {
                                                // Empty input and input longer than 10 characters
                                                // get a toast and return false; for example, an
                                                // 11-character password fails here, while a
                                                // 10-character one enters the room and returns true.
                                                if(FP.empty(content)){
                                                    CommonToast.show("密码不能为空");
                                                    return false;
                                                }else if(FP.length(content) > 10){
                                                    CommonToast.show("密码最多10位");
                                                    return false;
                                                }else{
                                                    ActivityUtil.gotoNewVoiceRoomActivity(itemView.getContext(),
                                                            String.valueOf(mRoomBean.getRoomId()), content);
                                                    return true;
                                                }
                                            }
                                        });
                            }
                        }else {
                            ActivityUtil.gotoNewVoiceRoomActivity(v.getContext(), String.valueOf(mRoomBean.getRoomId()), "");
                        }
                    }
                }
            });

            // Tapping the cover image opens the owner's profile instead of the room, but only
            // after a bean has been bound.
            roomImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRoomBean != null){
                        ActivityUtil.gotoUserProfileActivity(v.getContext(), mRoomBean.getOwUid());
                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(RoomBean roomBean) {
            this.mRoomBean = roomBean;
            title.setText(roomBean.getTitle());
            onlineCount.setText("" + roomBean.getCount());
            // The lock icon sits in the right-hand drawable slot only for locked rooms; unlocked
            // rooms clear it, since a recycled card may still carry it.
            if(!roomBean.isLocked()) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_room_lock_state, 0);
            }
            // With no owner, any pending Glide load on this recycled view is cleared so an earlier
            // room's avatar cannot arrive late, and the default image and an empty nick are shown
            // instead.
            if(roomBean.getOwner() == null){
                Glide.with(VactorApplication.getInstance()).clear(roomImg);
                roomImg.setImageResource(R.drawable.default_img);
                anchorNick.setText("");
                return;
            }
            // The placeholder stays visible until the owner's avatar finishes loading into the
            // recycled image view.
            Glide.with(VactorApplication.getInstance()).load(roomBean.getOwner().getAvatar())
                    .placeholder(R.drawable.default_img).into(roomImg);

            anchorNick.setText(roomBean.getOwner().getNick());
        }
    }
}
