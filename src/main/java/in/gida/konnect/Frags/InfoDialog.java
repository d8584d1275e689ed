/*
 * Builds a modal dialog from the fragment arguments: a title, an optional HTML message, an
 * optional text input, a tappable list or an autocomplete field built from a JSON array string,
 * and up to three buttons. The factory methods only pack strings into the arguments bundle, and
 * onCreateDialog reads them back to decide which views to show and how to wire them. The dialog
 * and its caller exchange results through static fields on G. Each callback field is read at the
 * moment of the click, so it must already be set by then. The dialog writes the chosen text or
 * index into the matching data field, calls the callback, and then sets the callback fields back
 * to null.
 */
package in.gida.konnect.Frags;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import in.gida.konnect.G;
import in.gida.konnect.R;

import org.json.JSONArray;

public class InfoDialog extends DialogFragment {
    /**
     * Two-button form with a title, an HTML message and the positive and negative labels. A null
     * label makes onCreateDialog hide that button.
     */
    public static final InfoDialog newInstance(String title, String msg, String positiveBtn, String negativeBtn) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(2);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("negativeBtn", negativeBtn);
        args.putString("positiveBtn", positiveBtn);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Also stores "positive2Btn", and only this factory sets it, so it is the only way the middle
     * positive button becomes visible.
     */
    public static final InfoDialog newInstance(String title, String msg, String positiveBtn, String positive2Btn, String negativeBtn) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(2);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("negativeBtn", negativeBtn);
        args.putString("positiveBtn", positiveBtn);
        args.putString("positive2Btn", positive2Btn);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Only this factory stores "inputHint", and a non-null hint is what makes onCreateDialog show
     * the text field. inputVal pre-fills the field, and inputType picks the keyboard: "number",
     * "email", or null for multi-line text.
     */
    public static final InfoDialog newInstance(String title, String msg, String positiveBtn, String negativeBtn, String inputHint, String inputVal, String inputType) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(2);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("negativeBtn", negativeBtn);
        args.putString("positiveBtn", positiveBtn);
        args.putString("inputHint", inputHint);
        args.putString("inputVal", inputVal);
        args.putString("inputType", inputType);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * arr must be a JSON array string. isList true renders it as tappable rows and false as an
     * autocomplete field, stored as "Yes" or "No" because only this factory sets that key. A null
     * msg is not stored, so the message view stays hidden.
     */
    public static final InfoDialog newInstance(String title, String positiveBtn, String negativeBtn, String arr, boolean isList, String msg) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(2);
        args.putString("title", title);
        if (msg != null) {
            args.putString("msg", msg);
        }
        args.putString("arr", arr);
        args.putString("negativeBtn", negativeBtn);
        args.putString("positiveBtn", positiveBtn);
        if (isList)
            args.putString("isList", "Yes");
        else
            args.putString("isList", "No");

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a translucent, title-less theme. The visible frame comes from the dialog_bg
        // drawable set on the window below.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);

        TextView titleTV = (TextView) view.findViewById(R.id.info_title);
        titleTV.setText(getArguments().getString("title"));

