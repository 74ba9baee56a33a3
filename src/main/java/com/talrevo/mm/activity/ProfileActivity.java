/*
 * Shows and edits the signed-in user's profile: the avatar, a photo album grid, the nickname,
 * signature, sex, birthday with its derived star sign, and a set of tags. onCreate builds every
 * row from the cached user, then starts two requests: one fills in tag names and one loads the
 * album pictures. Each row opens a dialog, and the edited value is sent to UserService. Most rows
 * change the screen only after the server accepts the value, through savedThen. Picking an image
 * sets imgType first, and onActivityResult later reads it to send the result to either the avatar
 * or the album PhotoUtils.
 */
package com.talrevo.mm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.adapter.AlbumGridViewAdapter;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.AlbumPicture;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.bean.UserTag;
import com.talrevo.mm.component.NoScrollGridView;
import com.talrevo.mm.component.ProfileItemFactory;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RestRequestCallbackWrapper;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.ImageUtil;
import com.talrevo.mm.util.InputUtil;
import com.talrevo.mm.util.PhotoUtils;
import com.talrevo.mm.util.UserUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileActivity extends UmengBaseActivity {
    private static final String TAG = ProfileActivity.class.getName();
    /**
     * Kept as a field because the nickname save callback runs later and sets the collapsing title
     * from there.
     */
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * The shared profile object from UserInfoManager, changed in place by each successful edit so
     * later dialogs start from the saved values.
     */
    private User user;
    public Toolbar mToolbarTb;
    private ImageView avatarView;
    /**
     * Holds the last image URI that either picker returned before it is uploaded.
     */
    private Uri selectUri;

    /**
     * The two pickers stay apart because an avatar upload and an album upload handle their server
     * replies differently.
     */
    private PhotoUtils avatarUploader;
    private PhotoUtils albumUploader;

    private NoScrollGridView gridView;
    private AlbumGridViewAdapter adapter;
    /**
     * The adapter gets this same list instance, so items must be added to it, never swapped for a
     * new list, or the grid would stop seeing updates.
     */
    private List<AlbumPicture> imgUrls = new ArrayList<>();
    //图片类型，1：头像，2：相册
    private int imgType;

    /**
     * Kept so the tag-list reply can write the tag names into this row after the row has been
     * built.
     */
    private View tagView;
    /**
     * Starts empty, so the tag dialog has no check boxes until getTags succeeds and replaces this
     * list.
     */
    private List<UserTag> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // On Android M and later, the light status bar flag draws dark status icons.
        // LAYOUT_FULLSCREEN with a transparent colour lets the header image run under the status
        // bar. Lollipop gets the same layout without the light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        user = UserInfoManager.getInstance().getUser();
        // With no cached user, nothing below runs, so the rows, listeners and pickers are never
        // set up and the fields stay null.
        if (user == null) {
            return;
        }

        avatarView = (ImageView) findViewById(R.id.mine_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgType = 1;
                avatarUploader.selectPicture(ProfileActivity.this);
            }
        });

        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        // The last argument is the click handler the adapter is given for adding an album picture.
        // It marks the pending pick as type 2 before opening the picker.
        adapter = new AlbumGridViewAdapter(ProfileActivity.this, getWindowManager(), imgUrls, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgType = 2;
                albumUploader.selectPicture(ProfileActivity.this);
            }
        });

        gridView.setAdapter(adapter);

        ImageUtil.loadImageWithRoundedCorners(ProfileActivity.this, user.getAvatar(), R.drawable.image_place_hoder_round, avatarView, false);

        mToolbarTb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarTb);
        getSupportActionBar().setTitle(user.getNick());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0F);

        ImageView topHeaderView = (ImageView) findViewById(R.id.top_header);
        // Only users of this type get a cover image from the separate getVactor record; everyone
        // else keeps the layout's default header.
        if (user.getUserType() == User.USER_TYPE_VACTOR) {
            ImageUtil.loadImage(ProfileActivity.this, UserInfoManager.getInstance().getVactor().getCover(), R.drawable.image_place_hoder_round, topHeaderView);
        }

        initPhotoUtils();

        // A failed tag request is ignored, so the tag row stays blank and the tag dialog has no
        // options.
        UserService.getTags(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result.getIntValue("code") == 200) {
                    JSONArray data = result.getJSONObject("data").getJSONArray("tags");
                    if (data.size() > 0) {
                        tagList = JSONObject.parseArray(data.toJSONString(), UserTag.class);

                        // The label holds comma-separated tag values. For example, "3,7" becomes
                        // ["3","7"], and each tag whose value string is in that list adds " " plus
                        // its text. The shown text therefore starts with a space, and if no tag
                        // matches, the row keeps its empty text.
                        if (user.getLabel() != null && user.getLabel().length() > 0) {
                            TextView tagValueView = (TextView) tagView.findViewById(R.id.info_value);
                            List<String> tagIds = Arrays.asList(user.getLabel().split(","));
                            String tagValue = "";
                            for (UserTag userTag : tagList) {
                                if (tagIds.indexOf(Integer.toString(userTag.getValue())) >= 0) {
                                    tagValue += " " + userTag.getText();
                                }
                            }
                            if (tagValue.length() > 0) {
                                tagValueView.setText(tagValue);
                            }
                        }
                    }
                }
            }
        });

        // Album pictures from the user card are appended to the adapter's list and shown with one
        // refresh. An empty album leaves the grid as it is.
        UserService.getUserCard(true, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseObj) {
                JSONArray data = responseObj.getJSONObject("data").getJSONArray("album");
                if (data.size() > 0) {
                    List<AlbumPicture> albumList = JSONObject.parseArray(data.toJSONString(), AlbumPicture.class);
                    for (AlbumPicture albumPicture : albumList) {
                        imgUrls.add(albumPicture);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //基本资料
        ViewGroup infoBaseView = (ViewGroup) findViewById(R.id.info_base);

        // Nickname row: the dialog starts with the current nick fully selected. Once the save
        // succeeds, the row, the collapsing title and the user object are updated, and a
        // UserInfoChangeEvent tells subscribers elsewhere about the change.
        infoBaseView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "昵称", user.getNick(), false, new View.OnClickListener() {
            @Override
            public void onClick(final View itemView) {
                View view = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                final EditText editText = (EditText) view.findViewById(R.id.text_edit);
                editText.setText(user.getNick());
                editText.setSelectAllOnFocus(true);
                new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle("编辑昵称").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String nick = editText.getText().toString();
                                // The dialog closes before the request returns, so a failed save
                                // shows only a toast and the row keeps the old value.
                                dialog.dismiss();
                                UserService.updateUserInfo("nick", nick, savedThen(() -> {
                                    user.setNick(nick);
                                    TextView valueView = (TextView) itemView.findViewById(R.id.info_value);
                                    valueView.setText(nick);
                                    collapsingToolbarLayout.setTitle(nick);
                                    EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                                }));
                            }
                        }).show();
                // Called straight after show() so the keyboard opens for the edit field without an
                // extra tap.
                InputUtil.showInput(ProfileActivity.this);
            }
        }));

        // Signature row: works like the nickname row but changes only this row's text and the user
        // object, with no title change and no event.
        infoBaseView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "签名", user.getIntro(), false, new View.OnClickListener() {
            @Override
            public void onClick(final View itemView) {
                View view = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                final EditText editText = (EditText) view.findViewById(R.id.text_edit);
                editText.setText(user.getIntro());
                editText.setSelectAllOnFocus(true);
                new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle("编辑签名").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String intro = editText.getText().toString();
                                dialog.dismiss();
                                UserService.updateUserInfo("intro", intro, savedThen(() -> {
                                    user.setIntro(intro);
                                    TextView valueView = (TextView) itemView.findViewById(R.id.info_value);
                                    valueView.setText(user.getIntro());
                                }));
                            }
                        }).show();
                InputUtil.showInput(ProfileActivity.this);
            }
        }));

        infoBaseView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "性别", getSex(), false, new View.OnClickListener() {

            @Override
            public void onClick(final View itemView) {
                // The radio choice maps male to 2 and female to 1. A stored sex of 2 preselects
                // male, and any other value preselects female.
                View view = getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
                final RadioButton rbMale = (RadioButton) view.findViewById(R.id.rb_male);
                final RadioButton rbFemale = (RadioButton) view.findViewById(R.id.rb_female);
                if (user.getSex() == 2) {
                    rbMale.setChecked(true);
                } else {
                    rbFemale.setChecked(true);
                }
                new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle("编辑性别").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final int sex = rbMale.isChecked() ? 2 : 1;
                                // Sex goes to the server as a string, for example "2" when male is
                                // checked, and the row text is rebuilt through getSex after
                                // success.
                                UserService.updateUserInfo("sex", Integer.toString(sex), savedThen(() -> {
                                    user.setSex(sex);
                                    TextView valueTextView = (TextView) itemView.findViewById(R.id.info_value);
                                    valueTextView.setText(getSex());
                                }));
                            }
                        }).show();
            }


        }));

        // The star-sign row has no click handler because it is derived from the birthday. It is
        // built here so the birthday save can reach its text view, but it is added to the layout
        // after the birthday row.
        View zodiacView = ProfileItemFactory.newInstance(getLayoutInflater(), "星座", UserUtil.getConstellation(new Date(user.getBirthday())), true,
                null);
        final TextView zodiacTextView = (TextView) zodiacView.findViewById(R.id.info_value);

        // The same formatter is used for both the shown date and the value sent to the server, so
        // the two always match.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String birthdayStr = df.format(new Date(user.getBirthday()));
        infoBaseView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "生日", birthdayStr, false, new View.OnClickListener() {

            @Override
            public void onClick(final View itemView) {
                View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(user.getBirthday()));
                // Calendar and DatePicker both count months from 0, so the month passes across
                // without adjusting.
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle("编辑生日").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A fresh Calendar keeps the current time of day, and only the
                                // date fields are replaced. For example, a picker on 1990, month
                                // 4, day 12 gives "1990-05-12", while the stored millis still
                                // carry today's clock time.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, datePicker.getYear());
                                calendar.set(Calendar.MONTH, datePicker.getMonth());
                                calendar.set(Calendar.DATE, datePicker.getDayOfMonth());

                                final Date date = calendar.getTime();
                                final String birthday = df.format(date);

                                UserService.updateUserInfo("birthday", birthday, savedThen(() -> {
                                    TextView valueTextView = (TextView) itemView.findViewById(R.id.info_value);
                                    valueTextView.setText(birthday);
                                    // After a successful save, the star sign is worked out again
                                    // from the new date so the two rows stay in step.
                                    zodiacTextView.setText(UserUtil.getConstellation(date));
                                    user.setBirthday(date.getTime());
                                }));
                            }
                        }).show();
            }
        }));
        // Added here so the star sign shows under the birthday row.
        infoBaseView.addView(zodiacView);

        //更多资料
        ViewGroup infoMoreView = (ViewGroup) findViewById(R.id.info_more);
        tagView = ProfileItemFactory.newInstance(getLayoutInflater(), "标签", "", false, new View.OnClickListener() {
            @Override
            public void onClick(final View itemView) {
                View view = getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
                final ViewGroup wordWrapLayout = (ViewGroup) view.findViewById(R.id.view_wordwrap);

                // A null or empty label gives an empty list, so no box starts checked.
                List<String> tagIds = user.getLabel() != null && user.getLabel().length() > 0 ? Arrays.asList(user.getLabel().split(",")) : new ArrayList<String>();
                // One check box is added per tag in tagList order, and the confirm handler relies
                // on that order to map box i back to tag i.
                for (UserTag userTag : tagList) {
                    CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.item_tag, null);
                    checkBox.setText(userTag.getText());
                    if (tagIds.indexOf(Integer.toString(userTag.getValue())) >= 0) {
                        checkBox.setChecked(true);
                    }
                    wordWrapLayout.addView(checkBox);
                }

                new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle("编辑标签").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String tagIds = "";
                                String tagValue = "";

                                int tagCount = wordWrapLayout.getChildCount();
                                // For example, boxes 0 and 2 checked with values 3 and 7 give
                                // "3,7," and "text0 text2 ". The trailing comma is cut below, and
                                // the shown text keeps its trailing space.
                                for (int i = 0; i < tagCount; i++) {
                                    if (((CheckBox) wordWrapLayout.getChildAt(i)).isChecked()) {
                                        tagIds += tagList.get(i).getValue() + ",";
                                        tagValue += tagList.get(i).getText() + " ";
                                    }
                                }
                                // A single id such as "5," has length 2 and becomes "5". When
                                // nothing is checked, the string stays "" and is saved as an empty
                                // label.
                                if (tagIds.length() > 1) {
                                    tagIds = tagIds.substring(0, tagIds.length() - 1);
                                }
                                // The tag row differs from the others: it writes the user object
                                // and the row before the request, and the null callback leaves the
                                // reply unhandled.
                                user.setLabel(tagIds);
                                TextView valueTextView = (TextView) itemView.findViewById(R.id.info_value);
                                valueTextView.setText(tagValue);


                                UserService.updateUserInfo("label", tagIds, null);
                            }
                        }).show();
            }
        });
        infoMoreView.addView(tagView);
    }

    /**
     * Any sex value other than USER_SEX_FEMALE is shown as male, including unset values.
     */
    private String getSex() {
        return user.getSex() == User.USER_SEX_FEMALE ? getString(R.string.female) : getString(R.string.male);
    }

    private void initPhotoUtils() {
        // Album picks that return a null URI or an empty path are dropped without a message. A
        // cancelled pick does nothing.
        albumUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {

            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    UserService.uploadPicture(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            // On code 200, the new picture's id and URL are appended to the grid
                            // list so it shows without reloading the album. Any other code shows
                            // the server's desc text.
                            if (result.getIntValue("code") == 200) {
                                String url = result.getJSONObject("data").getString("url");
                                long picId = result.getJSONObject("data").getLongValue("picId");
                                AlbumPicture imgUrlObj = new AlbumPicture();
                                imgUrlObj.setPicId(picId);
                                imgUrlObj.setUrl(url);

                                imgUrls.add(imgUrlObj);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProfileActivity.this, result.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {
            }
        });

        avatarUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {

            @Override
            public void onPhotoResult(Uri uri) {
                // A non-empty avatar pick is uploaded at once. Only a 200 reply changes the user
                // object and the on-screen avatar.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    UserService.uploadAvatar(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            if (result.getIntValue("code") == 200) {
                                String url = result.getJSONObject("data").getString("url");
                                user.setAvatar(url);
                                // The no-cache loader is used here so the freshly uploaded image
                                // is fetched again rather than drawn from any cached copy for the
                                // same URL.
                                ImageUtil.loadImageWithRoundedCornersAndNoCahce(ProfileActivity.this, user.getAvatar(), R.drawable.image_place_hoder_round, avatarView);
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();

                                // Updates RongIM's cached profile for this uid with the current
                                // nick and new avatar URL, so its chat screens show the new
                                // picture.
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.getUid()+"", user.getNick(), Uri.parse(url)));

                                EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                            } else {
                                Toast.makeText(ProfileActivity.this, result.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2, 3 and 4 are all sent to the picker chosen by imgType. Any other code
        // only goes to the superclass.
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
                if (imgType == 1) { //头像
                    // The avatar result is passed 150 and the album result 600, and each
                    // PhotoUtils then runs its own listener from initPhotoUtils.
                    avatarUploader.onActivityResult(this, requestCode, resultCode, data, 150);
                } else {
                    albumUploader.onActivityResult(this, requestCode, resultCode, data, 600);
                }
                break;
        }
    }

    /**
     * Callback for saving one profile field: the screen shows the new value only once the server
     * has taken it; otherwise a toast tells why.
     */
    private RestRequestCallback savedThen(final Runnable showSaved) {
        // Each edit dialog gets its own callback around a Runnable holding that row's screen
        // updates.
        return new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure and a non-200 code both leave the row and the user object
                // unchanged. Only the toast text differs: a generic message here, and the server's
                // desc below.
                Toast.makeText(ProfileActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result.getIntValue("code") == 200) {
                    showSaved.run();
                } else {
                    Toast.makeText(ProfileActivity.this, result.getString("desc"), Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
