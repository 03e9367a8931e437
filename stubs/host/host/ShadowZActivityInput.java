package host;

import com.zalsario.zsystem.jni.ZActivityInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the text entry callback (see Engine).
 */
@Implements(ZActivityInput.class)
public class ShadowZActivityInput extends ShadowZPlatformActivityInput {

    @Implementation
    protected boolean onTextInput(String text, int code) {
        Engine.record("onTextInput", text, code);
        return true;
    }
}
