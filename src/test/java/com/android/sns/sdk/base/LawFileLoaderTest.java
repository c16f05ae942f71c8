/*
 * Checks LawFileLoader against a local SnsServerStub that answers the privacy, proto and age URLs.
 * Fetched documents land as UTF-8 text under filesDir/proto/<name> and then count as cached. An
 * unregistered name or an empty body reports false and writes nothing. The age answer is split
 * into the int age in the imp preferences and the appropriate document, which AgeGradeIcon and
 * SnsDialog later show from disk. Each callback's result goes into a queue that the test reads
 * with a timeout.
 */
package com.android.sns.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.sns.sdk.TestSupport;
import com.android.sns.sdk.entry.GameSetEntry;
import com.android.sns.sdk.net.RequestParams;
import com.android.sns.sdk.stub.SnsServerStub;
import com.android.sns.sdk.ui.view.AgeGradeIcon;
import com.android.sns.sdk.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LawFileLoaderTest {
    /**
     * The 16 in result is the age the preferences must hold, and the content text is what the
     * appropriate file must hold.
     */
    private static final String AGE = "{\"result\":{\"age\":16,\"content\":\"适合16岁以上\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks add their boolean here; the blocking queue lets the test thread wait for them.
     */
    private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(4);
    private SnsServerStub server;

    @Before
    public void startServer() throws Exception {
        // The proto URL answers an empty body, which the empty-body test relies on; tests that
        // need a real agreement answer that URL again, replacing it.
        server = SnsServerStub.start()
                .answer(RequestParams.buildProtoUrl("privacy"), "隐私政策全文")
                .answer(RequestParams.buildProtoUrl("proto"), "")
                .answer(StringUtil.buildAgeUrl(context), AGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private boolean result() throws InterruptedException {
        // poll returns null after 10 seconds, and unboxing that null into the boolean return
        // throws NullPointerException, so a callback that never comes fails the test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private String onDisk(String name) throws Exception {
        // Reads a saved document back as UTF-8 from the folder the loader writes to.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "proto/" + name).toPath()), "UTF-8");
    }

    @Test
    public void lawDocumentIsFetchedSavedAndMarked() throws Exception {
        assertFalse(LawFileLoader.cachedLawFileOnDisk(context, "privacy"));
        LawFileLoader.requestLawDetail(context, "privacy", results::add);
        assertTrue(result());
        assertEquals("隐私政策全文", onDisk("privacy"));
        assertTrue(LawFileLoader.cachedLawFileOnDisk(context, "privacy"));
    }

    @Test
    public void missingDocumentOrEmptyBodyGivesFalseAndWritesNothing() throws Exception {
        // No answer is registered for unknown; for proto the server answers, but the empty body
        // still counts as a failure.
        LawFileLoader.requestLawDetail(context, "unknown", results::add);
        assertFalse(result());
        LawFileLoader.requestLawDetail(context, "proto", results::add);
        assertFalse(result());
        assertFalse(LawFileLoader.cachedLawFileOnDisk(context, "proto"));
        assertFalse(new File(context.getFilesDir(), "proto/proto").exists());
    }

    @Test
    public void ageAnswerIsSavedAsAgeAndDocument() throws Exception {
        LawFileLoader.requestAgeAppropriate(context, results::add);
        assertTrue(result());
        assertEquals(16, context.getSharedPreferences("imp", Context.MODE_PRIVATE).getInt("age", 0));
        assertEquals("适合16岁以上", onDisk("appropriate"));
    }

    @Test
    public void ageAnswerWithoutResultGivesFalse() throws Exception {
        // Answering the same URL again replaces the age reply with one that has no result object.
        server.answer(StringUtil.buildAgeUrl(context), "{\"code\":1}");
        LawFileLoader.requestAgeAppropriate(context, results::add);
        assertFalse(result());
        assertFalse(new File(context.getFilesDir(), "proto/appropriate").exists());
    }

    @Test
    public void requestAllFetchesWhatIsNotOnDiskAndTheAge() throws Exception {
        // Gives proto a non-empty body so all three files can appear.
        server.answer(RequestParams.buildProtoUrl("proto"), "用户协议全文");
        LawFileLoader.requestAllLawDetail(context);
        TestSupport.await(() -> LawFileLoader.cachedLawFileOnDisk(context, "privacy")
                && LawFileLoader.cachedLawFileOnDisk(context, "proto")
                && LawFileLoader.cachedLawFileOnDisk(context, "appropriate"));
        assertEquals("用户协议全文", onDisk("proto"));
    }

    @Test
    public void ageIconShowsAtItsPlaceHidesAndOpensTheAgeDocument() throws Exception {
        Activity game = TestSupport.startGame();
        LawFileLoader.requestAgeAppropriate(context, results::add);
        assertTrue(result());
        AgeGradeIcon icon = new AgeGradeIcon(game, 16);
        // With x at -200 the icon sits at widthPixels - 200, and y 0 still gives translationY 300,
        // as the assertions below check.
        icon.showIcon(game, new GameSetEntry("{\"x\":-200,\"y\":0}"));
        shadowOf(game.getMainLooper()).idle();
        FrameLayout content = game.findViewById(android.R.id.content);
        ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(context.getResources().getIdentifier("sixteen", "mipmap", context.getPackageName()),
                shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(context.getResources().getDisplayMetrics().widthPixels - 200, image.getTranslationX(), 0);
        assertEquals(300, image.getTranslationY(), 0);

        // A null GameSetEntry moves the same view to translationX 100, and that view stays a child
        // of the content view.
        icon.showIcon(game, null);
        shadowOf(game.getMainLooper()).idle();
        assertEquals(100, image.getTranslationX(), 0);
        assertEquals(content, image.getParent());

        icon.hindIcon(game);
        shadowOf(game.getMainLooper()).idle();
        assertEquals(View.GONE, image.getVisibility());

        // performClick is called straight on the hidden view, and the dialog shows the appropriate
        // document's text.
        image.performClick();
        shadowOf(game.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("适合16岁以上", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void dialogShowsNothingWithoutTheDocument() {
        Activity game = TestSupport.startGame();
        // Robolectric gives each test a fresh files directory, so no privacy document exists and
        // no dialog is created.
        com.android.sns.sdk.ui.dialog.SnsDialog.showDetailFromDisk(game, "privacy");
        shadowOf(game.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
