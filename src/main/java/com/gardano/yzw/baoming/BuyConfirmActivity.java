/*
 * Shows the final confirmation for a course purchase and starts the chosen payment SDK. onCreate
 * reads the class, school room, course name, student count, pay type and server-issued payment
 * data from the intent extras, then initView fills the labels; the extras must be present because
 * c and schoolroom are dereferenced right away. Pay type "1" runs the Alipay PayTask on a worker
 * thread whose result comes back through mHandler on the main thread, and a "9000" status opens
 * BuySuccessActivity. Pay type "2" copies the WeChat order fields into a PayReq and passes it to
 * the application object; this screen does not receive that result.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.ui.activity.dances.PayResult;

import com.telratix.lib.util.ToastUtils;

/**
 * 确认支付的界面
 * 
 */
public class BuyConfirmActivity extends BaseTitleActivity implements View.OnClickListener {
    
    /**
     * Value of Message.what that tags the Alipay result, so mHandler can tell it apart from any
     * other message.
     */
    private static final int SDK_PAY_FLAG = 1;
    
    private TextView tvCourseName;
    private TextView tvName;
    private TextView tvPrice;
    
    /**
     * Pay type code from the previous screen: "1" fills zfbPay with Alipay data, "2" fills zf with
     * WeChat data, and only the matching one is set in onCreate.
     */
    private String paytype;
    private String coursename;
    
    /**
     * Number of students being enrolled, multiplied into the displayed total.
     */
    private int studentCount;
    
    private SchoolRoom schoolroom;
    private Classes c;
    private ZfbPay zfbPay;
    private WXPay zf;
    
    /**
     * One WeChat request object, created in onCreate and overwritten field by field on each
     * submit.
     */
    private PayReq req;
    private YZApplication yzapp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyconfirm);
        yzapp = YZApplication.getInstance();
        
        Intent i = getIntent();
        Bundle b = i.getExtras();
        c = (Classes) b.getSerializable("classes");
        paytype = b.getString("paytype");
        coursename = b.getString("coursename");
        schoolroom = (SchoolRoom) b.getSerializable("schoolroom");
        studentCount = b.getInt("studentCount");
        
        // The same "zhifushuju" extra is cast to a different type for each pay type, so it must
        // match what the sender stored for that code; any other code leaves both payment objects
        // null and the subtitle unset.
        if (paytype.equals("1")) {
            settitlebar("支付宝");
            zfbPay = (ZfbPay) b.getSerializable("zhifushuju");
        } else if (paytype.equals("2")) {
            settitlebar("微信");
            zf = (WXPay) b.getSerializable("zhifushuju");
        }
        
        req = new PayReq();
        
        initView();
        
        System.out.println("==========canshu==============");
        System.out.println("classes: " + c.toString());
        System.out.println("coursename: " + coursename);
        System.out.println("schoolroom: " + schoolroom.toString());
        System.out.println("paytype: " + paytype);
        System.out.println("==========canshu==============");
    }
    
    @Override
    protected void initView() {
        tvCourseName = (TextView) findViewById(R.id.abc_tv_coursename);
        tvName = (TextView) findViewById(R.id.abc_tv_name);
        tvPrice = (TextView) findViewById(R.id.abc_tv_price_amount);
        
        findViewById(R.id.abc_btn_submit).setOnClickListener(this);
        
        tvCourseName.setText(coursename);
        tvName.setText(coursename);

        // Total is the money unit followed by the parsed amount times the student count, e.g.
        // amount "150" with 3 students shows the unit then 450; the amount must be a plain integer
        // string or parseInt throws.
        tvPrice.setText(c.getMoney_unit() + ""+Integer.parseInt(c.getAmount()) * studentCount);
    }
    
    /**
     * Sets the fixed title plus a visible subtitle naming the channel, e.g. "支付宝" becomes
     * "支付宝安全支付".
     */
    private void settitlebar(String str) {
        setTitle("确认交易");
        TextView centerSmall = (TextView) findViewById(R.id.ab_tv_center_small);
        centerSmall.setVisibility(View.VISIBLE);
        centerSmall.setText(str + "安全支付");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abc_btn_submit:
                if (paytype.equals("1")) {
                    payzfb(zfbPay.getParam());
                } else if (paytype.equals("2")) {
                    // WeChat pay goes through the installed client, so the request is built only
                    // when the client is present; otherwise a toast explains why nothing happens.
                    if (yzapp.isWXInstalled()) {
                        wxGenPayReq(zf);
                    } else {
                        ToastUtils.show("未安装微信客户端，无法支付！");
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Copies the prepay order fields returned by the server into the shared PayReq and hands it to
     * the application object; the fields arrive already signed, so they are passed through
     * unchanged.
     */
    private void wxGenPayReq(WXPay zf) {
        // 微信支付
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = zf.getPartnerid();// 商户号
        req.prepayId = zf.getPrepayid();// 预支付码
        req.packageValue = zf.getPackageValue();// 扩展字段
        req.nonceStr = zf.getNoncestr();// 随机字符串
        req.timeStamp = zf.getTimestamp();// 时间戳
        req.sign = zf.getSign();// 签名
        
        yzapp.paywx(req);
        
    }
    
    /**
     * Runs on the main thread and receives the raw Alipay result string posted by payzfb, so the
     * toasts and navigation happen outside the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw result string into its status fields.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        // Passes on the extras that BuySuccessActivity reads in its onCreate; the
                        // student count and payment data are not forwarded.
                        Bundle b = new Bundle();
                        b.putSerializable("classes", c);
                        b.putSerializable("schoolroom", schoolroom);
                        b.putString("coursename", coursename);
                        b.putString("paytype", paytype);
                        openActivity(BuySuccessActivity.class, b);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.show("支付失败");
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 符合支付宝支付规范的pay方法
     * 
     * @param param
     *            订单信息
     */
    public void payzfb(final String param) {
        // PayTask.pay blocks until the user finishes or leaves the Alipay flow, so it runs on a
        // new thread and posts its result instead of touching views.
        Runnable payRunnable = new Runnable() {
            
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyConfirmActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(param);
                
                // The result string travels in msg.obj and is cast back to String in mHandler.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
}
