/*
 * Drives the fault report screen for a bed device and checks what it sends to the backend. Each
 * test signs in and opens the screen with a device serial in the "id" extra. With a known device
 * it waits for the lookup to prefill the location fields; with an unknown one it works from empty
 * fields. The area, hospital and ward rows open picker dialogs, which are used through picker,
 * turn and ok in that order, because ok presses the latest dialog. A submit either fails a check,
 * read at once by commit, or finishes the screen and leaves a fault map in backend.faults.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import cn.selbelor.carebed.activity.ProblemReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProblemReportTest extends AppTestBase {

    private static Activity report(String deviceSn) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProblemReportActivity.class).putExtra("id", deviceSn);
        return Robolectric.buildActivity(ProblemReportActivity.class, i).setup().get();
    }

    private Activity prefilled() {
        signIn();
        Activity a = report("CB0001");
        // Once the ward text shows, the device lookup has answered. Reading the other prefilled
        // fields before that could find them still empty.
        waitFor(() -> text(a, R.id.tv_hospital_area).equals("住院部A区"));
        return a;
    }

    private static void commit(Activity a, String toast) {
        click(a, R.id.tv_commit);
        // Reads the toast straight after the click without waiting, so this only fits checks that
        // fail before any network reply.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row, waits for its picker dialog and returns the picker wheels in it. */
    private static List<NumberPicker> picker(Activity a, int row) {
        // Remembering the current dialog lets the wait tell the new picker apart from one left
        // from an earlier tap.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, row);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
    }

    /** Turns the wheel to value as a fling does (the change listener is told). */
    private static void turn(NumberPicker p, int value) {
        // setValueInternal with true notifies the wheel's change listener, which public setValue
        // does not. Cascades such as the city wheel refilling the district wheel then run as they
        // would for a user.
        ReflectionHelpers.callInstanceMethod(p, "setValueInternal", ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so nothing is awaited beyond what waitFor itself runs
        // before testing it.
        waitFor(() -> true);
    }

    @Test
    public void reportPrefilledFromDeviceWithImageIsStored() throws Exception {
        Activity a = prefilled();
        // Area, hospital, location and device number all come from the lookup for CB0001, since
        // nothing was picked or typed for them.
        assertEquals("浙江省杭州市上城区 杭州市第一人民医院 3号楼5层502室1床 CB0001", text(a, R.id.tv_area_name) + " "
                + text(a, R.id.tv_hospital_name) + " " + text(a, R.id.et_input_location) + " " + text(a, R.id.et_mach_num));
        addImage(a);
        type(a, R.id.et_input_telephone, "13800000000");
        type(a, R.id.et_problem_desc, "床板断裂");
        click(a, R.id.tv_commit);
        waitFor(a::isFinishing);
        Map<String, String> f = backend.faults.get(0);
        // Hospital 1 and ward 11 reach the fault only through the prefill, as this test picks
        // neither; the keys are sent as spelled, hospitaplId included.
        assertEquals("CB0001 床板断裂 1 11 13800000000 3号楼5层502室1床", f.get("deviceSn") + " " + f.get("fault_msg") + " "
                + f.get("hospitaplId") + " " + f.get("hospitalAreaId") + " " + f.get("phone") + " " + f.get("address"));
        // With one image added, failure_imgs holds exactly the first uploaded URL.
        assertEquals(url(0), f.get("failure_imgs"));
        assertTrue(f.get("failure_imgs").contains("/files/userfault_"));
    }

    @Test
    public void areaHospitalAndWardPickersAndChecks() {
        Activity a = prefilled();
        List<NumberPicker> p = picker(a, R.id.ll_select_area);
        assertEquals(3, p.size());
        assertEquals("[浙江省, 江苏省] [杭州市, 宁波市] [上城区, 西湖区]", Arrays.toString(p.get(0).getDisplayedValues()) + " "
                + Arrays.toString(p.get(1).getDisplayedValues()) + " " + Arrays.toString(p.get(2).getDisplayedValues()));
        // Index 1 on the district wheel is 西湖区, a district with no hospitals, and picking it
        // clears the hospital and ward fields.
        turn(p.get(2), 1);
        ok();
        assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_area_name));
        assertEquals("", text(a, R.id.tv_hospital_name) + text(a, R.id.tv_hospital_area));
        commit(a, "请选择所在医院");
        // The ward row refuses at once while no hospital is chosen.
        click(a, R.id.ll_select_hos_area);
        assertEquals("请先选择所在医院", ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_select_hospital);
        // The hospital row asks the backend for the district's hospitals, so the empty-list toast
        // arrives later and is waited for.
        waitFor(() -> "您选择的城市暂无可选医院".equals(ShadowToast.getTextOfLatestToast()));

        p = picker(a, R.id.ll_select_area);
        // Turning the city wheel to 宁波市 refills the district wheel through the change listener,
        // here with only 海曙区.
        turn(p.get(1), 1);
        assertEquals("[海曙区]", Arrays.toString(p.get(2).getDisplayedValues()));
        ok();
        assertEquals("浙江省宁波市海曙区", text(a, R.id.tv_area_name));
        assertEquals("[宁波市第一医院]", Arrays.toString(picker(a, R.id.ll_select_hospital).get(0).getDisplayedValues()));
        ok();
        assertEquals("宁波市第一医院", text(a, R.id.tv_hospital_name));
        // The checks come in this order: hospital, ward, phone, location, description. Each one is
        // met in turn below.
        commit(a, "请选择所在病区");
        assertEquals("[外科楼]", Arrays.toString(picker(a, R.id.ll_select_hos_area).get(0).getDisplayedValues()));
        ok();
        assertEquals("外科楼", text(a, R.id.tv_hospital_area));
        commit(a, "请输入联系电话");
        type(a, R.id.et_input_telephone, "13800000000");
        // Clearing the prefilled location shows that an empty location is refused after the phone
        // check.
        type(a, R.id.et_input_location, "");
        commit(a, "请填写设备所在楼层-病区-病房");
        type(a, R.id.et_input_location, "1号楼3层301室");
        commit(a, "请输入故障描述");
        type(a, R.id.et_problem_desc, "锁打不开");
        click(a, R.id.tv_commit);
        waitFor(a::isFinishing);
        Map<String, String> f = backend.faults.get(0);
        // No image was added, so failure_imgs is empty and the expected string ends with a space.
        assertEquals("2 21 1号楼3层301室 ", f.get("hospitaplId") + " " + f.get("hospitalAreaId") + " " + f.get("address") + " " + f.get("failure_imgs"));
    }

    @Test
    public void unknownDeviceLeavesPickersToTheUser() {
        signIn();
        Activity a = report("XX9999");
        // The lookup fails, so nothing is prefilled and every picker is left to the user.
        waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Without an area, the hospital row refuses before making any request.
        click(a, R.id.ll_select_hospital);
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        commit(a, "请选择所在医院");
    }
}
