package com.gardano.yzw;

import android.os.Looper;

import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.server.ParamCipher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.base.PrefsUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests and AppStart: runs the server stand-in (stubs/server) in this process on a free port
 * of 127.0.0.1 and points the app's server setting at it; logs its seed user in; waits for Volley's
 * answers.
 */
public final class TestServer {

    /** The seed user of stubs/server/seed.json. */
    public static final String SEED_PHONE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    private TestServer() {
    }

    /** Starts a server over the seed data and makes the app's endpoints point at it. */
    public static ApiServer start() throws IOException {
        ApiServer server = ApiServer.create(0).start();
        PrefsUtil.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(YZApplication.KEY_SERVER_HOST, server.baseUrl()).commit();
        ApiUrls.setInstance(null);
        Config.setInstance(null);
        return server;
    }

    /** Saves the seed user with its token and its phone as the server sends it, as a login does. */
    public static void logInSeedUser() {
        YZApplication.getInstance().saveUserPhone(new ParamCipher(SignUtil.DEFAULT_PARAM_KEY).encrypt(SEED_PHONE));
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken("seed-token-1");
        user.setName("小雨妈妈");
        YZApplication.getInstance().saveUser(user);
        YZApplication.getInstance().saveUserInfo(user);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }
}
