/*
 * Checks two helper classes against fixed inputs. FtnnTimeUtils is tested for formatting, parsing
 * and range checks under a pinned time zone. NetUtils is tested for requests to the server, JSON
 * parsing, a captcha fetch and check, and network detection.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.NetUtils;

import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;

public class UtilsTest extends RechargeTestBase {
    /**
     * The action name is appended to this prefix, for example "amount", "captcha" or "checkcap".
     */
    private static final String NOTIFY = "http://recharge.example/pay/sdk_pay_notify.php?ac=";

    @Test
    public void timeHelpersFormatParseAndCompare() {
        // Pinning the zone makes the round trip and formatDate give the same answer on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("2014-03-24 10:10:00",
                FtnnTimeUtils.timestampToString(FtnnTimeUtils.stringToTimestamp("2014-03-24 10:10:00")));
        // A string not in yyyy-MM-dd HH:mm:ss form gives null rather than an error.
        assertNull(FtnnTimeUtils.stringToTimestamp("24/03/2014"));
        assertTrue(FtnnTimeUtils.between("2014-01-02 03:04:05", "2999-01-01 00:00:00"));
        // These checks are against the current clock: the first range contains today, this one
        // lies wholly in the future, and an empty start gives false.
        assertFalse(FtnnTimeUtils.between("2999-01-01 00:00:00", "2999-02-01 00:00:00"));
        assertFalse(FtnnTimeUtils.between("", "2999-01-01 00:00:00"));
        // The value is read as seconds: 1395397561 is 2014-03-21 10:26 UTC, which is 18:26 in
        // Shanghai, still the 21st.
        assertEquals("2014-03-21", FtnnTimeUtils.formatDate(1395397561L));
    }

    @Test
    public void netUtilsTalkToTheServer() throws Exception {
        assertTrue(NetUtils.hasNetwork(app));
        server.credit("u100", "3");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "u100");
        params.put("token", "tk");
        // The 3 credited above comes back with two decimals under amount.u_avallable_amount.
        assertEquals("3.00", NetUtils.analyzeResponse(NetUtils.post(NOTIFY + "amount", params))
                .getJSONObject("amount").getString("u_avallable_amount"));
        // analyzeResponse gives null both for a missing page and for a page that is HTML rather
        // than JSON.
        assertNull(NetUtils.analyzeResponse(NetUtils.get("http://recharge.example/nothing")));
        assertNull(NetUtils.analyzeResponse(NetUtils.get("http://m.recharge.example/pay/help.html")));

        assertNotNull(NetUtils.getBitmap(NOTIFY + "captcha"));
        params.put("captcha", server.lastCaptcha());
        // Sending back the code from the captcha just fetched is accepted with stat success.
        assertEquals("success", NetUtils.analyzeResponse(NetUtils.postId(NOTIFY + "checkcap", params)).getString("stat"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, hasNetwork turns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtils.hasNetwork(app));
    }
}
