/*
 * Handles the server reply to the CBFT create request, reaching the activity and the record
 * through the callable, listener and Details21 chain. It first dismisses the waiting dialog and
 * then branches on the reply. A null reply means no network, and "fail" and "invalidStatus" are
 * fixed strings. Anything else is parsed as JSON. On "invalidStatus" the record is removed from
 * the local database and from G.data21Companies and the pager is reset. On a reply carrying
 * "cbftId" the id is stored in the record, the company entry is saved to the database, and the
 * details view is switched two seconds later.
 */
package in.gida.konnect.Frags;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CbftNetworkCallback implements NetworkCallback {
    final CbftCallable callable;

    CbftNetworkCallback(CbftCallable callable){
       this.callable = callable;
    }
    @Override
    public void onComplete(String result) {

        ((Main) callable.listener.details.getActivity()).dismissDialog();
        if (result == null) {
            ((Main) callable.listener.details.getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
        } else if (result.equals("fail")) {

            ((Main) callable.listener.details.getActivity()).showDialog(R.string.app21_fail, R.string.app21_fail_cbftc, R.string.close, null);
        } else if (result.equals("invalidStatus")) {
            ((Main) callable.listener.details.getActivity()).showDialog(R.string.error, R.string.a21conflict, R.string.close, null);
            try {
                // The company entry is read before anything is deleted so that its own "id" value
                // can serve as the key for the map removal below.
                JSONObject temp = G.data21Companies.get(callable.listener.details.data.getString("id"));

                G.dbh.deleteApp21Accounts(callable.listener.details.data.getLong("id"));
                G.data21Companies.remove(temp.getString("id"));
                // The map view is paused only while it still exists, before the pager is reset.
                if (!callable.listener.details.details.mapView.isDestroyed()) {

                    callable.listener.details.details.mapView.onPause();

                }
                ((Main) callable.listener.details.getActivity()).resetPager();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            try {

                JSONObject obj = new JSONObject(result);
                // A JSON reply that has neither cbftId nor both businessError and msg shows
                // nothing more, because the waiting dialog was already dismissed.
                if (obj.has("cbftId")) {
                    callable.listener.details.data.put("cbftId", obj.getString("cbftId"));
                    JSONObject temp = G.data21Companies.get(callable.listener.details.data.getString("id"));
                    JSONArray arr = new JSONArray();
                    // The entry is wrapped in a one-element array because insertApp21Accounts
                    // takes a JSONArray.
                    arr.put(temp);

                    G.dbh.insertApp21Accounts(arr);
                    ((Main) callable.listener.details.getActivity()).showDialog(R.string.app21_success, "CBFT task has been created successfully. CBFT Id - " + callable.listener.details.data.getString("cbftId") , R.string.cancel, null);
                    // The switch is posted on the fragment's handler to run 2000 ms later, after
                    // the success dialog has been shown.
                    callable.listener.details.handler.postDelayed(new SwitchDetailsRunnable(this),2000);
                } else if (obj.has("businessError") && obj.has("msg")) {
                    ((Main) callable.listener.details.getActivity()).showDialog(R.string.error, "Message received from CBFT :- " + obj.getString("msg"), R.string.cancel, null);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
