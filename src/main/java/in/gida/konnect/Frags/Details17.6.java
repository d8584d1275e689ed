package in.gida.konnect.Frags;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavelin.QUAVELIN;
import com.quavelin.dao.EDTDataModel;
import com.quavelin.dao.FTTHModel;
import com.quavelin.listeners.SdkCallBack;
import com.quavelin.listeners.SdkInitializeCallback;
import com.quavelin.util.ApiTag;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details17 {
    Details d0;
    public JSONObject data;
    private ViewGroup scon;
    QUAVELIN quavelin;
    Handler handler;
    boolean ztReceiverRegistered = true;
    boolean edtClicked = false;

    public void checkZerotouch(){
        try {
            boolean complete;
            if(G.zerotouch!=null){

                JSONObject zerotouch = G.zerotouch;
                complete = zerotouch.getString("id").equals(data.getString("id")) && zerotouch.has("complete");
            } else {
                File keyfile = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                byte[] b = new byte[0];
                if (keyfile.exists()) {
                    b = new byte[(int) keyfile.length()];
                    FileInputStream stream = new FileInputStream(keyfile.getPath());
                    stream.read(b);
                    stream.close();
                }
                if (b.length > 0) {
                    JSONObject file_data = new JSONObject(new String(b, "UTF-8"));
                    complete = file_data.getString("id").equals(data.getString("id")) && file_data.has("complete");
                } else {
                    complete = false;
                }
            }

            if(complete) {
                try {
                    if (ztReceiverRegistered) {
                        getActivity().unregisterReceiver(ztReceiver);
                    }
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TextView) gi(R.id.zt)).setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
                            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                            if(ztReceiverRegistered) {
                                getActivity().unregisterReceiver(ztReceiver);
                            }
                            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
                        }catch (Exception e){}
                    }
                });
                JSONArray arr = new JSONArray();
                arr.put(data);
                G.dbh.insertTasks(arr);

                G.zerotouch=null;
                File keyfile = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                if(keyfile.exists()){
                    //noinspection ResultOfMethodCallIgnored
                    keyfile.delete();
                }
            }
        }catch (Exception e){
        }
    }


    public void onBackPressed() {
        if (((d0.mapView.isActivated()) && (d0.mapView != null) && !(d0.mapView.isDestroyed()))) {
            d0.mapView.onDestroy();
        }
        try {
            if(ztReceiverRegistered){
                getActivity().unregisterReceiver(ztReceiver);
            }
        }catch (Exception e){}
    }

    private void initQuaveLin() {
        try {
            QUAVELIN.initialize(getActivity(),"KK","KK",data.getString("tmCity"),data.getString("mob"), data.getString("sr"), new SdkInitializeCallback() {

                @Override
                public void OnSuccess(QUAVELIN quavelin) {
                    Log.e("DHP_SDK","Initialize onSuccess: ");
                    Details17.this.quavelin = quavelin;
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("DHP_SDK","Initialize onFailure: "+msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getEDTData(int id, String command, String dpid) {
        ApiTag apiTag;

        if ((command == null) && (data.has("ftth"))) {
            apiTag = ApiTag.EDT_FTTH;
        } else if ((command == null) && !(data.has("ftth"))) {
            apiTag = ApiTag.COMPLETE;
        } else if (command.equalsIgnoreCase("snr_data")) {
            apiTag = ApiTag.SNR;
        } else if(command.equalsIgnoreCase("copper")) {
            apiTag = ApiTag.COPPER_RULES;
        } else if (command.equalsIgnoreCase("bridgetap")) {
            apiTag = ApiTag.BRIDGE_TAP;
        } else if (command.equalsIgnoreCase("length")) {
            apiTag = ApiTag.LENGTH;
        }else if (command.equalsIgnoreCase("DataRate")) {
            apiTag = ApiTag.DATE_RATE;
        }else if (command.equalsIgnoreCase("opticalpower")) {
            apiTag = ApiTag.EDT_OPTICAL_POWER;
        }else if(!data.has("ftth")){
            apiTag = ApiTag.COMPLETE;
        }else{
            apiTag = ApiTag.EDT_FTTH;
        }

        if(!data.has("ftth")){//complete-copper
            quavelin.getEDTData(id, (command!= null) ? command : "complete", dpid, new SdkCallBack() {
                @Override
                public void onSdkResponse(Object responseObj, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    EDTDataModel api_Response = (EDTDataModel) responseObj;

                    if(api_Response.getStatusCode()==null){
                        showEdtErrorMessage();
                    }
                    if(api_Response.getMessage().equalsIgnoreCase("Try After 5 Minutes")){
                        ((Main) getActivity()).showDialog(R.string.retry,R.string.a17edtRushedErrMsg,R.string.close,null);
                    } else {
                        scon.setVisibility(View.VISIBLE);
                        showEdtCopperInputFields(scon,api_Response);
                    }
                }

                @Override
                public void onError(String error, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(error);
                }

                @Override
                public void onApiException(Throwable e, String errorMsg) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(errorMsg);
                }
            },"30000", apiTag);
        }else{//complete-ftth
            quavelin.getFTTHdata(dpid, new SdkCallBack() {
                @Override
                public void onSdkResponse(Object responseObj, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    FTTHModel api_Response = (FTTHModel) responseObj;

                    if(api_Response.getStatusCode()==null){
                        showEdtErrorMessage();
                    }
                    scon.setVisibility(View.VISIBLE);
                    showEdtFtthFields(scon,api_Response);
                }

                @Override
                public void onError(String error, int messageCode) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(error);
                }

                @Override
                public void onApiException(Throwable e, String errorMsg) {
                    ((Main) getActivity()).dismissDialog();
                    edtClicked = true;
                    showEdtErrorMessage();
                    logEDTError(errorMsg);
                }
            },"30000", apiTag);
        }
        ((Main) getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg,null,null);
    }
}
