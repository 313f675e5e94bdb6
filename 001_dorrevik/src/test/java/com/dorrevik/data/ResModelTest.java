/*
 * Sends real requests through ResModel to the shared test server. It checks the typed result each
 * answer parses into, the plain error result for a rejected login, and onFailure for a port where
 * nothing listens. Each test sets the SDK up first and destroys it afterwards, because its statics
 * outlive a test.
 */
package com.dorrevik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.dorrevik.TestSupport;
import com.dorrevik.to.GamesTO;
import com.dorrevik.to.MsgsTO;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.OrdersTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Real requests through ResModel to the stand-in server; results come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ResModelTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.start(mContext);
    }

    @After
    public void tearDown() {
        TestSupport.stop(mContext);
    }

    @Test
    public void answersComeBackAsTheirTypes() {
        UserTO user = TestSupport.login(mContext, "player1", "secret1");
        assertTrue(user.mid > 0);
        assertEquals("player1", user.userName);
        // The balance is set on the server after the login, so the wallet request below has to
        // read 500 back.
        TestSupport.server.setWallet(user.mid, 500);

        OrderTO wallet = (OrderTO) TestSupport.load(UriHelper.getWallerMoneyUri(user.mid, user.token));
        assertEquals(500, wallet.walletMoney);
        assertFalse(wallet.havaPayPassword);

        MsgsTO msgs = (MsgsTO) TestSupport.load(UriHelper.getMsgUri(user.mid, user.token, 1, 10));
        assertFalse(msgs.msgs.isEmpty());

        GamesTO games = (GamesTO) TestSupport.load(UriHelper.getIndexUri(user.token, 1, 5));
        // Page 1 with page size 5, and exactly five games are expected back.
        assertEquals(5, games.getList().size());

        OrdersTO orders = (OrdersTO) TestSupport.load(UriHelper.getChargeHistoryUri(user.mid, user.token, 1, 10));
        assertTrue(orders.isList());
    }

    @Test
    public void serverErrorsComeBackAsErrorResults() {
        TestSupport.server.addUser("player2", "secret2");
        ResTO result = (ResTO) TestSupport.load(UriHelper.getLoginUri("player2", "wrong"));
        // The exact class is checked, not a subclass: a rejected login must not parse as a UserTO.
        assertEquals(ResTO.class, result.getClass());
        assertTrue(result.errorCode > 0);
        assertFalse(result.errorMsg.isEmpty());
    }

    @Test
    public void aFailedFetchCallsOnFailure() throws IOException {
        int port;
        // Binding to port 0 gets a free port. Closing the socket before the request leaves nothing
        // listening there, so the fetch fails and load returns the IOException passed to
        // onFailure.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Object result = TestSupport.load(Uri.parse("http://127.0.0.1:" + port + "/open/member/?act=loginv20"));
        assertTrue(result instanceof IOException);
    }
}
