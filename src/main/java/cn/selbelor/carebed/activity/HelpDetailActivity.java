package cn.selbelor.carebed.activity;

import android.webkit.WebView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心详情页面
 */
public class HelpDetailActivity extends BaseActivity{
    WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        // No title is set here; it comes from the reply in initData.
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initViews() {
        web_agreement = findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        request.add("htmlTitle", "使用教程");

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String htmlTitle = data.optString("htmlTitle");
                        String htmlContent = data.optString("htmlContent");

                        String content = WebUtils.getHtmlData(htmlContent);

                        MyUtils.log("content:::"+content);


                        // count grows for every "http" found, even one with no image ending after
                        // it. offset is where the next search begins.
                        int count = 0;
                        int offset = 0;

                        // 记录内容中每个以 .png / .jpg 结尾的图片地址
                        while (true) {
                            offset = content.indexOf("http", offset);
                            if (offset == -1) {
                                break;
                            }
                            count++;
                            int imgUrlStart = offset;
                            // Both indexes are relative to imgUrlStart and search the whole rest
                            // of the content, so the ending found may lie well past this URL.
                            int pngIndexOf = content.substring(imgUrlStart).indexOf(".png");
                            int jpgIndexOf = content.substring(imgUrlStart).indexOf(".jpg");
                            if (pngIndexOf != -1|| jpgIndexOf != -1) {
                                int k = 0;
                                // Picks whichever of ".jpg" and ".png" comes first, and ignores
                                // one that does not occur at all.
                                if(pngIndexOf == -1 || (pngIndexOf>jpgIndexOf && jpgIndexOf!=-1)){
                                    k = jpgIndexOf;
                                }else{
                                    k = pngIndexOf;
                                }

                                offset = imgUrlStart + k + 4;
                                String imgUrl = content.substring(imgUrlStart, offset);
                                MyUtils.log("url:::::" + imgUrl);
                            }else{
                                // No ".png" or ".jpg" remains after this point, so no later "http"
                                // could produce one either, and the scan stops.
                                break;
                            }
                        }

                        MyUtils.log("图片数量:::::" + count);

                        content = content.replaceAll("http://", "https://");

                        setTitleText(htmlTitle);
                        setTitlePadding();
                        WebUtils.loadData(web_agreement, content);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On failure nothing is loaded into the WebView and the title is never set.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
