/*
 * Finds, reads and drives views by the text a user sees, walking a window's decor view depth-first
 * and skipping every view that is not VISIBLE, together with its children. texts gathers the
 * non-empty TextView texts in layout order. tap locates a view by its text, content description or
 * hint and activates it the way a touch would. type fills a text field and fires its editor
 * action. draw turns dot numbers into a one-finger gesture on the pattern view.
 */
package acr.browser.proxybrowser_globalappstudio;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts a user sees on a screen. */
public final class Screens {
    /**
     * The list follows the depth-first walk, so tests can compare exact sequences such as a list's
     * header and rows.
     */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the visible view that shows this text. */
    public static void click(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the visible view under root that shows (or is described or hinted by) this text, as an
     * item where a list holds it; a tapped text field takes the focus.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        // If the view sits anywhere inside an AdapterView, the tap becomes an item click on the
        // ancestor that is the adapter's direct child, because list rows respond through the
        // list's item listener rather than through their own clicks.
        for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // A text field is focused rather than clicked, so a following type call writes into it.
        if (view instanceof EditText) view.requestFocus();
        else view.performClick();
    }

    /** Enters text in the focused (else the first) text field and presses its action key. */
    public static void type(Activity activity, String text) {
        type(activity.getWindow().getDecorView(), text);
    }

    /** The same, in the text fields under root. */
    public static void type(View root, String text) {
        // findFocus returns null when nothing under root has focus; then the first shown text
        // field is used, and if there is none, field is null and the call throws.
        View focused = root.findFocus();
        EditText field = focused instanceof EditText ? (EditText) focused : first(root);
        field.requestFocus();
        field.setText(text);
        // Masking with IME_MASK_ACTION keeps only the action part of the field's imeOptions, so
        // its editor action listener receives the same action as a press of the keyboard's action
        // key.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    static EditText first(View view) {
        // isShown also requires every ancestor to be visible, so fields inside hidden containers
        // are skipped.
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = first(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Tried in order (text, then content description, then an EditText's hint); the first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (text.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof EditText && text.contentEquals(String.valueOf(((EditText) view).getHint()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank labels and empty fields don't appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the dots (ids row * 3 + column) on the activity's pattern view with one finger. */
    public static void draw(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.pattern_lock_view);
        // Each dot sits at the centre of one third of the view; for a 300 by 300 view, dot 5 (row
        // 1, column 2) is touched at (250, 150).
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, w * (dots[i] % 3 + .5f), h * (dots[i] / 3 + .5f), 0));
        }
        // The lift ends the single-finger gesture that ACTION_DOWN began.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
