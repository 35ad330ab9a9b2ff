/*
 * Robolectric tests of MainActivity's three linked length fields, its legend image and its
 * keyboard handling. Before each test the activity is built through setup in touch mode, and its
 * three fields are stored for the tests to share. Each test types with type(), which focuses a
 * field and appends keys one by one, then checks all three texts with assertFields(). The tests
 * cover the fill from each field, unfinished numbers, locale formatting, hiding the keyboard on a
 * legend touch, and the keyboard's delayed return after resume.
 */
package tb.goldencut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** An input method that is accepting text, which Robolectric's own never is. */
    @Implements(InputMethodManager.class)
    public static class AcceptingInputMethodManager extends ShadowInputMethodManager {
        /**
         * Only this check is overridden, so the rest of the shadow's soft-input tracking still
         * answers isSoftInputVisible().
         */
        @Implementation
        protected boolean isAcceptingText() { return true; }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText a, b, ab;

    @Before
    public void open() {
        // A phone that is tapped is in touch mode, where a field that loses focus hands it to no other.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() runs create, start and resume and makes the window visible, so the views exist
        // and can take focus.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        a = activity.findViewById(R.id.editText_a);
        b = activity.findViewById(R.id.editText_b);
        ab = activity.findViewById(R.id.editText_ab);
    }

    /** Taps the field, then types one key at a time as an input method would. */
    private void type(EditText field, String keys) {
        field.requestFocus();
        // One append per character lets the field's listeners see each partial text, such as "-"
        // and then "-.".
        for (char key : keys.toCharArray()) field.append(String.valueOf(key));
    }

    private void assertFields(String expectedA, String expectedB, String expectedAb) {
        assertEquals(expectedA, a.getText().toString());
        assertEquals(expectedB, b.getText().toString());
        assertEquals(expectedAb, ab.getText().toString());
    }

    private ShadowInputMethodManager keyboard() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Test
    public void opensWithLegendAndThreeEmptyFieldsInPortrait() {
        assertEquals("Golden Cut", activity.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) activity.findViewById(R.id.image_goldenline)).getDrawable());
        assertFields("", "", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void typingIntoAFillsBAndAb() {
        // b is a divided by the golden ratio, about 6.18, and ab is their sum, 16.18.
        type(a, "10");
        assertFields("10", "6.18", "16.18");
    }

    @Test
    public void typingIntoBFillsAAndAb() {
        // a is b times the golden ratio, about 16.18, and ab is 10 + 16.18 = 26.18.
        type(b, "10");
        assertFields("16.18", "10", "26.18");
    }

    @Test
    public void typingIntoAbFillsAAndB() {
        // ab = 10 splits into the larger part, about 6.18, and the rest, 3.82.
        type(ab, "10");
        assertFields("6.18", "3.82", "10");
    }

    @Test
    public void focusClearsAFieldAndOnlyItDrivesWhileUnfinishedNumbersWait() {
        // Focusing b clears its 6.18, so "." stands alone and a and ab keep the values that a set.
        // Focusing a again clears 10, so "-" and "-." change nothing elsewhere. Only "-.5" parses,
        // refilling b with -0.5 / 1.618 ≈ -0.309 and ab with the sum, -0.809.
        type(a, "10");
        type(b, ".");
        assertFields("10", ".", "16.18");
        type(a, "-");
        assertFields("-", ".", "16.18");
        type(a, ".");
        assertFields("-.", ".", "16.18");
        type(a, "5");
        assertFields("-.5", "-0.309", "-0.809");
    }

    @Test
    @Config(qualifiers = "de")
    public void bFillsAbInALocaleWithADecimalComma() {
        // German output uses a decimal comma, while the typed 10 stays as entered.
        type(b, "10");
        assertFields("16,18", "10", "26,18");
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void bFillsAbInALocaleWithItsOwnDigits() {
        // Expected a and ab are written in the locale's own digits and separator, while the typed
        // b keeps its ASCII text.
        type(b, "-10");
        assertFields("-\u0661\u0666\u066b\u0661\u0668", "-10", "-\u0662\u0666\u066b\u0661\u0668");
    }

    @Test
    @Config(shadows = AcceptingInputMethodManager.class)
    public void touchingTheLegendDropsFocusAndHidesTheKeyboard() {
        type(b, "1");
        shadowOf(activity).setCurrentFocus(b); // Robolectric's activity reports only what it is told
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(b, 0);
        assertTrue(keyboard().isSoftInputVisible());
        // One ACTION_DOWN on the legend must clear window focus and hide the soft input.
        activity.findViewById(R.id.image_goldenline)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(activity.getWindow().getCurrentFocus());
        assertFalse(keyboard().isSoftInputVisible());
        // With nothing focused, a second touch must finish without throwing; it has no assertion
        // of its own.
        shadowOf(activity).setCurrentFocus(null);
        activity.findViewById(R.id.image_goldenline)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void returningShowsTheKeyboardForTheFocusedFieldAfter200Ms() {
        type(ab, "1");
        controller.pause().resume();
        // At 199 ms the keyboard is still hidden, and one more millisecond shows it, pinning the
        // delay at 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(keyboard().isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(keyboard().isSoftInputVisible());
    }
}
