/*
 * Runs the live-room password requests against a stub server. A room first says it needs a
 * password, a wrong one is refused and the room stays locked, and the right one unlocks it for
 * later queries. The result helper makes each LiveData active with an empty observer and waits
 * until it holds a successful ApiResult.
 */
package live.pwd;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.live.bean.response.LivePwd;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.base.net.ApiResult;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LivePwdRequestTest {
    private StubServer server;

    private static <T> T result(LiveData<ApiResult<T>> data) throws InterruptedException {
        // The empty forever-observer makes the LiveData active so its request runs. It is never
        // removed.
        data.observeForever(result -> { });
        // Only a successful result ends the wait, so loading and failure states are passed over.
        TestApp.waitFor(() -> data.getValue() != null && data.getValue().isSuccess());
        return data.getValue().getData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLetsTheUserIn() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        LivePwd room = result(LivePwdRequest.queryLivePwd("live-1", "course"));
        assertTrue(room.isNeedPwd());
        assertNull(room.getPwd());

        // Verification takes a relative path with the room id and password in its query string.
        // The wrong password gives result 0 and a message, and the room still needs a password.
        PwdVerification wrong = result(LivePwdRequest.queryPwdVerification("apis/live/checkPwd?id=live-1&pwd=1357"));
        assertEquals(0, wrong.getResult());
        assertEquals("密码错误", wrong.getMsg());
        assertTrue(result(LivePwdRequest.queryLivePwd("live-1", "course")).isNeedPwd());

        // The right password gives result 1, and the next room query no longer asks for one.
        assertEquals(1, result(LivePwdRequest.queryPwdVerification("apis/live/checkPwd?id=live-1&pwd=2468")).getResult());
        assertFalse(result(LivePwdRequest.queryLivePwd("live-1", "course")).isNeedPwd());
    }
}
