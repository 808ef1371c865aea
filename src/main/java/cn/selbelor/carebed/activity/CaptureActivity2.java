package cn.selbelor.carebed.activity;

import android.content.Intent;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cn.selbelor.carebed.framework.BaseActivity;

/**
 * QR scanner. Scan mode returns the text (result 10, "key_data"); report mode opens the fault report for it.
 */
public class CaptureActivity2 extends BaseActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    public void onCreateThisActivity() {
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
    }

    @Override
    public void initViews() {
        barcodeView.setStatusText("将二维码放入框内，即可自动扫描");
        // decodeSingle delivers one result and then stops decoding, so barcodeResult runs at most
        // once per scan, and finish follows it.
        barcodeView.decodeSingle(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only between resume and pause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String text = result.getText();
        if (getIntent().getIntExtra("report", 0) == 1) {
            // A url code is cut down to its id, as MainActivity does with the scan result.
            if (text.startsWith("http")) {
                text = text.contains("deviceSn=") ? text.substring(text.indexOf("deviceSn=") + 9) : text.substring(text.indexOf("id=") + 3);
            }
            startActivity(new Intent(this, ProblemReportActivity.class).putExtra("id", text));
        } else {
            setResult(10, new Intent().putExtra("key_data", text));
        }
        finish();
    }
}
