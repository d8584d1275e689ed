/*
 * Shows the user's stored messages as a list and opens one at a time in a detail pane. init reads
 * the messages on a worker thread, then posts back to the thread that created the fragment's
 * Handler to bind MessageAdapter and the item-click listener. A click passes the chosen JSONObject
 * to showMessage, which swaps the list for msgcon and fills it. The shared fields isMsgOpen and
 * currentMessage let onBackPress close the detail pane and let onFileClick find the tapped
 * attachment. showMessage relies on the posted runnable having already set list and msgcon.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.MessageAdapter;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Messages extends Fragment {

    ListView list;
    Handler handler;
    JSONArray msgs;
    MessageAdapter adp;
    LinearLayout msgcon;
    JSONObject currentMessage;
    /**
     * True while the detail pane is showing; onBackPress reads it to decide whether to consume the
     * back press.
     */
    boolean isMsgOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_messages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init uses getView(), which is only available once onCreateView has returned.
        init();
    }

    private void init(){
        // The no-argument Handler is bound to the current thread's Looper, so the runnable posted
        // below runs on this lifecycle thread.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                msgs = G.dbh.getMessages();
                // When there are no messages, Main shows a dialog and hides this screen, and the
                // method returns without ever assigning list or msgcon.
                if(msgs.length()<1){
                    ((Main)getActivity()).showDialog(R.string.nomessages,R.string.nomessagesmsg,Integer.valueOf(R.string.close),null);
                    ((Main)getActivity()).hideMessages();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adp = new MessageAdapter(msgs);
                            list = getView().findViewById(R.id.msglist);
                            list.setAdapter(adp);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // position indexes msgs directly, which is the same array
                                        // the adapter was built from, so rows and objects line up.
                                        showMessage(msgs.getJSONObject(position));
                                    } catch (Exception ignored) {                                    }
                                }
                            });
                            msgcon = getView().findViewById(R.id.msgcon);
                        } catch (Exception ignored) {                        }
                    }
                });
            }
        }).start();
    }

    private void hideMessage(){
        isMsgOpen = false;
        list.setVisibility(View.VISIBLE);
        msgcon.setVisibility(View.GONE);
    }

    private void showMessage(JSONObject o){
        try {
            isMsgOpen = true;
            currentMessage = o;
            list.setVisibility(View.GONE);
            msgcon.setVisibility(View.VISIBLE);
            String msg = o.getString("msg");
            // message fields are separated by "$$$$"
            String[] msgp = msg.split("\\$\\$\\$\\$");
            TextView tv = getView().findViewById(R.id.msgtit);
            // A field 3 longer than three characters is used as the title, and field 0 becomes the
            // sender line. With field 3 "Hi" (two characters), field 0 is the title and the sender
            // view is hidden.
            if(msgp[3].length()>3) tv.setText(Html.fromHtml(msgp[3]));
            else tv.setText(Html.fromHtml(msgp[0]));
            if(msgp[3].length()>3){tv = getView().findViewById(R.id.from);tv.setText(msgp[0]);}
            getView().findViewById(R.id.from).setVisibility(msgp[3].length()>3?View.VISIBLE:View.GONE);
            tv = getView().findViewById(R.id.msgdt);
            tv.setText(o.getString("dt"));
            tv = getView().findViewById(R.id.msgcnt);
            tv.setText(Html.fromHtml(msgp[4]));
            // Attachment rows are rebuilt only when field 2 is non-empty. removeAllViews first
            // drops the rows left from the previously opened message.
            if (msgp[2].length()>0){
                LinearLayout filesContainer = getView().findViewById(R.id.files);
                filesContainer.removeAllViews();
                JSONArray files = o.getJSONArray("files");
                TextView tvTitle = new TextView(getActivity());
                tvTitle.setText("Attached Files");
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                filesContainer.addView(tvTitle);
                for (int i=0;i<files.length();i++){
                    JSONObject file = files.getJSONObject(i);
                    RelativeLayout template = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_static_text, null);
                    ((TextView)template.getChildAt(0)).setText(file.getString("name"));
                    ((TextView)template.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // The tag stores the row's index as a string. onFileClick parses it back and
                    // looks it up in currentMessage, which is this same o.
                    template.setTag(String.valueOf(i));
                    template.setOnClickListener(onFileClick);
                    template.getChildAt(1).setVisibility(View.GONE);
                    filesContainer.addView(template);
                }
            }
            // Visibility needs field 2 to be longer than three characters, while rows are built
            // for any non-empty value.
            getView().findViewById(R.id.files).setVisibility(msgp[2].length()>3?View.VISIBLE:View.GONE);
        } catch (Exception ignored) {      }
    }

    /**
     * Returning true tells the caller this press only closed the detail pane; false leaves
     * handling to the host.
     */
    public boolean onBackPress(){
        if(isMsgOpen){
            hideMessage();
            return true;
        }else return false;
    }

    private View.OnClickListener onFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int i = Integer.parseInt(v.getTag().toString());
                JSONArray files = currentMessage.getJSONArray("files");
                JSONObject file = files.getJSONObject(i);
                // The download path is "/var/www" plus loc with every "temp" removed, encoded but
                // keeping "/". For example, loc "/temp/a.pdf" becomes "/var/www//a.pdf". The name
                // and mime are sent encoded as n and t, and ACTION_VIEW hands the link to whatever
                // app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(G.url2+"/scripts/download.php?fn="+Uri.encode("/var/www"+file.getString("loc").replaceAll("temp", ""), "/")+"&n="+Uri.encode(file.getString("name"))+"&t="+Uri.encode(file.getString("mime"))));
                startActivity(intent);
            }catch (Exception ignored){}
        }
    };

}
