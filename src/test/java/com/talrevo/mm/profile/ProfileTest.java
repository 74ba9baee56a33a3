/*
 * Exercises profile screens while signed in as ME: its own profile through edit mode and the album
 * grid, the first-info editor, and another user's profile. open and picture are shared helpers.
 * open waits until a profile's data has loaded, and picture supplies an image file to hand back as
 * a picker result. Saved changes are checked by calling open again, which starts a fresh screen
 * that loads anew.
 */
package com.talrevo.mm.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.EditInfoActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.PhotoDetailActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.photo.DragGridLayout;
import com.talrevo.mm.remote.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static com.talrevo.mm.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles: my own (view, edit, album) and another user's (follow / unfollow). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * ME is the signed-in user in every test; OTHER owns the profile visited in the last test.
     */
    private static final String ME = "13800005001";
    private static final String OTHER = "13800005002";

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        Ui.closeAll();
    }

    /** A user's profile page, once the details have come. */
    static NewProfileActivity open(long uid) {
        // Each call starts a new screen, so tests read saved state back by opening again;
        // getUserInfo stays null until the details arrive.
        NewProfileActivity a = Ui.start(NewProfileActivity.class, new Intent().putExtra(NewProfileActivity.UID_KEY, uid));
        await(() -> a.getUserInfo() != null);
        return a;
    }

    /** A small picture file, as a picker hands it back. */
    static Uri picture() throws IOException {
        // Writes a 40 by 30 PNG to the same cache file on every call, overwriting the previous
        // one, and returns its file URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void viewAndEditMyProfile() {
        long uid = Ui.signIn(ME);
        NewProfileActivity a = open(uid);
        EditText nick = a.findViewById(R.id.nick_tv);
        TextView right = a.findViewById(R.id.right_tv);
        // On its own profile the nick field starts with the signed-in user's nick, and the right
        // button offers editing.
        assertEquals(UserInfoManager.getInstance().getUser().getNick(), nick.getText().toString());
        assertEquals("编辑", right.getText().toString());

        right.performClick();
        assertEquals("保存", right.getText().toString());
        // Saving an empty nick is refused with a toast, and the button stays on "保存", so the
        // screen remains in edit mode.
        nick.setText("");
        right.performClick();
        Ui.awaitToast("昵称不能为空");
        assertEquals("保存", right.getText().toString());

        // Both texts contain "&"; reading them back unchanged from a fresh screen shows they
        // survive saving and reloading.
        nick.setText("Tom & Jerry");
        a.<EditText>findViewById(R.id.signatureTv).setText("今天也要开心 & 快乐");
        right.performClick();
        Ui.awaitToast("保存成功");
        assertEquals("编辑", right.getText().toString());
        NewProfileActivity again = open(uid);
        assertEquals("Tom & Jerry", AppTestSupport.text(again, R.id.nick_tv));
        assertEquals("今天也要开心 & 快乐", AppTestSupport.text(again, R.id.signatureTv));
    }

    @Test
    public void addSetAsAvatarAndDeleteAnAlbumPicture() throws Exception {
        long uid = Ui.signIn(ME);
        NewProfileActivity a = open(uid);
        // Edit mode comes first; the grid's last child is then the add cell, and cells counts it
        // along with any pictures.
        a.findViewById(R.id.right_tv).performClick();
        DragGridLayout grid = a.findViewById(R.id.profile_grid);
        int cells = grid.getChildCount();

        grid.getChildAt(cells - 1).performClick(); // the "add" cell
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_confirm).performClick();
        // The picker intent is captured instead of run, and receiveResult hands the picture back
        // as if the user had chosen it.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        await(() -> grid.getChildCount() == cells + 1);
        Ui.awaitToast("上传成功！");
        // After the upload the new picture takes the add cell's old index, cells - 1; its tag
        // holds the picture id checked at the end. ME's album is expected to hold only this one
        // picture.
        int picId = (Integer) grid.getChildAt(cells - 1).getTag();
        assertEquals(1, a.getUserInfo().getAlbum().size());

        // On a picture cell the confirm button sets the picture as avatar.
        grid.getChildAt(cells - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_confirm).performClick();
        Ui.awaitToast("设置成功");
        String url = a.getUserInfo().getAlbum().get(0).getUrl();
        // The avatar of the user held by UserInfoManager must become the URL of the album picture.
        await(() -> url.equals(UserInfoManager.getInstance().getUser().getAvatar()));

        // The middle button deletes the picture; the grid shrinks back to cells, and a reopened
        // profile no longer lists picId.
        grid.getChildAt(cells - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_middle).performClick();
        Ui.awaitToast("删除成功");
        assertEquals(cells, grid.getChildCount());
        assertTrue(open(uid).getUserInfo().getAlbum().stream().noneMatch(p -> p.getPicId() == picId));
    }

    @Test
    public void theFirstInfoEditorUploadsAnAvatarAndCommits() throws Exception {
        Ui.signIn(ME);
        EditInfoActivity a = Ui.start(EditInfoActivity.class, new Intent());
        a.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_confirm).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        // The latest dialog right after the result is the upload progress; the test waits for it
        // to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());

        a.<TextView>findViewById(R.id.age_edit).setText("2000-01-01");
        a.<EditText>findViewById(R.id.nick_edit).setText("小明");
        a.findViewById(R.id.commit).performClick();
        // Committing shows that same progress dialog again, and the test ends once it closes.
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
    }

    @Test
    public void viewAnotherUsersProfileAndFollowUnfollow() throws Exception {
        long other = Ui.signIn(OTHER);
        AtomicReference<JSONObject> uploaded = new AtomicReference<>();
        // OTHER uploads a picture first, so the profile ME opens has one album picture, and child
        // 0 of its grid is that picture.
        UserService.uploadPicture(picture(), AppTestSupport.callback(uploaded));
        await(() -> uploaded.get() != null);
        Ui.signIn(ME);
        NewProfileActivity a = open(other);

        // a tap on an album picture shows it full screen
        a.<ViewGroup>findViewById(R.id.profile_grid).getChildAt(0).performClick();
        PhotoDetailActivity photo = Ui.start(PhotoDetailActivity.class, shadowOf(a).getNextStartedActivity());
        // One picture, shown as the first of one.
        assertEquals("1/1", AppTestSupport.text(photo, R.id.index_tv));

        ViewGroup ctrl = a.findViewById(R.id.ctrl_layout);
        // Another user's control row has three children: child 2 is follow and child 1 is the room
        // button.
        assertEquals(3, ctrl.getChildCount());
        assertEquals("加关注", Ui.label(ctrl.getChildAt(2)));
        // fan_count goes 0, then 1, then 0 across follow and unfollow, and is read right after
        // each label change.
        assertEquals("0", AppTestSupport.text(a, R.id.fan_count));
        ctrl.getChildAt(1).performClick(); // "房间"
        Ui.awaitToast("当前不在房间");

        ctrl.getChildAt(2).performClick();
        Ui.awaitToast("关注成功");
        await(() -> "已关注".equals(Ui.label(ctrl.getChildAt(2))));
        assertEquals("1", AppTestSupport.text(a, R.id.fan_count));

        ctrl.getChildAt(2).performClick();
        // Unfollowing asks first; only the positive button of the AlertDialog goes ahead.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.awaitToast("取消关注成功");
        await(() -> "加关注".equals(Ui.label(ctrl.getChildAt(2))));
        assertEquals("0", AppTestSupport.text(a, R.id.fan_count));
    }
}
