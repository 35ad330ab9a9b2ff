/*
 * Keeps three length fields in golden-ratio proportion, with a equal to b times phi and ab equal
 * to a times phi, so ab equals a plus b. Typing into one field recomputes the other two and
 * overwrites them. Each field's TextWatcher is attached only while that field has focus and is
 * removed when focus leaves. Because of this, text set from code on the other fields does not fire
 * their watchers. Gaining focus empties a field. Touching the legend image drops focus and hides
 * the keyboard, and resuming shows the keyboard again for a field that is still focused.
 */
package tb.goldencut;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class MainActivity extends AppCompatActivity {
    /**
     * Prints at most three fraction digits and drops trailing zeros, so 6.180 shows as 6.18. It
     * uses the default locale's decimal sign, and watcherB reads field a back with df.parse, which
     * accepts that same sign.
     */
    final DecimalFormat df = new DecimalFormat("#.###;-#.###");
    /**
     * The golden ratio, (1 + √5) / 2, about 1.618; phi squared equals phi + 1, about 2.618.
     */
    final double phi = 1.618033988749895;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView legend = (ImageView) findViewById(R.id.image_goldenline);
        final EditText editText_a = (EditText) findViewById(R.id.editText_a);
        final EditText editText_b = (EditText) findViewById(R.id.editText_b);
        final EditText editText_ab = (EditText) findViewById(R.id.editText_ab);

        legend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden while a field still has focus, because hideSoftKeyboard
                // only acts when a focused view exists.
                hideSoftKeyboard(MainActivity.this);
                // Clearing focus on each field fires its focus listener, which detaches its
                // watcher; returning false below leaves the touch event unconsumed.
                editText_a.clearFocus();
                editText_b.clearFocus();
                editText_ab.clearFocus();
                return false;
            }
        });
        final TextWatcher watcherA = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone minus cannot be parsed yet, so the other fields are left unchanged until
                // a digit follows.
                if (s.length() == 1 && s.charAt(0) == '-')
                    return;
                // A lone "." or "," (or either after a minus) is skipped for the same reason. Commas
                // are turned into dots so a decimal comma also parses.
                if (s.length() > 0 && !s.toString().matches("-?[.,]")) {
                    // The sign is stripped and remembered separately, so df only ever formats a
                    // non-negative magnitude and the minus is put back in front by hand.
                    String value = s.toString().replace(",", ".");
                    boolean minus = false;
                    if (value.charAt(0) == '-') {
                        value = value.substring(1, value.length());
                        minus = true;
                    }

                    // b = a / phi and ab = a · phi; for a=10 this writes b "6.18" and ab "16.18".
                    editText_b.setText(((minus) ? '-' : "") + df.format(Double.parseDouble(value) / phi));
                    editText_ab.setText(((!minus) ? "" : '-') + df.format(Double.parseDouble(value) * phi));
                }
            }
            public void afterTextChanged(Editable s) { }
        };
        final TextWatcher watcherB = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1 && s.charAt(0) == '-')
                    return;
                if (s.length() > 0 && !s.toString().matches("-?[.,]")) {
                    String value = s.toString().replace(",", ".");
                    boolean minus = false;
                    if (value.charAt(0) == '-') {
                        value = value.substring(1, value.length());
                        minus = true;
                    }

                    // a = b · phi; for b=10 this writes a "16.18".
                    editText_a.setText(((minus) ? '-' : "") + df.format(Double.parseDouble(value) * phi));
                    // This reads editText_a after the line above has set it, so the order matters.
                    // It parses the already formatted, three-decimal text of a (in the locale's own
                    // digits and decimal sign, with the leading minus dropped) plus b. For example,
                    // b=10 gives a=16.18 and ab=26.18, matching b·phi².
                    editText_ab.setText(((!minus) ? "" : '-') + df.format(Math.abs(df.parse(editText_a.getText().toString().replace("-", ""), new ParsePosition(0)).doubleValue()) + Double.parseDouble(value)));
                }
            }
            public void afterTextChanged(Editable s) { }
        };
        final TextWatcher watcherAb = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1 && s.charAt(0) == '-')
                    return;

                if (s.length() > 0 && !s.toString().matches("-?[.,]")) {
                    String value = s.toString().replace(",", ".");
                    boolean minus = false;
                    if (value.charAt(0) == '-') {
                        value = value.substring(1, value.length());
                        minus = true;
                    }

                    // a = ab / phi and b = ab / phi²; for ab=10 this writes a "6.18" and b "3.82",
                    // since 10 / 2.618 ≈ 3.8197.
                    editText_a.setText(((minus) ? '-' : "") + df.format(Double.parseDouble(value) / phi));
                    editText_b.setText(((!minus) ? "" : '-') + df.format(Double.parseDouble(value) / phi / phi));
                }
            }
            public void afterTextChanged(Editable s) {}
        };
        editText_a.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The field is emptied before its watcher is attached, so the clear itself
                    // triggers no recalculation and the user starts from a blank entry.
                    editText_a.setText("");
                    editText_a.addTextChangedListener(watcherA);
                }
                else {
                    // Once the watcher is detached, setText calls from the newly focused field's
                    // watcher update this field without recomputing the others from it.
                    editText_a.removeTextChangedListener(watcherA);
                }
            }
        });
        editText_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Same clear-then-attach order as field a, using watcherB.
                    editText_b.setText("");
                    editText_b.addTextChangedListener(watcherB);
                }
                else {
                    editText_b.removeTextChangedListener(watcherB);
                }
            }
        });
        editText_ab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Same clear-then-attach order, using watcherAb.
                    editText_ab.setText("");
                    editText_ab.addTextChangedListener(watcherAb);
                }
                else {
                    editText_ab.removeTextChangedListener(watcherAb);
                }
            }
        });
    }

    @Override
    protected void onResume(){
        // After resuming, the soft keyboard is requested for whichever of the three fields still
        // has focus; when none is focused, no request is made.
        super.onResume();

        EditText editText_a = (EditText) findViewById(R.id.editText_a);
        EditText editText_b = (EditText) findViewById(R.id.editText_b);
        EditText editText_ab = (EditText) findViewById(R.id.editText_ab);

        if (editText_a.isFocused()) {
            showSoftKeyboard(editText_a);
        } else if (editText_b.isFocused()) {
            showSoftKeyboard(editText_b);
        } else if (editText_ab.isFocused()) {
            showSoftKeyboard(editText_ab);
        }
    }

    /**
     * The request is posted to the view's message queue and runs 200 ms later on the UI thread,
     * with flags 0 for the default show behaviour.
     */
    private void showSoftKeyboard(View view) {
        // A final local lets the anonymous Runnable capture the view.
        final View finalView = view;
        finalView.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                      mgr.showSoftInput(finalView, 0);
                                  }
                              }
                , 200);
    }

    /**
     * Static and given an Activity, so the legend's touch listener passes MainActivity.this.
     */
    public static void hideSoftKeyboard (Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding is attempted only while the input method is accepting text and a view has focus.
        if (inputMethodManager.isAcceptingText() && activity.getCurrentFocus() != null) {
            // The window token of the currently focused view tells the input method which window's
            // keyboard to hide.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
