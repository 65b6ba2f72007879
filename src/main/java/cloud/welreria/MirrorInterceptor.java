package cloud.welreria;

import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import app.base.util.StringUtils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the unit a cloud request is for: requests to a unit's mirror carry the unit's fid in the "fid" header.
 * Without arguments it is the signed-in user's own unit, not mirrored.
 */
public class MirrorInterceptor implements Interceptor {
    private final String fid;
    private final int isMirror;

    public MirrorInterceptor() {
        this(AccountManager.getInstance().getAccount().getFid(), 0, "");
    }

    public MirrorInterceptor(String fid, int isMirror, String mirrorConfig) {
        this.fid = fid;
        this.isMirror = isMirror;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (isMirror == 1 && StringUtils.isNotEmpty(fid)) {
            request = request.newBuilder().header("fid", fid).build();
        }
        return chain.proceed(request);
    }
}
