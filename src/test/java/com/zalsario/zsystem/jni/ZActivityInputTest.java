/*
 * Feeds synthetic touch, key and generic motion events to ZActivity and reads back the engine
 * calls they produced from Engine's record. It also checks ZActivityInput's query, getKeyChars and
 * getKeyCode answers against an added input device, the multitouch feature and the keyboard
 * qualifier. The touch test traces how pointer ids map to slots across downs, ups, moves and a
 * cancel.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZActivityInputTest {
    private ZActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        activity = Robolectric.buildActivity(ZActivity.class).setup().get();
    }

    /**
     * Builds one pointer per id with a position derived from the id: id n sits at x = 10(n + 1), y
     * = 20(n + 1). For example, id 1 is at (20, 40) and id 2 at (30, 60), so assertions can tell
     * pointers apart by position.
     */
    private static MotionEvent touch(int action, int source, int... ids) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * (ids[i] + 1);
            coords[i].y = 20 * (ids[i] + 1);
        }
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
    }

    /**
     * Packs a pointer index into the action bits: index 1 with ACTION_POINTER_DOWN (5) gives 5 |
     * (1 << 8) = 261.
     */
    private static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** Each call's device, slot (and, for onTouchUp, cancel flag) as "device:slot[:flag]". */
    private static List<String> touches() {
        List<String> seen = new ArrayList<>();
        for (Engine.Call call : Engine.calls()) {
            if (call.name.startsWith("onTouch")) {
                // substring(7) strips the seven-letter "onTouch" prefix, leaving Down, Move or Up.
                seen.add(call.name.substring(7) + " " + call.args[0] + ":" + call.args[1]
                        + (call.name.equals("onTouchUp") ? ":" + call.args[5] : ""));
            }
        }
        return seen;
    }

    @Test
    public void touchesGetTheLowestFreeSlot() {
        int screen = InputDevice.SOURCE_TOUCHSCREEN;
        // Trace: id 0 gets slot 0 and id 1 slot 1. Lifting id 0 frees slot 0 without cancel, and
        // id 2 then takes that lowest free slot 0. The move lists ids 1, 2 and 3, but only the two
        // known pointers report (slot 1, then slot 0). A touchpad-source event is reported as
        // device 1 with its own slot 0, and its up comes through the touchpad listener.
        assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, screen, 0)));
        activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), screen, 0, 1));
        activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), screen, 0, 1));
        activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), screen, 1, 2));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, screen, 1, 2, 3));
        // Index 3 lies past this two-pointer event, so the handler returns false and records
        // nothing.
        assertFalse(activity.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 3), screen, 1, 2)));
        // A cancel ends every live pointer with the cancel flag 1.
        activity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, screen, 1, 2));
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHPAD, 0));
        Engine.touchpadListener().onTouch(null, touch(MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHPAD, 0));
        assertEquals(List.of("Down 0:0", "Down 0:1", "Up 0:0:0", "Down 0:0", "Move 0:1", "Move 0:0", "Up 0:1:1",
                "Up 0:0:1", "Down 1:0", "Up 1:0:0"), touches());
        List<Object[]> ups = Engine.calls("onTouchUp");
        // The second and third ups are the cancelled ids 1 and 2, at (20, 40) and (30, 60). The
        // first down is id 0 at (10, 20).
        assertArrayEquals(new Object[] { 20, 40 }, new Object[] { ups.get(1)[2], ups.get(1)[3] });
        assertArrayEquals(new Object[] { 30, 60 }, new Object[] { ups.get(2)[2], ups.get(2)[3] });
        Object[] first = Engine.calls("onTouchDown").get(0);
        assertEquals(10, first[2]);
        assertEquals(20, first[3]);
    }

    @Test
    public void keysAndTheJoystickReachTheEngine() {
        // The event has device 7, scan code 30 and shift meta. onKeyDown receives device, key
        // code, scan code and meta state, in that order.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, KeyEvent.META_SHIFT_ON,
                7, 30);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, down));
        assertArrayEquals(new Object[] { 7, KeyEvent.KEYCODE_BUTTON_A, 30, KeyEvent.META_SHIFT_ON },
                Engine.calls("onKeyDown").get(0));
        KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 30,
                KeyEvent.FLAG_CANCELED);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, up));
        // onKeyUp puts the canceled flag as 1 before the meta state 0.
        assertArrayEquals(new Object[] { 7, KeyEvent.KEYCODE_BUTTON_A, 30, 1, 0 }, Engine.calls("onKeyUp").get(0));
        // Volume up is not consumed, so onKeyDown returns false for it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // A joystick move from device 4 with AXIS_X 0.5 and AXIS_RZ -1 reaches onJoystick as the
        // device followed by six axis values, X first and RZ last, the rest 0. A mouse hover with
        // the same coordinates is not passed on.
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, -1f);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1,
                1, 4, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(activity.getWindow().getCallback().dispatchGenericMotionEvent(stick));
        assertArrayEquals(new Object[] { 4, 0.5f, 0f, 0f, 0f, 0f, -1f }, Engine.calls("onJoystick").get(0));
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1,
                new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1,
                1, 4, 0, InputDevice.SOURCE_MOUSE, 0);
        activity.getWindow().getCallback().dispatchGenericMotionEvent(mouse);
        assertEquals(1, Engine.calls("onJoystick").size());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void inputQueriesDescribeTheDevice() {
        // Adds device 9 with gamepad and joystick sources and an X range. Together with the
        // multitouch feature and the qwerty qualifier, this sets what each query code answers.
        // Codes 13 to 15 take the device id as argument, and the unknown code 99 answers 0.
        InputDevice pad = new InputDevice.Builder().setId(9).setName("Logitech Logitech Dual Action")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        ZActivityInput input = new ZActivityInput(activity);
        assertEquals(activity.getWindow().getDecorView().getWidth(), input.query(1, 0), 0);
        assertEquals(2, input.query(3, 0), 0);
        assertEquals(1, input.query(4, 0), 0);
        assertEquals(1, input.query(10, 0), 0);
        assertEquals(KeyEvent.getMaxKeyCode(), input.query(11, 0), 0);
        assertEquals(9, input.query(12, 0), 0);
        assertEquals(2, input.query(13, 9), 0);
        assertEquals(1, input.query(14, 9), 0);
        assertEquals(0, input.query(15, 9), 0);
        assertEquals(0, input.query(99, 0), 0);
        assertEquals("a", input.getKeyChars(KeyEvent.KEYCODE_A, 0));
        // Two characters give four entries.
        assertEquals(4, input.getKeyCode("ab").length);
    }

    @Test
    public void withoutAKeyboardThereAreNoKeyChars() {
        // Without the qwerty qualifier there is no keyboard, so getKeyChars gives an empty string,
        // getKeyCode gives null and query 9 answers 0.
        ZActivityInput input = new ZActivityInput(activity);
        assertEquals("", input.getKeyChars(KeyEvent.KEYCODE_A, 0));
        assertNull(input.getKeyCode("ab"));
        assertEquals(0, input.query(9, 0), 0);
    }
}
