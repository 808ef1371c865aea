/*
 * Opens the refund and penalty cancel screens directly with an order id and device CB0001, submits
 * them, and reads the order state the backend holds afterwards. Checks that fail are read from the
 * toast right after the click. A successful submit goes through commit, which waits for the toast
 * that follows the backend reply.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.content.Intent;

import cn.selbelor.carebed.activity.DelayCancelRequestActivity;
import cn.selbelor.carebed.activity.TuiBackOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The refund request with images and the penalty cancel request. */
public class RefundRequestTest extends AppTestBase {

    /**
     * Both screens get device CB0001 in "deviceId". The key argument names the extra for the order
     * id, since the two screens read it under different names.
     */
    private static <T extends Activity> T open(Class<T> cls, String key, String id) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(key, id).putExtra("deviceId", "CB0001")).setup().get();
    }

    private static void commit(Activity a, String toast) {
        click(a, R.id.tv_commit);
        // Waits instead of reading at once, because the success toast only shows after the backend
        // replies.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refundRequestUploadsImagesAndSendsTheirUrls() throws Exception {
        signIn();
        TuiBackOrderActivity a = open(TuiBackOrderActivity.class, "id", "1003");
        // The device number field is filled from the deviceId extra.
        assertEquals("CB0001", text(a, R.id.et_mach_num));
        click(a, R.id.tv_commit);
        // Before any image or text, the missing description is refused first.
        assertEquals("请输入退款描述", ShadowToast.getTextOfLatestToast());

        addImage(a);
        type(a, R.id.et_problem_desc, "床坏了，没法用");
        commit(a, "提交成功，我们会尽快为您处理。");
        assertTrue(a.isFinishing());
        Backend.Order o = backend.order("1003");
        assertEquals("-2", o.payStatus);
        assertEquals("床坏了，没法用", o.faltMsg);
        // The image is uploaded before the request, and the order keeps its URL: a local backend
        // address with a refundorder_ file name.
        assertTrue(o.faltImg, o.faltImg.matches("http://127\\.0\\.0\\.1:\\d+/files/refundorder_\\d+\\.jpg"));
        // The name after the last slash is the key under which the backend stored the upload, and
        // the stored bytes must match exactly.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, backend.files.get(o.faltImg.substring(o.faltImg.lastIndexOf('/') + 1)));
    }

    @Test
    public void penaltyCancelRequestNeedsAReason() {
        signIn();
        DelayCancelRequestActivity a = open(DelayCancelRequestActivity.class, "orderId", "1007");
        assertEquals("1007", text(a, R.id.et_orderId));
        // A reason made only of spaces counts as empty, so the input is trimmed before the check.
        type(a, R.id.et_quest_resc, "  ");
        click(a, R.id.tv_commit);
        assertEquals("取消原因不能为空", ShadowToast.getTextOfLatestToast());
        // The refused attempt sent nothing, so the order still has no cancel reason.
        assertNull(backend.order("1007").cancelReason);
        type(a, R.id.et_quest_resc, "已按时归还");
        commit(a, "你的申请取消提交已成功，请等待后台处理");
        assertEquals("已按时归还", backend.order("1007").cancelReason);
    }
}
