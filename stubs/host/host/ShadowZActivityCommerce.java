package host;

import com.zalsario.zsystem.jni.ZActivityCommerce;
import com.zalsario.zsystem.jni.ZCommerceService$ZCommerceResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the commerce callbacks: the game's key (Engine.publicKey) and the
 * results of requests (see Engine).
 */
@Implements(ZActivityCommerce.class)
public class ShadowZActivityCommerce {

    @Implementation
    protected String getBase64PublicKey() {
        Engine.record("getBase64PublicKey");
        return Engine.publicKey;
    }

    @Implementation
    protected void onRequestCompleted(ZCommerceService$ZCommerceResponse response) {
        Engine.record("onRequestCompleted", response.requestId, response.requestType, response.responseCode,
                response.data);
    }
}
