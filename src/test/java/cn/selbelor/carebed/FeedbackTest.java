/*
 * Opens the feedback screen signed in and adds images through addImage, which answers the gallery
 * with a temp file and waits for its upload. The tests then submit and read what the backend
 * stored in proposals. The second test checks that empty text is refused before anything is sent
 * and that a deleted image's address is left out.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.widget.GridView;

import cn.selbelor.carebed.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackWithImageIsStored() throws Exception {
        signIn();
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // addImage waits for the upload, so url(0) already names this image's stored file before
        // the submit.
        addImage(a);
        type(a, R.id.et_fill_suggestion, "床有点晃");
        click(a, R.id.tv_feedback);
        // The screen finishing is the sign that the submit request was answered.
        waitFor(a::isFinishing);
        Map<String, String> p = backend.proposals.get(0);
        assertEquals("床有点晃", p.get("content"));
        assertEquals(url(0), p.get("proposalImage"));
        assertTrue(p.get("proposalImage").contains("/files/feedback_"));
        assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsRefusedAndDeletedImagesAreNotSent() throws Exception {
        signIn();
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        addImage(a);
        addImage(a);
        click(a, R.id.tv_feedback);
        // With no text, the submit is refused with a toast before any request is made.
        assertEquals("请输入您要反馈的建议", ShadowToast.getTextOfLatestToast());
        GridView gv = a.findViewById(R.id.gv_images);
        // Deletes the first grid cell, the image added first, so the proposal is expected to carry
        // only the second file, url(1).
        gv.getChildAt(0).findViewById(R.id.iv_delete_m2).performClick();
        type(a, R.id.et_fill_suggestion, "建议");
        click(a, R.id.tv_feedback);
        waitFor(a::isFinishing);
        assertEquals(url(1), backend.proposals.get(0).get("proposalImage"));
    }
}
