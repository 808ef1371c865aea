package cn.selbelor.carebed;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import cn.selbelor.carebed.activity.FeedbackActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestBase {

    /** Taps the grid's add cell, picks one image file in the gallery and waits for its upload. */
    static void addImage(Activity a) throws Exception {
        GridView gv = a.findViewById(R.id.gv_images);
        int before = gv.getCount();
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // a user's taps are 800 ms apart
        gv.getChildAt(gv.getChildCount() - 1).findViewById(R.id.iv_img2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        shadowOf(a).receiveResult(pick, RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
        waitFor(() -> gv.getCount() > before && gv.getChildCount() == gv.getCount());
    }

    static String url(int i) {
        return backend.base() + "/files/" + backend.files.keySet().toArray()[i];
    }

    @Test
    public void feedbackWithImageIsStored() throws Exception {
        signIn();
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        addImage(a);
        InvoiceTest.type(a, R.id.et_fill_suggestion, "床有点晃");
        click(a, R.id.tv_feedback);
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
        assertEquals("请输入您要反馈的建议", ShadowToast.getTextOfLatestToast());
        GridView gv = a.findViewById(R.id.gv_images);
        gv.getChildAt(0).findViewById(R.id.iv_delete_m2).performClick();
        InvoiceTest.type(a, R.id.et_fill_suggestion, "建议");
        click(a, R.id.tv_feedback);
        waitFor(a::isFinishing);
        assertEquals(url(1), backend.proposals.get(0).get("proposalImage"));
    }
}
