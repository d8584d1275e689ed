/*
 * Sends the request that creates a CBFT task for the record shown in a Details21 fragment, reached
 * through the click listener. It adds the record's id, the optional "a" field as appId and the
 * server function name, posts them through NetworkHandler with a CbftNetworkCallback, and then
 * shows a waiting dialog.
 */
package in.gida.konnect.Frags;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

class CbftCallable implements Callable<JSONObject> {
    final CbftClickListener listener;

    CbftCallable(CbftClickListener listener){
       this.listener = listener;
    }
    @Override
    public JSONObject call() throws Exception {
        try{
            JSONObject obj=new JSONObject();
            if(listener.details.data.has("id")) {
                obj.put("taskId", listener.details.data.getString("id"));
                // appId falls back to "app21" when the record has no "a" field.
                obj.put("appId",listener.details.data.has("a")?listener.details.data.getString("a"):"app21");
                obj.put("fun", "app21CreateCBFTTask");
                new NetworkHandler().execute(obj, new CbftNetworkCallback(this));
            }
            ((Main)listener.details.getActivity()).showDialog(R.string.saving,R.string.app21_wait_cbft_create,null,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Always returns null; the server reply is handled asynchronously by CbftNetworkCallback.
        return null;
    }
}
