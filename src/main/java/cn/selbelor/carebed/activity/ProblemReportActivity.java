/*
 * Lets a user report a fault on one device. The device number comes from the launching intent, and
 * a scanRoute request uses it to prefill the region, hospital, ward and location. Region, hospital
 * and ward form a cascade: each picker loads its options from the server on first open and caches
 * them, and a change higher up clears the choices and caches below it. selectAreaId,
 * selectHospital and selectArea are the state shared by the prefill, the pickers and the submit
 * button. Submitting checks the required fields, then posts everything to addFault and closes the
 * screen when the server answers code 100.
 */
package cn.selbelor.carebed.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.AreaBean;
import cn.selbelor.carebed.domain.CityBean;
import cn.selbelor.carebed.domain.ProvinceBean;
import cn.selbelor.carebed.domain.SelectionItem;
import cn.selbelor.carebed.framework.BaseImageSelectActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.PickerUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障上报界面
 */
public class ProblemReportActivity extends BaseImageSelectActivity implements View.OnClickListener {


    /**
     * Labels for the chosen region, hospital and ward; both the prefill in initData() and the
     * pickers write them.
     */
    private TextView tv_area_name, tv_hospital_name, tv_hospital_area;
    /**
     * et_input_telephone and et_input_location are looked up after the submit listener is
     * attached; that listener only reads them when tapped, after initViews() has finished.
     */
    private EditText et_mach_num, et_problem_desc, et_input_telephone, et_input_location;
    /**
     * Device number from the intent extra "id". It fills the device field and is the deviceSn that
     * initData() sends; a missing extra leaves it null.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_problem_report);
        setTitlePadding();
        setTitleText("故障上报");
    }


    @Override
    public void initViews() {
        TOTAL_COUNT = 3;
        busType = "userfault";
        initSelectGridView();
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_area_name = (TextView) findViewById(R.id.tv_area_name);
        tv_hospital_area = (TextView) findViewById(R.id.tv_hospital_area);
        et_mach_num = (EditText) findViewById(R.id.et_mach_num);

        id = getIntent().getStringExtra("id");

        et_mach_num.setText(id);
        et_problem_desc = (EditText) findViewById(R.id.et_problem_desc);
        // The checks run in a fixed order and stop at the first one that fails, so only one toast
        // shows. The fault description is checked later, inside commitProblemReport().
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectHospital == null) {
                    MyUtils.showToast(mActivity, "请选择所在医院");
                    return;
                } else if (selectArea == null) {
                    MyUtils.showToast(mActivity, "请选择所在病区");
                    return;
                } else if (TextUtils.isEmpty(et_input_telephone.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入联系电话");
                    return;
                } else if (TextUtils.isEmpty(et_input_location.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请填写设备所在楼层-病区-病房");
                    return;
                } else if (TextUtils.isEmpty(et_mach_num.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入设备号");
                    return;
                }
                commitProblemReport();
            }
        });
        et_input_location = (EditText) findViewById(R.id.et_input_location);
        et_input_telephone = (EditText) findViewById(R.id.et_input_telephone);
        findViewById(R.id.ll_select_area).setOnClickListener(this);
        findViewById(R.id.ll_select_hospital).setOnClickListener(this);
        findViewById(R.id.ll_select_hos_area).setOnClickListener(this);
    }

    private void commitProblemReport() {
        // The description is the last required field; empty or whitespace-only text stops here
        // before any request is built.
        final String faultDesc = et_problem_desc.getText().toString().trim();
        if (TextUtils.isEmpty(faultDesc)) {
            MyUtils.showToast(mActivity, "请输入故障描述");
            return;
        }
        Request<String> stringRequest = NoHttp.createStringRequest(Api.addFault, RequestMethod.POST);
        stringRequest.add("deviceSn", et_mach_num.getText().toString().trim());
        stringRequest.add("fault_msg", faultDesc);
        // Joins the url of each selected image with commas, so two images with urls a and b give
        // "a,b"; with no images failure_imgs is sent as an empty string.
        StringBuilder imageUrls = new StringBuilder();
        for (int i = 0; i < imageArr.length(); i++) {
            if (imageUrls.length() > 0) {
                imageUrls.append(",");
            }
            try {
                JSONObject jsonObject = imageArr.getJSONObject(i);
                imageUrls.append(jsonObject.optString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stringRequest.add("failure_imgs", imageUrls.toString());
        // Codes come from selectHospital and selectArea, which the submit listener has already
        // checked are non-null.
        stringRequest.add("hospitaplId", selectHospital.code);
        stringRequest.add("hospitalAreaId", selectArea.code);
        stringRequest.add("phone", et_input_telephone.getText().toString().trim());
        stringRequest.add("address", et_input_location.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 100 means success and closes the screen; any other code shows the
                    // server's message and keeps the form for another try. A reply that is not
                    // JSON or has no code is only printed.
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.showToast(mActivity, "提交成功，感谢您的宝贵意见！");
                        finish();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // On a network failure the response code and exception are logged and an error
                // toast is shown; the form keeps its input.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    /**
     * Asks the server where device id is installed and fills region, hospital, ward and location
     * from data.device, so the user mostly only types the phone and the description.
     */
    @Override
    public void initData() {
        Request<String> stringRequest = NoHttp.createStringRequest(Api.scanRoute, RequestMethod.POST);
        stringRequest.add("deviceSn", id);
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    MyUtils.log("故障上报页面=====" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject device = jsonObject.getJSONObject("data").getJSONObject("device");
                        // districtCode becomes selectAreaId, so the hospital picker can load
                        // hospitals for that district without a region being picked first.
                        selectAreaId = device.optString("districtCode");
                        // Names are joined with no separator; a missing key adds nothing, because
                        // optString returns "" for it.
                        tv_area_name.setText(device.optString("province") + device.optString("city") + device.optString("district"));
                        tv_hospital_name.setText(device.optString("hospitalName"));
                        // The selections are built straight from the device record while
                        // hospitalList and hosAreaList stay empty, so opening either picker still
                        // fetches its options first.
                        selectHospital = new SelectionItem();
                        selectHospital.code = device.optString("hospitalId");
                        selectHospital.name = device.optString("hospitalName");
                        selectArea = new SelectionItem();
                        selectArea.code = device.optString("hospitalAreaId");
                        selectArea.name = device.optString("hospitalAreaName");
                        tv_hospital_area.setText(device.optString("hospitalAreaName"));
                        // Building, floor, room and bed are joined with no separators; the user
                        // can edit the result before submitting.
                        et_input_location.setText(device.optString("building") + device.optString("floor") + device.optString("roomNo") + device.optString("bedNo"));
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    /**
     * Picker data built by getAreaList(): provinceList holds province names, cityList.get(i) holds
     * the city names of province i, and areaList.get(i).get(j) holds the district names of city j
     * in province i.
     */
    private List<String> provinceList = new ArrayList<>();
    private List<List<String>> cityList = new ArrayList<>();
    private List<List<List<String>>> areaList = new ArrayList<>();
    /**
     * The same tree as bean objects, used to turn a picked index triple into a district id; while
     * it is empty the area tree has not been loaded.
     */
    private List<ProvinceBean> provinceBeanList = new ArrayList<>();

    /**
     * Shows the three-column region picker. A chosen district stores its id and resets hospital
     * and ward, because both depend on the region.
     */
    private void showSelectCityDialog() {
        new PickerUtils(mActivity, new PickerUtils.onBackSelectCityListener() {
            @Override
            public void getSelectData(String text, int options1, int options2, int options3) {
                // options1..3 index provinceBeanList and its nested lists, so getAreaList() must
                // build those in the same order as provinceList, cityList and areaList. For
                // example, options (2,0,1) reads the third province, its first city and that
                // city's second district.
                selectAreaId = provinceBeanList.get(options1).cityBeanList.get(options2).areaBeanList.get(options3).id;
                tv_area_name.setText(text);
                tv_hospital_name.setText("");
                selectHospital = null;
                tv_hospital_area.setText("");
                selectArea = null;
                // 地区变化后，已加载的医院和病区列表不再有效
                hospitalList.clear();
                hospitalNameList.clear();
                hosAreaList.clear();
                areaNameList.clear();
            }

            @Override
            public void getSelectData(String text, int options1, int options2) {

            }
        }).addPicker(mActivity, "所在地区", Color.parseColor("#333333"), Color.parseColor("#ffffff"), Color.parseColor("#888888"), provinceList, cityList, areaList);

    }

    /**
     * The size check catches a region whose fetch returned no hospitals, because getHospital()
     * opens this window even when the result is empty.
     */
    private void showSelectHospitalWindow() {
        if (hospitalList.size() == 0) {
            MyUtils.showToast(mActivity, "您选择的城市暂无可选医院");
            return;
        }
        new PickerUtils(mActivity, new PickerUtils.onBackSingleDataListener() {
            @Override
            public void getSingleData(String text, int position) {
                // position indexes hospitalList and hospitalNameList alike, since getHospital()
                // adds to both in the same loop.
                selectHospital = hospitalList.get(position);
                tv_hospital_name.setText(text);
                tv_hospital_area.setText("");
                // A ward belongs to one hospital, so picking a new hospital drops the old ward
                // choice and its cached list.
                selectArea = null;
                // 医院变化后，已加载的病区列表不再有效
                hosAreaList.clear();
                areaNameList.clear();
            }
        }).addPicker(mActivity, Color.parseColor("#eeeeee"), Color.parseColor("#999999"), Color.parseColor("#333333"), "确定", "取消", "选择所在医院", hospitalNameList);
    }

    private void showSelectHospitalAreaWindow() {
        // Catches a hospital whose ward fetch returned nothing, since getHospitalAreaList() opens
        // this window regardless.
        if (hosAreaList.size() == 0) {
            MyUtils.showToast(mActivity, "您选择的医院暂无病区");
            return;
        }
        new PickerUtils(mActivity, new PickerUtils.onBackSingleDataListener() {
            @Override
            public void getSingleData(String text, int position) {
                // position lines up with areaNameList, because both lists are filled in the same
                // loop.
                selectArea = hosAreaList.get(position);
                tv_hospital_area.setText(text);
            }
        }).addPicker(mActivity, Color.parseColor("#eeeeee"), Color.parseColor("#999999"), Color.parseColor("#333333"), "确定", "取消", "选择病区", areaNameList);
    }

    /**
     * Current hospital and ward, null while not chosen; the prefill or the pickers set them and
     * the submit listener requires both.
     */
    private SelectionItem selectHospital, selectArea;
    /**
     * Hospital options for the current region, paired index by index with hospitalNameList;
     * cleared on a region change so the next open fetches again.
     */
    private List<SelectionItem> hospitalList = new ArrayList<>();
    private List<String> hospitalNameList = new ArrayList<>();
    /**
     * Ward options for the current hospital, paired with areaNameList; cleared when the hospital
     * or the region changes.
     */
    private List<SelectionItem> hosAreaList = new ArrayList<>();
    private List<String> areaNameList = new ArrayList<>();
    /**
     * Id of the chosen district, from the prefill or the region picker; getHospital() sends it as
     * areaId.
     */
    private String selectAreaId;

    @Override
    public void onClick(View view) {
        // Each picker fetches its data on first open and shows itself when the reply arrives;
        // later opens reuse the cached list until a change higher up clears it.
        switch (view.getId()) {
            case R.id.ll_select_area:
                if (provinceBeanList.size() == 0) {
                    getAreaList();
                } else {
                    showSelectCityDialog();
                }
                break;
            case R.id.ll_select_hospital:
                // An empty selectAreaId blocks the hospital picker, and this includes the blank
                // placeholder district added by getAreaList().
                if (TextUtils.isEmpty(selectAreaId)) {
                    MyUtils.showToast(mActivity, "请先选择城市");
                    return;
                }
                if (hospitalList.size() == 0) {
                    getHospital();
                } else {
                    showSelectHospitalWindow();
                }
                break;
            case R.id.ll_select_hos_area:
                if (selectHospital == null) {
                    MyUtils.showToast(mActivity, "请先选择所在医院");
                    return;
                }
                if (hosAreaList.size() == 0) {
                    getHospitalAreaList();
                } else {
                    showSelectHospitalAreaWindow();
                }
                break;
        }
    }

    /**
     * Loads the wards of selectHospital and opens the ward picker when they arrive. Items are
     * appended, and onClick() calls this only while hosAreaList is empty.
     */
    private void getHospitalAreaList() {
        Request<String> request = NoHttp.createStringRequest(Api.hospitalAreaList, RequestMethod.POST);
        request.add("hospitalId", selectHospital.code);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            SelectionItem item = new SelectionItem();
                            item.code = object.optString("hospitalAreaId");
                            item.name = object.optString("name");
                            hosAreaList.add(item);
                            areaNameList.add(object.optString("name"));
                        }
                        showSelectHospitalAreaWindow();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    /**
     * Loads the hospitals of selectAreaId and opens the hospital picker when they arrive; like the
     * ward fetch, it appends and runs only while hospitalList is empty.
     */
    private void getHospital() {
        Request<String> request = NoHttp.createStringRequest(Api.getAreaHospital, RequestMethod.POST);
        request.add("areaId", selectAreaId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            SelectionItem item = new SelectionItem();
                            item.code = object.optString("hospitalId");
                            item.name = object.optString("name");
                            hospitalList.add(item);
                            hospitalNameList.add(object.optString("name"));
                        }
                        showSelectHospitalWindow();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    /**
     * Fetches the whole province, city and district tree in one GET. It builds the name lists for
     * the picker and the bean lists for id lookup in the same order, then opens the region picker.
     */
    private void getAreaList() {
        Request<String> request = NoHttp.createStringRequest(Api.getallArea, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The tree sits under data.data, and each level keeps its children in a
                        // child array. If one is missing, the exception is caught below: provinces
                        // added so far stay in the lists and the picker is not opened.
                        JSONArray data = dataObject.getJSONArray("data");
                        // 存储所有省份
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            ProvinceBean provinceBean = new ProvinceBean();
                            provinceBean.id = object.optString("areaId");
                            provinceBean.name = object.optString("areaName");
                            // 得到对应的城市
                            provinceBean.cityBeanList = new ArrayList<>();
                            List<String> cityNames = new ArrayList<String>();
                            List<List<String>> provinceAreaList = new ArrayList<>();

                            JSONArray cityData = object.getJSONArray("child");
                            for (int j = 0; j < cityData.length(); j++) {
                                JSONObject cityObject = cityData.getJSONObject(j);
                                List<String> districtNames = new ArrayList<String>();
                                CityBean cityBean = new CityBean();
                                cityBean.id = cityObject.optString("areaId");
                                cityBean.name = cityObject.optString("areaName");
                                cityBean.areaBeanList = new ArrayList<>();
                                // 对应的区
                                JSONArray areaArray = cityObject.getJSONArray("child");
                                for (int k = 0; k < areaArray.length(); k++) {
                                    JSONObject objectArea = areaArray.getJSONObject(k);
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.id = objectArea.optString("areaId");
                                    areaBean.name = objectArea.optString("areaName");
                                    districtNames.add(areaBean.name);
                                    cityBean.areaBeanList.add(areaBean);
                                }
                                // A city with no districts gets one blank district, so the third
                                // picker column always has an entry at index 0. Picking it sets
                                // selectAreaId to "", which onClick() treats as no region chosen.
                                if (areaArray.length() == 0) {
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.id = "";
                                    areaBean.name = "";
                                    districtNames.add(areaBean.name);
                                    cityBean.areaBeanList.add(areaBean);
                                }
                                provinceBean.cityBeanList.add(cityBean);
                                cityNames.add(cityBean.name);
                                provinceAreaList.add(districtNames);
                            }
                            // All four lists grow here together, one entry per province, which
                            // keeps index i aligned across them.
                            provinceList.add(provinceBean.name);
                            cityList.add(cityNames);
                            areaList.add(provinceAreaList);
                            provinceBeanList.add(provinceBean);
                        }
                        // Opened only after a successful parse; from then on, onClick() shows the
                        // cached tree without fetching it again.
                        showSelectCityDialog();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

}
