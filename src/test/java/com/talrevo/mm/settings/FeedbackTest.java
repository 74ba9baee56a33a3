/*
 * Robolectric tests for the two feedback forms reached from the settings screen. Each test walks
 * settings → the feedback list → one form, then submits it empty to check the validation toast. It
 * then fills the form and waits until the screen finishes with a thanks toast. The bug report test
 * also answers the image picker with a generated PNG and checks that the image grid grows by one
 * child. setUp signs in one fixed account before each test, and toast() and row() are borrowed
 * from the sibling test classes.
 */
package com.talrevo.mm.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppBugFeedbackActivity;
import com.talrevo.mm.activity.AppFuncSuggestionActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.UserFeedbackListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.settings.SecurityTest.toast;
import static com.talrevo.mm.settings.SettingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Settings → 建议反馈: a bug report with a screenshot, and a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        AppTestSupport.signIn("13800007501");
    }

    @Test
    public void sendABugReport() throws Exception {
        // The cast holds because open has already asserted that the started component is
        // AppBugFeedbackActivity before building it.
        AppBugFeedbackActivity bug = (AppBugFeedbackActivity) open(R.id.ll_app_bug_feedback, AppBugFeedbackActivity.class);
        // With nothing typed, the first rule to fail is the empty description. The phone toast
        // only appears once a description is present, so the two toasts come in this order.
        click(bug, R.id.tv_button_submit);
        assertEquals("Bug描述不能为空", toast());
        type(bug, R.id.et_app_bug_desc, "进房间后没有声音");
        click(bug, R.id.tv_button_submit);
        assertEquals("联系手机不能为空", toast());

        ViewGroup grid = bug.findViewById(R.id.bug_imgs_grid);
        // The count is taken before the pick, so the assertion checks for exactly one added child,
        // whatever the grid held at the start.
        int before = grid.getChildCount();
        click(bug, R.id.add_icon);
        // add_icon starts an activity for result, and no real picker runs here. The test answers
        // that request itself with RESULT_OK and a file URI, which is the data the screen reads
        // back.
        ShadowActivity.IntentForResult pick = shadowOf(bug).getNextStartedActivityForResult();
        shadowOf(bug).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(before + 1, grid.getChildCount());

        type(bug, R.id.et_app_bug_happened_time, "昨晚十点");
        type(bug, R.id.et_feedback_user_phone, "13800007501");
        type(bug, R.id.et_feedback_user_qq, "12345");
        click(bug, R.id.tv_button_submit);
        // Submission goes to the server asynchronously, so the test polls until the activity
        // finishes and only then reads the thanks toast.
        await(bug::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", toast());
    }

    @Test
    public void sendASuggestion() {
        Activity suggestion = open(R.id.ll_app_func_suggestion_feedback, AppFuncSuggestionActivity.class);
        click(suggestion, R.id.tv_button_submit);
        assertEquals("建议不能为空", toast());
        // A failed validation must leave the form open, so the later wait on isFinishing proves
        // that the successful submit closed it.
        assertFalse(suggestion.isFinishing());
        type(suggestion, R.id.et_app_func_suggestion, "希望可以夜间模式");
        click(suggestion, R.id.tv_button_submit);
        await(suggestion::isFinishing);
        assertEquals("感谢您的建议，我们会尽快处理", toast());
    }

    /** Settings → 建议反馈 → the row of the feedback list. */
    private static Activity open(int listRow, Class<? extends Activity> screen) {
        // Each screen is built from the intent the previous one started, so extras set by settings
        // or the list reach the next screen as they would in the app.
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        row(settings, "建议反馈").performClick();
        Activity list = Robolectric.buildActivity(UserFeedbackListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        click(list, listRow);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Unlike SecurityTest.click, this one does not idle the main looper. Toasts posted by the tap
     * are flushed later by toast(), which idles before reading.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The file is a 64x64 single-colour PNG in the app cache directory, rewritten on each call.
     * The picker result only needs a file URI that points at a decodable image.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE6A045);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
