/*
 * Exercises the wallet's recharge page: choosing a package, and adding an exchange code that is
 * typed in, scanned, or refused. Native graphics mode makes Bitmap pixels and PNG compression
 * real, which the scanned-code test needs. setUp clears RechargeFragment's static QR account and
 * code string, opens the wallet and checks that the 1000/50 package is chosen. Code tests open
 * CaptureActivity through openScanner. The scanned test first stores the path of a QR image under
 * CameraManager.KEY_PICTURE. assertDeductionShown then checks the wallet after the scanner has
 * finished.
 */
package com.gardano.yzw.wallet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.scancode.CaptureActivity;
import com.gardano.yzw.scancode.camera.CameraManager;
import com.gardano.yzw.ui.activity.usercenter.MyWalletActivity;
import com.gardano.yzw.ui.fragment.usercenter.RechargeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telratix.lib.base.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The recharge page of the wallet: its packages, and an exchange code typed or scanned
 * (CaptureActivity) that adds its deduction; unknown, used and empty codes are refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest {

    private ApiServer server;
    /**
     * Kept so assertDeductionShown can pause and resume the wallet after the scanner closes.
     */
    private ActivityController<MyWalletActivity> controller;
    private MyWalletActivity wallet;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // These statics outlive a test, so they are cleared before the wallet opens; otherwise a
        // code added in one test would still be on the page in the next.
        RechargeFragment.setQrAccount(null);
        RechargeFragment.setCodeStr("");
        controller = WalletTest.openWallet();
        wallet = controller.get();
        // The first package (1000 yuan, 50 given) is chosen at first.
        waitForText(wallet, "赠送￥", view -> true);
        assertEquals("1000.00", text(wallet, R.id.tv_pay_rmb));
        assertEquals("50.00", text(wallet, R.id.tv_give_rmb));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The code scanner, opened from the recharge page. */
    private CaptureActivity openScanner() {
        click(wallet, R.id.tv_c_code);
        return next(wallet, CaptureActivity.class);
    }

    /** Back on the wallet, which shows the code's deduction of 20 yuan. */
    private void assertDeductionShown(CaptureActivity scanner) throws Exception {
        // An accepted code closes the scanner, so its finishing is awaited for up to 10000 ms
        // first.
        TestServer.idleUntil(scanner::isFinishing, 10000);
        // The wallet is taken through onPause and onResume, as on returning from the scanner,
        // before the amount is polled.
        controller.pause().resume();
        TestServer.idleUntil(() -> "20.00".equals(text(wallet, R.id.tv_code_rmb)), 10000);
        // The code's 20.00 shows both as the deduction and on the code row that opened the
        // scanner.
        assertEquals("20.00", text(wallet, R.id.tv_c_code));
    }

    @Test
    public void aChosenPackageShowsItsAmountsAndTheRechargeTerms() throws Exception {
        // The text view of the package is not itself clickable, so the loop climbs to the nearest
        // ancestor that has a click listener. If the text is missing, findText gives null and the
        // loop's first call fails.
        View item = findText(screen(wallet), "3000.0");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The 3000 package gives 300, and the wait is tied to tv_give_rmb so that a 300.00 shown
        // elsewhere does not end it.
        waitForText(wallet, "300.00", view -> view.getId() == R.id.tv_give_rmb);
        assertEquals("3000.00", text(wallet, R.id.tv_real_rmb));
        click(wallet, R.id.recharge_tv_submit);
        // The terms of recharging, to be agreed before paying (RechargeFragment's pay-type values
        // are hidden strings, so no pay channel is asked for after this).
        clickInLatestDialog("同意");
    }

    @Test
    public void aTypedExchangeCodeAddsItsDeduction() throws Exception {
        CaptureActivity scanner = openScanner();
        type(scanner, R.id.capture_et_code, "YZ8888");
        click(scanner, R.id.capture_btn_ok);
        assertDeductionShown(scanner);
    }

    @Test
    public void aScannedExchangeCodeAddsItsDeduction() throws Exception {
        // "YZ8888" is encoded as a 300×300 QR matrix, and each module is copied into the bitmap as
        // black when the matrix bit is set, white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode("YZ8888", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The PNG is written to a temp file at full quality, because the preference holds a file
        // path, not the image.
        File file = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit writes synchronously, so the path is stored before openScanner starts the
        // scanner.
        PrefsUtil.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(CameraManager.KEY_PICTURE, file.getPath()).commit();
        assertDeductionShown(openScanner());
    }

    @Test
    public void unknownUsedAndEmptyCodesAreRefused() throws Exception {
        CaptureActivity scanner = openScanner();
        // With the field empty the toast is checked at once, with no wait, before any code is
        // sent.
        click(scanner, R.id.capture_btn_ok);
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        type(scanner, R.id.capture_et_code, "NOSUCHCODE");
        click(scanner, R.id.capture_btn_ok);
        // Unknown and used codes are refused only after a server round trip, hence the polling of
        // the latest toast.
        TestServer.idleUntil(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        type(scanner, R.id.capture_et_code, "YZ6666");
        click(scanner, R.id.capture_btn_ok);
        TestServer.idleUntil(() -> "兑换码已使用".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After all three refusals the scanner stays open, unlike an accepted code, which finishes
        // it.
        assertFalse(scanner.isFinishing());
    }
}
