/*
 * Checks the consent cover that SNSGameApi.showDecomposeCover puts over the game. Setup writes the
 * proto and privacy documents under filesDir/proto before the cover is shown, so dialogs opened
 * from it have text. It also counts how often the close callback runs. The tests check the
 * backgrounds and texts bound to each view, and that the start button will not close the cover
 * until the box is ticked. They also check that the policy button, privacy link and more button
 * each reach their action without closing it.
 */
package com.android.sns.sdk.decompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.sns.sdk.R;
import com.android.sns.sdk.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DecomposeCoverTest {
    private Activity game;
    /**
     * Counts the runs of the close callback; it must stay 0 until the start button closes the
     * cover.
     */
    private int closed;

    @Before
    public void showCover() throws Exception {
        game = TestSupport.startGame();
        File dir = new File(game.getFilesDir(), "proto");
        dir.mkdirs();
        Files.write(new File(dir, "proto").toPath(), "用户协议全文".getBytes("UTF-8"));
        Files.write(new File(dir, "privacy").toPath(), "隐私政策全文".getBytes("UTF-8"));
        SNSGameApi.showDecomposeCover(game, () -> closed++);
        // Idling the main looper lets any work the cover posted finish before views are looked up.
        shadowOf(game.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return game.findViewById(id);
    }

    private int drawableOf(View view) {
        // Returns the drawable resource id the view's background was created from, as
        // Robolectric's shadow records it.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void coverShowsWithEveryBoundViewFilled() {
        assertEquals(R.drawable.decompose_cover_bg, drawableOf(view(R.id.decompose_cover_bg)));
        assertEquals(R.drawable.decompose_policy_btn, drawableOf(view(R.id.decompose_policy_btn)));
        assertEquals(R.drawable.decompose_more_btn, drawableOf(view(R.id.decompose_more_btn)));
        assertEquals(R.drawable.decompose_start_btn, drawableOf(view(R.id.decompose_start_btn)));
        assertEquals(View.VISIBLE, view(R.id.decompose_more_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.decompose_checkbox_layout).getVisibility());
        assertEquals("我已阅读并勾选《隐私政策》",
                ((TextView) view(R.id.decompose_checkbox_desc)).getText().toString());
        assertEquals("游戏名称：SNS Game", ((TextView) view(R.id.decompose_app_name_info)).getText().toString());
        assertEquals("SNS Game", ((TextView) view(R.id.decompose_app_name_title)).getText().toString());
        assertEquals(0xFF0D47A1, ((TextView) view(R.id.decompose_app_name_title)).getCurrentTextColor());
        View logo = view(R.id.decompose_app_logo);
        assertEquals(R.drawable.decompose_app_logo, shadowOf(((android.widget.ImageView) logo).getDrawable()).getCreatedFromResId());
        // The logo is 30% of the screen width, with the fraction dropped by the int cast.
        assertEquals((int) (game.getResources().getDisplayMetrics().widthPixels * 0.3), logo.getLayoutParams().width);
        // Constants hold no company, copyright or registration: those lines stay out
        assertEquals(View.GONE, view(R.id.decompose_company_info).getVisibility());
        assertEquals(View.GONE, view(R.id.decompose_copyright_info).getVisibility());
        assertEquals(View.GONE, view(R.id.decompose_registration_info).getVisibility());
    }

    @Test
    public void startNeedsTheTickedBox() {
        // Without the tick only a toast appears: the start button is still found and the callback
        // has not run.
        view(R.id.decompose_start_btn).performClick();
        assertEquals("请先阅读隐私政策并确认勾选.", ShadowToast.getTextOfLatestToast());
        assertNotNull(view(R.id.decompose_start_btn));
        assertEquals(0, closed);

        ((CheckBox) view(R.id.decompose_checkbox)).setChecked(true);
        view(R.id.decompose_start_btn).performClick();
        // Once the box is ticked, the click removes the cover, so its views can no longer be
        // found, and the callback runs exactly once.
        assertNull(view(R.id.decompose_start_btn));
        assertEquals(1, closed);
    }

    @Test
    public void buttonsAndLinkReachTheirCalls() {
        // The policy button opens the user agreement document, not the privacy one.
        view(R.id.decompose_policy_btn).performClick();
        shadowOf(game.getMainLooper()).idle();
        assertEquals("用户协议全文", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TextView desc = view(R.id.decompose_checkbox_desc);
        // Exactly one clickable span must exist, covering the bracketed privacy policy title, and
        // clicking it opens the privacy document.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", desc.getText().subSequence(
                ((Spanned) desc.getText()).getSpanStart(links[0]), ((Spanned) desc.getText()).getSpanEnd(links[0])).toString());
        links[0].onClick(desc);
        shadowOf(game.getMainLooper()).idle();
        assertEquals("隐私政策全文", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The count is taken first, so only the message sent by this click is compared.
        int sent = UnityPlayer.getSentMessages().size();
        view(R.id.decompose_more_btn).performClick();
        assertEquals("SnsSdkReceiver.OnSdkMessage(showMoreGame)", UnityPlayer.getSentMessages().get(sent));
        // The more button sends its message but leaves the cover up and the callback unrun.
        assertFalse(view(R.id.decompose_start_btn) == null);
        assertTrue(closed == 0);
    }
}