        TextView msgTV = (TextView) view.findViewById(R.id.info_msg);
        // The scrolling movement method lets a long message scroll inside its TextView.
        msgTV.setMovementMethod(new ScrollingMovementMethod());
        String htmlStr = getArguments().getString("msg");
        // A null or empty message hides the TextView (GONE), so it takes no space in the layout.
        if (htmlStr != null && htmlStr.length() > 0) {
            msgTV.setText(Html.fromHtml(htmlStr));
        }
        else {
            msgTV.setVisibility(View.GONE);
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
        dialog.getWindow().setContentView(view);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the display width in pixels minus 60, so a 1080-pixel display gives 1020.
        // The height follows the content.
        lp.width = size.x - 60;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // dimAmount only has an effect together with FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;

        if (getArguments().containsKey("isList")) {
            if (getArguments().getString("isList").equals("No")) {
                // Autocomplete dialogs are moved 20 pixels down from centre. Their branch further
                // down also switches the window gravity to TOP and the width to full.
                lp.y = 20;
            }
        }

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setAttributes(lp);

        if (getArguments().getString("inputHint") != null) {
            EditText titleET = (EditText) view.findViewById(R.id.info_input);
            // Remembered so hideKeyboard can close the soft keyboard for this field.
            curEdit = titleET;
            titleET.setVisibility(View.VISIBLE);
            titleET.setHint(getArguments().getString("inputHint"));

            String value = getArguments().getString("inputVal");
            if (value != null && value.length() > 0) {
                titleET.setText(value);
            }

            titleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's GO action works like the positive button: it stores the text,
                    // dismisses, calls the positive callback and clears the positive and negative
                    // callbacks. Here dismiss() comes before the callback. Returning false leaves
                    // the event to default handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        EditText titleET = (EditText) view.findViewById(R.id.info_input);
                        G.onDialogPositiveCBData = (titleET.getVisibility() == View.VISIBLE) ? titleET.getText().toString() : "";
                        dialog.dismiss();

                        if (G.onDialogPositiveCB != null) {
                            try {
                                G.onDialogPositiveCB.call();
                            }
                            catch (Exception e) {
                            }
                        }

                        G.onDialogPositiveCB = null;
                        G.onDialogNegativeCB = null;
                    }

                    return false;
                }
            });

            String type = getArguments().getString("inputType");
            // Defaults to multi-line text. "number" switches to the phone input class and "email"
            // adds the email-address variation. Any other string keeps the default.
            int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (type != null) {
                if (type.equals("number")) {
                    inputType = InputType.TYPE_CLASS_PHONE;
                }
                else if (type.equals("email")) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                }
            }
            titleET.setInputType(inputType);
            // Only when no type was given is the field limited to five lines with the IME action
            // set to none.
            if (type == null) {
                titleET.setMaxLines(5);
                titleET.setImeOptions(EditorInfo.IME_ACTION_NONE);
            }
        }

        if (getArguments().getString("isList") != null) {
            if (getArguments().getString("isList").equals("Yes")) {
                ScrollView sv = (ScrollView) view.findViewById(R.id.scrollCon);
                sv.setVisibility(View.VISIBLE);

                LinearLayout listCon = (LinearLayout) view.findViewById(R.id.listCon);
                try {
                    // The parsed array is kept in the arr field, and each entry becomes one row.
                    // If reading the array throws, the empty catch stops adding rows and keeps any
                    // rows already added.
                    arr = new JSONArray(getArguments().getString("arr"));

                    for (int i = 0; i < arr.length(); i++) {
                        TextView tv = new TextView(getActivity());
                        tv.setText(arr.getString(i));
                        tv.setBackgroundResource(R.drawable.info_list_bg);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        String tv_str = arr.getString(i);
                        // Entries containing a non-breaking space use a monospace face at 14sp
                        // instead of 16sp, so every character has the same width.
                        if (tv_str.matches(".*\\u00A0.*")) {
                            tv.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                        tv.setPadding(G.dpToPx(15, getActivity()), G.dpToPx(5, getActivity()), G.dpToPx(10, getActivity()), G.dpToPx(10, getActivity()));
                        // This CENTER gravity is replaced by BOTTOM a few lines later, and only
                        // the last setting applies.
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tv.setMinHeight(G.dpToPx(35, getActivity()));
                        lp2.gravity = Gravity.BOTTOM;
                        tv.setGravity(Gravity.BOTTOM);
                        // The row's position is stored as its tag, and the click handler parses it
                        // back into onDialogListCBIndex.
                        tv.setTag(Integer.valueOf(i));
                        tv.setLayoutParams(lp2);
                        listCon.addView(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView tv = (TextView) v;
                                // Stores the row text and index, dismisses, then calls
                                // onDialogListCB without a null check. Any exception from the call
                                // is printed and swallowed.
                                G.onDialogListCBData = tv.getText().toString();
                                G.onDialogListCBIndex = Integer.parseInt(tv.getTag().toString());
                                dialog.dismiss();

                                try {
                                    G.onDialogListCB.call();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            else {
                try {
                    Window window = dialog.getWindow();
                    // The window is moved to the top and stretched to full width. This overrides
                    // the centred layout set earlier.
                    window.setGravity(Gravity.TOP);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    final AutoCompleteTextView autoComplete = (AutoCompleteTextView) view.findViewById(R.id.info_ac);
                    autoComplete.setVisibility(View.VISIBLE);

                    arr = new JSONArray(getArguments().getString("arr"));
                    String[] values = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        values[i] = arr.getString(i);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.adapter_layout, values);
                    // Suggestions appear only after two characters have been typed.
                    autoComplete.setThreshold(2);
                    autoComplete.setAdapter(adapter);

                    autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // i is the position in the adapter's current, filtered list, so the
                            // item is taken from the adapter and not from arr.
                            Object item = autoComplete.getAdapter().getItem(i);

                            // The chosen suggestion becomes the positive data, the same field the
                            // text input and positive button fill.
                            G.onDialogPositiveCBData = item.toString();
                            dialog.dismiss();

                            if (G.onDialogPositiveCB != null) {
                                try {
                                    G.onDialogPositiveCB.call();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            G.onDialogPositiveCB = null;
                            G.onDialogNegativeCB = null;

                            // Here view is the clicked suggestion row, which hides the outer
                            // content view. toggleSoftInput flips the keyboard's current state; it
                            // does not force it shown or hidden.
                            view.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    });
                }
                catch (Exception e) {
                }
            }
        }

        Button positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
        Button negativeBtn = (Button) view.findViewById(R.id.negativeBtn);

        String positiveT = getArguments().getString("positiveBtn");
        String positive2T = getArguments().getString("positive2Btn");
        String negativeT = getArguments().getString("negativeBtn");

        // A null label hides the button, so its listener is never set.
        if (positiveT != null) {
            positiveBtn.setText(positiveT);

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText titleET = (EditText) view.findViewById(R.id.info_input);
                    // Sends the input text if the field is visible, otherwise an empty string. The
                    // callback runs before dismiss(), so it can still read the dialog's state.
                    G.onDialogPositiveCBData = (titleET.getVisibility() == View.VISIBLE) ? titleET.getText().toString() : "";

                    if (G.onDialogPositiveCB != null) {
                        try {
                            G.onDialogPositiveCB.call();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // After the callback runs, the dialog closes, all three button callbacks are
                    // cleared and the keyboard is hidden.
                    dialog.dismiss();
                    G.onDialogPositiveCB = null;
                    G.onDialogNegativeCB = null;
                    G.onDialogPositive2CB = null;
                    hideKeyboard();
                }
            });
        }
        else {
            positiveBtn.setVisibility(View.GONE);
        }

        if (positive2T != null) {
            Button positive2Btn = (Button) view.findViewById(R.id.positive2Btn);
            positive2Btn.setVisibility(View.VISIBLE);
            positive2Btn.setText(positive2T);

            positive2Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second positive button writes nothing to onDialogPositiveCBData, and
                    // exceptions from its callback are ignored. Unlike the other buttons, it does
                    // not hide the keyboard.
                    if (G.onDialogPositive2CB != null) {
                        try {
                            G.onDialogPositive2CB.call();
                        }
                        catch (Exception e) {
                        }
                    }

                    dialog.dismiss();
                    G.onDialogPositiveCB = null;
                    G.onDialogNegativeCB = null;
                    G.onDialogPositive2CB = null;
                }
            });
        }

        if (negativeT != null) {
            negativeBtn.setText(negativeT);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the negative callback and ignores any exception it throws. It then
                    // dismisses, clears the three button callbacks and hides the keyboard.
                    if (G.onDialogNegativeCB != null) {
                        try {
                            G.onDialogNegativeCB.call();
                        }
                        catch (Exception e) {
                        }
                    }

                    dialog.dismiss();
                    G.onDialogPositiveCB = null;
                    G.onDialogNegativeCB = null;
                    G.onDialogPositive2CB = null;
                    hideKeyboard();
                }
            });
        }
        else {
            negativeBtn.setVisibility(View.GONE);
        }

        dialog.setCancelable(false);
        // Touching outside the window does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Also clears onDialogListCB, which the button handlers leave alone.
                // onDialogDismissCB is not cleared here.
                G.onDialogPositiveCB = null;
                G.onDialogNegativeCB = null;
                G.onDialogListCB = null;
                G.onDialogPositive2CB = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                G.onDialogPositiveCB = null;
                G.onDialogNegativeCB = null;
                G.onDialogListCB = null;
                G.onDialogPositive2CB = null;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Runs when the Back key is released. It calls G.onDialogDismissCB
                // and then clears it and the button and list callbacks.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (G.onDialogDismissCB != null) {
                        try {
                            G.onDialogDismissCB.call();
                        } catch (Exception e) {
                        }
                    }

                    G.onDialogDismissCB = null;
                    G.onDialogPositiveCB = null;
                    G.onDialogNegativeCB = null;
                    G.onDialogListCB = null;
                    G.onDialogPositive2CB = null;
                }

                // Returning false does not consume the key, so Back still reaches the dialog's own
                // handling.
                return false;
            }
        });

        return dialog;
    }

    /**
     * arr holds the last parsed list or autocomplete entries. curEdit is the input field whose
     * keyboard hideKeyboard may need to close.
     */
    JSONArray arr;
    EditText curEdit;

    /**
     * Hides the soft keyboard using curEdit's window token and clears its focus. It then sets
     * curEdit to null, so later calls do nothing until the field is shown again. Any exception is
     * ignored.
     */
    public void hideKeyboard() {
        try {
            if (curEdit != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(curEdit.getWindowToken(), 0);
                if (curEdit.hasFocus()) {
                    curEdit.clearFocus();
                }

                curEdit = null;
            }
        } catch (Exception e) {
        }
    }
}
