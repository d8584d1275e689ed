/*
 * Lets the user set a four-digit PIN, checks its pattern locally, then sends it to the server and
 * records that a PIN exists. init, run from onActivityCreated, finds the two entry fields and the
 * buttons through the activity and wires the keyboard actions and the save button to savePin.
 * savePin checks the length, the digit pattern and that both entries match, then posts a
 * "saveNewAppPin" request through NetworkHandler. A successful reply writes "hasPin" to shared
 * preferences and hands control to Main.onLogin, and the logout button delegates to Main.logout.
 */
package in.gida.konnect.Frags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetPin extends Fragment {
    EditText pw1, pw2;
    Handler handler;
    SharedPreferences sp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_getpin, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init() {
        handler = new Handler();
        sp = getActivity().getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached, which holds once onActivityCreated has run.
        pw1 = (EditText)getActivity().findViewById(R.id.pw1);
        // pw2 is assigned a few lines below; this listener only runs on a later keyboard action,
        // by which time pw2 is set.
        pw1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT)
                    pw2.requestFocus();
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        pw2 = (EditText)getActivity().findViewById(R.id.pw2);
        pw2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO)
                    savePin();
                return false;
            }
        });
        getActivity().findViewById(R.id.savePinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin();
            }
        });
        getActivity().findViewById(R.id.logoutPinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main)getActivity()).logout();
            }
        });
    }
    private void savePin() {
        String pw1Val = pw1.getText().toString();
        String pw2Val = pw2.getText().toString();
        // Only the first entry's length is checked here; the second entry is compared with it
        // after the pattern checks.
        if(pw1Val == null || pw1Val.length() != 4) {
            ((Main)getActivity()).showDialog(R.string.invalidpw, R.string.invalidpwmsg, R.string.ok, null);
            return;
        }
        try {
            // no consecutive
            String[] parts = pw1Val.split("");
            ArrayList<Integer> digits = new ArrayList<>();
            boolean isAsc = true, isDesc = true;
            for(int i=0; i<parts.length; i++) {
                if(parts[i].length() > 0) {
                    Integer j = Integer.parseInt(parts[i]);
                    if(j == null) continue;
                    // A repeated digit rules out a straight run, so both flags drop, and the digit
                    // is not added again, which leaves digits holding the distinct digits in
                    // order. Example: "1123" gives digits [1, 2, 3] with both flags false, so it
                    // passes.
                    if(digits.contains(j)) {
                        isAsc = isDesc = false;
                        continue;
                    }
                    // To stay ascending, each digit after the first must be one more than the
                    // previous, as in "1234"; to stay descending, it must be one less, as in
                    // "4321". "1357" fails both at its second digit.
                    if(digits.size() > 0 && isAsc) {
                        if (j != digits.get(digits.size() - 1) + 1)
                            isAsc = false;
                    }
                    if(digits.size() > 0 && isDesc) {
                        if (j != digits.get(digits.size() - 1) - 1)
                            isDesc = false;
                    }
                    digits.add(j);
                }
            }
            // Rejects fewer than two distinct digits, e.g. "1111" leaves only [1], and any purely
            // ascending or descending run.
            if(digits.size() < 2  || isAsc || isDesc) {
                ((Main)getActivity()).showDialog(R.string.invalidpw, R.string.invalidpwformat, R.string.ok, null);
                return;
            }
        } catch(Exception e) {}
        if(pw1Val.equals(pw2Val) == false) {
            ((Main)getActivity()).showDialog(R.string.error, R.string.pinmismatch, R.string.close, null);
            // Only the confirmation field is cleared, so the user re-types just that one.
            pw2.setText("");
            return;
        }
        try {
            JSONObject d = new JSONObject();
            d.put("fun", "saveNewAppPin");
            d.put("id", G.user.id);
            d.put("pw1", pw1Val);
            d.put("pw2", pw2Val);
            (new NetworkHandler()).execute(d, new NetworkCallback() {
                @Override
                public void onComplete(String data) {
                    ((Main) getActivity()).dismissDialog();
                    if (data == null)
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.ok, null);
                    else if (data.equals("fail"))
                        ((Main) getActivity()).showDialog(R.string.error, R.string.pinsaveerrormsg, R.string.ok, null);
                    else {
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("hasPin", "Yes");
                        // commit writes synchronously, so "hasPin" is stored before onLogin runs.
                        ed.commit();
                        ((Main) getActivity()).onLogin();
                    }
                }
            });
            ((Main)getActivity()).showDialog(R.string.saving, R.string.pinsavewait, null, null);
        } catch(Exception e) {}
    }
}
