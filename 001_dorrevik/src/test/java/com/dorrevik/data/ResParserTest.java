/*
 * Passes JSON straight to ResParser.parseObject, without the network, to pin down how a single
 * object picks its result type. Error keys are checked first, then order keys, then the list keys,
 * and a user is the fallback. The user test also fixes which of two keys wins for the same field
 * and how URL-escaped text is decoded.
 */
package com.dorrevik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrevik.to.GamesTO;
import com.dorrevik.to.MsgTO;
import com.dorrevik.to.MsgsTO;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.OrdersTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResParserTest {

    /**
     * Each call builds a new parser, so no state carries over from one parse to the next.
     */
    private ResTO parse(String json) throws Exception {
        return new ResParser().parseObject(new JSONObject(json));
    }

    @Test
    public void errorKeysWinOverEverythingElse() throws Exception {
        // order_no and mid are both present, yet the error keys alone decide the type.
        ResTO to = parse("{\"error_code\":102,\"error_msg\":\"x\",\"order_no\":\"1\",\"mid\":5}");
        assertEquals(ResTO.class, to.getClass());
        assertEquals(102, to.errorCode);
        assertEquals("x", to.errorMsg);
        // a message alone is an error too, with the code unset
        ResTO msgOnly = parse("{\"error_msg\":\"bad\"}");
        assertEquals(ResTO.class, msgOnly.getClass());
        assertEquals(-1, msgOnly.errorCode);
        // a code of 0 without a message is no error
        assertTrue(parse("{\"error_code\":0,\"mid\":5}") instanceof UserTO);
    }

    @Test
    public void orderKeysComeBeforeTheLists() throws Exception {
        // walletMoney makes this an OrderTO, even though histories alone would pick OrdersTO.
        OrderTO order = (OrderTO) parse("{\"walletMoney\":30,\"HAVE_UNPAY_ORDER\":1,\"NEED_PAY_PASSWORD\":2,"
                + "\"histories\":[]}");
        assertEquals(30, order.walletMoney);
        assertTrue(order.havaUnpayOrder);
        // A NEED_PAY_PASSWORD of 2 gives false, and orderNo stays null when order_no is absent.
        assertFalse(order.havaPayPassword);
        assertNull(order.orderNo);
        assertEquals("A1", ((OrderTO) parse("{\"order_no\":\"A1\"}")).orderNo);
    }

    @Test
    public void arraysPickTheListTypes() throws Exception {
        MsgsTO msgs = (MsgsTO) parse("{\"messages\":[{\"content\":\"hi\",\"createdByInfo\":\"gm\"}]}");
        assertEquals("hi", msgs.msgs.get(0).content);
        assertEquals("gm", msgs.msgs.get(0).createdByInfo);
        GamesTO games = (GamesTO) parse("{\"goodgames\":[{\"gameName\":\"g\"},{\"gameName\":\"h\"}]}");
        assertEquals(2, games.getList().size());
        OrdersTO orders = (OrdersTO) parse("{\"histories\":[{\"orderNo\":\"o1\",\"moneyAct\":\"5\"}]}");
        assertEquals("o1", orders.orderTOs.get(0).orderNo);
        // Bulletins use their own keys: sendBy fills createdByInfo, and datetimestamp is read as a
        // long.
        MsgsTO bulletins = (MsgsTO) parse("{\"bulletins\":[{\"sendBy\":\"gm\",\"content\":\"c\",\"datetimestamp\":42}]}");
        MsgTO b = bulletins.msgs.get(0);
        assertEquals("gm", b.createdByInfo);
        assertEquals(42L, b.datetimestamp);
        // a key that is not an array picks nothing: the answer is a user
        assertTrue(parse("{\"messages\":\"none\"}") instanceof UserTO);
    }

    @Test
    public void userFieldsFollowTheirPrecedence() throws Exception {
        UserTO user = (UserTO) parse("{\"memberId\":7,\"mid\":8,\"username\":\"a%20b+c\",\"token\":\"t\","
                + "\"member_pwd_question\":\"q%E9%97%AE\",\"pwd_question\":\"other\",\"is_bind_num\":1,"
                + "\"bind_mobile\":0,\"pay_password\":1}");
        // memberId 7 wins over mid 8. member_pwd_question wins over pwd_question and is
        // URL-decoded.
        assertEquals(7, user.mid);
        // Both %20 and + decode to a space, which gives a b c.
        assertEquals("a b c", user.userName);
        assertEquals("q问", user.question);
        assertTrue(user.isBindMobile);
        assertTrue(user.isPayPassword);
        assertEquals("t", user.token);
        // No level key is sent, so level keeps its default of -1.
        assertEquals(-1, user.level);
        // When msn is present, it replaces username as the name.
        assertEquals("m", ((UserTO) parse("{\"username\":\"u\",\"msn\":\"m\"}")).userName);
        // a malformed escape keeps the question as sent, and empties only the name it spoils
        UserTO odd = (UserTO) parse("{\"username\":\"u\",\"nickname\":\"50%\",\"pwd_question\":\"100%?\"}");
        assertEquals("u", odd.userName);
        assertEquals("", odd.nickName);
        assertEquals("100%?", odd.question);
        // A malformed escape in the username empties it as well.
        assertEquals("", ((UserTO) parse("{\"username\":\"5%z\"}")).userName);
    }
}
