/*
 * A subclass sets busType, and may change TOTAL_COUNT, before calling initSelectGridView once its
 * layout is set. Tapping add opens the gallery for the slots left, and each chosen image is
 * uploaded on its own. Only a successful upload appends its url to imageArr and its path to paths
 * together, so both lists keep the same index per image. Images appear in the order their uploads
 * finish.
 */
package cn.selbelor.carebed.framework;

import android.content.Intent;
import android.widget.GridView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.ImageSelectAdapter;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.GlideEngine;
import cn.selbelor.carebed.utils.MyUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with an image grid (gv_images): picked images are uploaded with busType and their urls
 * collected in imageArr, in grid order.
 */
public abstract class BaseImageSelectActivity extends BaseActivity {

    protected int TOTAL_COUNT = 3;
    protected String busType;
    protected JSONArray imageArr = new JSONArray();
    private List<String> paths = new ArrayList<>();
    private ImageSelectAdapter adapter;

    protected void initSelectGridView() {
        GridView gv = findViewById(R.id.gv_images);
        adapter = new ImageSelectAdapter(mActivity, paths, false);
        adapter.setMaxCount(TOTAL_COUNT);
        adapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... args) {
                // Type -1 carries the deleted position in args[0]; the Integer cast unboxes it for
                // JSONArray.remove(int), dropping the url at the same index as the removed path.
                if (type == -1) {
                    // delete: the adapter already removed the path at this position
                    imageArr.remove((Integer) args[0]);
                } else {
                    // Only the free slots can be filled: with TOTAL_COUNT 3 and one image shown,
                    // at most 2 can be picked.
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(TOTAL_COUNT - paths.size())
                            .isCamera(false)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });
        gv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Super runs first so other request codes still reach the base classes; only an accepted
        // gallery pick starts uploads, one per selected file.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                uploadImage(media.getRealPath());
            }
        }
    }

    private void uploadImage(final String path) {
        Request<String> request = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        request.add("file", new File(path));
        request.add("busType", busType);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 100 means the file was stored; the url is read from data, and a missing
                    // url becomes an empty string through optString.
                    if (object.getInt("code") == 100) {
                        imageArr.put(new JSONObject().put("url", object.getJSONObject("data").optString("url")));
                        paths.add(path);
                        adapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure shows a toast and leaves both lists unchanged.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
