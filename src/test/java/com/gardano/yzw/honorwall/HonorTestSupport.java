package com.gardano.yzw.honorwall;

import android.app.Activity;
import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Follows the screens the honor wall starts for a result and hands their answers back. */
final class HonorTestSupport {

    private HonorTestSupport() {
    }

    /** The intent the activity started last for a result, which must open the class. */
    static Intent nextFor(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the screen's answer (its result) back to the screen that asked for it. */
    static void answer(Activity asker, Intent request, Activity answerer) {
        shadowOf(asker).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
    }
}
