/*
 * Handles a click by showing a confirm/cancel dialog about creating a CBFT task and storing a new
 * CbftCallable in the shared static G.onDialogPositiveCB slot, replacing whatever it held before.
 */
package in.gida.konnect.Frags;

import android.view.View;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

class CbftClickListener implements View.OnClickListener {
    final Details21 details;
    CbftClickListener(Details21 details){
        this.details = details;
    }
    @Override
    public void onClick(View v) {
        ((Main)details.getActivity()).showDialog(R.string.confirm,R.string.app21_create_cbft,R.string.confirm,R.string.cancel);
        G.onDialogPositiveCB=new CbftCallable(this);
    }
}
