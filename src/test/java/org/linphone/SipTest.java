/*
 * Exercises SIP registration, an outgoing call through the in-call screen, and the UDP echo probe,
 * all under Robolectric. Each SIP test starts LinphoneService through registered(), which
 * registers an account and calls settle(). settle() lets callbacks from the engine thread reach
 * the main looper before anything is asserted. The tests read static state through
 * LinphoneService.instance(), MobileSipService.getInstance(), errorCode and directFromSipRegFail,
 * so a test closes the service and resets that flag before it ends. Broadcasts are matched by the
 * action suffix after the shared ACTION prefix.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obmemex.mobile.hktsmartline.service.EchoClient;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Registration, the in-call screen and the network-quality probe. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    private static final String ACTION = "com.obmemex.mobile.hktsmartline.intent.";

    /** The service's engine timer runs on its own thread; the main looper then runs what it posted. */
    private static void settle() throws InterruptedException {
        // The 300 ms sleep lets the timer thread post its callbacks first; idle() alone runs only
        // what is already queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean broadcast(String action) {
        // Checks every broadcast the application has sent so far, so a match does not tell when it
        // was sent; for example "registrationfail" matches ACTION + "registrationfail".
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> (ACTION + action).equals(i.getAction()));
    }

    private static LinphoneCore registered() throws InterruptedException {
        Robolectric.buildService(LinphoneService.class).create();
        LinphoneCore lc = LinphoneService.getLc();
        lc.register("sip:21234567@sbc.example", "21234567", "pw", "sbc.example", 5060);
        settle();
        return lc;
    }

    @Test
    public void registrationAndAnOutgoingCallThroughTheInCallScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinphoneCore lc = registered();
        assertEquals("RegistrationOk", LinphoneService.instance().lastUpdatedSipStatus.regState);
        assertTrue(MobileSipService.getInstance().isConnected());
        assertTrue(broadcast("registrationsuccess"));

        assertTrue(MobileSipService.getInstance().call("31234567", app, false));
        // call() starts InCallScreen as an activity, and this takes that recorded start intent so
        // the screen can be built from it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallScreen.class.getName(), next.getComponent().getClassName());
        // setup() drives create, start and resume; settle() afterwards lets the call reach
        // OutgoingRinging.
        ActivityController<InCallScreen> controller = Robolectric.buildActivity(InCallScreen.class, next).setup();
        settle();
        LinphoneCall call = lc.getCalls()[0];
        assertEquals("31234567", MobileSipService.getInstance().getPhoneNumber(call));
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());

        lc.remoteAnswer(call);
        settle();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        lc.remoteHangUp(call);
        settle();
        // The remote hang-up must finish the in-call screen without any user action.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // Closing the service ends readiness and sends the logindisconnected broadcast.
        MobileSipService.getInstance().close(app);
        settle();
        assertFalse(LinphoneService.isready());
        assertTrue(broadcast("logindisconnected"));
    }

    @Test
    public void aFailedRegistrationIsReported() throws Exception {
        LinphoneCore lc = registered();
        lc.remoteRegistrationFailure("Forbidden");
        settle();
        assertEquals("RegistrationFailed", LinphoneService.instance().lastUpdatedSipStatus.regState);
        assertEquals("Forbidden", LinphoneService.errorCode);
        assertTrue(MobileSipService.directFromSipRegFail);
        assertTrue(broadcast("registrationfail"));
        assertFalse(MobileSipService.getInstance().isConnected());
        // Closing the service and clearing the static flag keep this failure from leaking into
        // later tests.
        MobileSipService.getInstance().close(RuntimeEnvironment.getApplication());
        MobileSipService.directFromSipRegFail = false;
    }

    @Test
    public void theEchoProbeCountsTheRepliesItGets() throws Exception {
        // Port 0 binds any free loopback port, and that port is handed to the client below.
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                byte[] buffer = new byte[512];
                try {
                    for (int i = 0; i < 50; i++) {  // answers only the first half
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        echo.receive(packet);
                        echo.send(packet);
                    }
                } catch (Exception closed) {
                }
            });
            // As a daemon, a server still blocked in receive() cannot keep the JVM running;
            // closing the socket ends receive() with an exception that is ignored.
            server.setDaemon(true);
            server.start();
            EchoClient client = new EchoClient(InetAddress.getLoopbackAddress(), echo.getLocalPort(), 3, "21234567");
            client.run();
            // The counters are read only after a 5.3 s wait, so unanswered sends have time to go
            // unanswered; then 50 replies, retryTime 100.0, and reply times at indexes 0–49 with
            // index 50 still 0 are expected.
            Thread.sleep(5300);
            assertEquals(50, client.validPacket);
            assertEquals(100.0, client.retryTime, 0);
            assertTrue(client.receiveTimeArr[49] > 0);
            assertEquals(0, client.receiveTimeArr[50]);
        }
    }
}
