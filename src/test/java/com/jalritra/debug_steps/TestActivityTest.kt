package com.jalritra.debug_steps

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J1-J4: the calls that the Dart side makes on flutter.native/helper. */
@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    private val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    @Test
    fun `J1 a method that the handler does not know is answered notImplemented`() {
        assertEquals("notImplemented", activity.callDart("unknownMethod").value)
    }
}
