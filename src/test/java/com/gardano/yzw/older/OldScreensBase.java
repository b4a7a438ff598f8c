/*
 * Shared setup for the older-screen tests. Before each test, it starts the test server, clears
 * Config's shared instance and logs in the seed user. After each test, it resets
 * PayTask.resultStatus and stops the server. Subclasses use intent, branch and row to build screen
 * intents, to get a sample branch and to read store rows.
 */
package com.gardano.yzw.older;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.util.Config;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in for the tests of the older screens, with the seed user logged in. */
public abstract class OldScreensBase {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Config.setInstance(null);
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        // resultStatus is static, so a value set by one test would otherwise carry into the next.
        PayTask.resultStatus = "6001";
        server.stop();
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Branch 1, 徐汇校区, with iscollect "0"; the class list tests pass it as branch_info.
     */
    static Branch branch() {
        Branch branch = new Branch();
        branch.setBranch_id("1");
        branch.setName("徐汇校区");
        branch.setIscollect("0");
        return branch;
    }

    /**
     * Returns the store row whose key field equals value, or null when there is none, as the
     * assertNull checks expect.
     */
    JsonObject row(String table, String key, String value) {
        return server.store().find(table, key, value);
    }
}
