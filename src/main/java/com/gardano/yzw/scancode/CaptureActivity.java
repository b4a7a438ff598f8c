/*
 * On each resume, grabs one frame from CameraManager, shows it and tries to decode it; the OK
 * button sends typed text instead. Both paths end in checkCode, which fills the inherited headers2
 * map, turns it into a param and a sign in params2, and posts them. On success, the QrAccount and
 * the code are passed to RechargeFragment's static setters before the screen closes; server
 * messages and network failures become toasts.
 */
package com.gardano.yzw.scancode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.QrAccount;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.scancode.camera.CameraManager;
import com.gardano.yzw.ui.fragment.usercenter.RechargeFragment;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 扫码兑换: reads an exchange code from the camera's frame (a QR code, decoded with ZXing) or from
 * the field where it is typed, checks it for the recharge package in the extra "QR_CODE" and hands
 * the deduction back to RechargeFragment.
 */
public class CaptureActivity extends BaseTitleActivity {

    private CameraManager cameraManager;
    private ImageView previewImage;
    private EditText codeInput;
    private String reId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitleText("扫一扫");
        // getStringExtra returns null when the extra is absent; the value is sent unchanged as
        // re_id.
        reId = getIntent().getStringExtra("QR_CODE");
        // Created in onCreate, which runs before onResume, because onResume reads a frame from it.
        cameraManager = new CameraManager(this);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        previewImage = (ImageView) findViewById(R.id.capture_iv_preview);
        codeInput = (EditText) findViewById(R.id.capture_et_code);
        findViewById(R.id.capture_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and is refused with a toast.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入兑换码");
                } else {
                    checkCode(code);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen. A null frame means there
        // is nothing to show or decode.
        Bitmap frame = cameraManager.takeFrame();
        if (frame != null) {
            previewImage.setImageBitmap(frame);
            String code = decode(frame);
            if (code != null) {
                // A decoded code is checked at once, with no tap needed.
                checkCode(code);
            }
        }
    }

    /** The text of the QR code in the frame, or null when it holds none. */
    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One int per pixel, read row by row with the stride equal to width; for example, a
        // 640×480 frame gives 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // RGBLuminanceSource turns the ARGB pixels into brightness, HybridBinarizer turns that
            // into black and white, and MultiFormatReader tries every format it supports.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void checkCode(final String code) {
        // headers2 and params2 are inherited and reused, so both are cleared first to keep values
        // from an earlier check out of this request.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("code_str", code);
        headers2.put("re_id", reId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        // param and sign are both built from the same filled headers2, so every header must be in
        // place before these two lines run.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // QrAccount.class tells the handler which type to build, and the Serializable callback
        // casts its data to that type.
        postRequest(ApiUrls.getInstance().checkRechargeCodeUrl, params2, new JsonResponseHandler(this, QrAccount.class) {
            @Override
            protected void onSuccess(Serializable data) {
                // These are static setters, so the values wait in RechargeFragment until it reads
                // them; finish then closes this screen.
                RechargeFragment.setQrAccount((QrAccount) data);
                // This is the method's final parameter, captured by the callback; inside onMsg,
                // that method's own code parameter shadows it.
                RechargeFragment.setCodeStr(code);
                finish();
            }

            @Override
            protected void onSuccess(ArrayList data) {
            }

            @Override
            protected void onMsg(String msg, String code) {
                // Shows the server's message and keeps the screen open, so another code can be
                // entered or scanned.
                ToastUtils.show(msg);
            }

            @Override
            protected void onFailure(String msg) {
                // Any failure shows the fixed net_no text rather than the message passed in.
                ToastUtils.show(R.string.net_no);
            }
        });
    }
}
