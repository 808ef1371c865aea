package cn.selbelor.carebed;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.selbelor.carebed.activity.DelayCancelRequestActivity;
import cn.selbelor.carebed.activity.TuiBackOrderActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the refund request with images and the penalty cancel request. */
public class RefundRequestTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> cls, String key, String id) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(key, id).putExtra("deviceId", "CB0001")).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void commit(Activity a, String toast) {
        click(a, R.id.tv_commit);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refundRequestUploadsImagesAndSendsTheirUrls() throws Exception {
        signIn();
        TuiBackOrderActivity a = open(TuiBackOrderActivity.class, "id", "1003");
        assertEquals("CB0001", ((EditText) a.findViewById(R.id.et_mach_num)).getText().toString());
        click(a, R.id.tv_commit);
        assertEquals("请输入退款描述", ShadowToast.getTextOfLatestToast());

        GridView grid = a.findViewById(R.id.gv_images);
        grid.getChildAt(0).findViewById(R.id.iv_img2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File img = File.createTempFile("refund", ".jpg");
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setRealPath(img.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        waitFor(() -> grid.getAdapter().getCount() == 2);

        type(a, R.id.et_problem_desc, "床坏了，没法用");
        commit(a, "提交成功，我们会尽快为您处理。");
        assertTrue(a.isFinishing());
        standin.Backend.Order o = backend.order("1003");
        assertEquals("-2", o.payStatus);
        assertEquals("床坏了，没法用", o.faltMsg);
        assertTrue(o.faltImg, o.faltImg.matches("http://127\\.0\\.0\\.1:\\d+/files/refundorder_\\d+\\.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, backend.files.get(o.faltImg.substring(o.faltImg.lastIndexOf('/') + 1)));
    }

    @Test
    public void penaltyCancelRequestNeedsAReason() {
        signIn();
        DelayCancelRequestActivity a = open(DelayCancelRequestActivity.class, "orderId", "1007");
        assertEquals("1007", ((EditText) a.findViewById(R.id.et_orderId)).getText().toString());
        type(a, R.id.et_quest_resc, "  ");
        click(a, R.id.tv_commit);
        assertEquals("取消原因不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(backend.order("1007").cancelReason);
        type(a, R.id.et_quest_resc, "已按时归还");
        commit(a, "你的申请取消提交已成功，请等待后台处理");
        assertEquals("已按时归还", backend.order("1007").cancelReason);
    }
}
