/*
 * Types a user id and a comment id into the cipher check screen and encrypts them, then checks
 * that the cipher text hides the comment id and that a sign is shown. It then decrypts the cipher
 * text and compares the result with the expected JSON.
 */
package com.gardano.yzw.older;

import com.gardano.yzw.AESTestActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The cipher check screen encrypts what is typed with the app's own cipher and decrypts it back. */
@RunWith(RobolectricTestRunner.class)
public class AesCheckTest {

    @Test
    public void whatIsTypedIsEncryptedAndDecryptedBack() {
        AESTestActivity screen = Robolectric.buildActivity(AESTestActivity.class).setup().get();
        type(screen, R.id.aes_et_userid, "17");
        type(screen, R.id.aes_et_commentid, "305");
        click(screen, R.id.aes_btn_jiami);
        String cipher = text(screen, R.id.aes_tv_jiami);
        assertFalse(cipher, cipher.isEmpty() || cipher.contains("305"));
        assertFalse(text(screen, R.id.aes_tv_sign).isEmpty());

        click(screen, R.id.aes_btn_jiemi);
        // The expected JSON is compared as an exact string, so its key order, comment_id before
        // user_id, is part of the check.
        assertEquals("{\"comment_id\":\"305\",\"user_id\":\"17\"}", text(screen, R.id.aes_tv_jiemi));
    }
}
