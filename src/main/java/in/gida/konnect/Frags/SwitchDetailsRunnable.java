/*
 * When run, asks Main to switch to the details view for the record held by the Details21 reached
 * through the CBFT callback, callable and listener chain.
 */
package in.gida.konnect.Frags;

import in.gida.konnect.Main;

class SwitchDetailsRunnable implements Runnable {
    final CbftNetworkCallback callback;
    SwitchDetailsRunnable(CbftNetworkCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        ((Main) callback.callable.listener.details.getActivity()).switchDetails(callback.callable.listener.details.data);
    }
}
