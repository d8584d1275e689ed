/*
 * Shows a drawing pad for a signature with cancel, clear and save buttons. Setup runs once from
 * onActivityCreated. Saving stores the drawn image in G and then calls G.onSignatureCB before the
 * activity hides the pad.
 */
package in.gida.konnect.Frags;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

public class SignatureFrag extends Fragment {


	Handler handler;
	
	boolean isInit = false;
	
	SignatureView sv;
	
	boolean signature = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_signature, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init()
	{
		// Runs once per instance, and only after the layout exists, because every step below looks
		// up views in it.
		if(isInit || getView() == null)
			return;
		
		isInit = true;
		
		handler = new Handler();

		getView().findViewById(R.id.sigcancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main)getActivity()).hideSignature();
			}
		});

		getView().findViewById(R.id.sigsave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A pad that was never drawn on shows a dialog and stays open.
				if(!sv.hasSignature) {
					((Main)getActivity()).showDialog(R.string.camnopictit, R.string.camnosignmsg,R.string.ok, null);
					
				}
				else {

					// The PNG bytes must be stored before the callback runs, because the callback
					// takes no arguments and reads them from G. A failing callback still lets the
					// pad close.
					G.onSignatureCbData = sv.getSignature();

					try {
						G.onSignatureCB.call();
					} catch (Exception e) { }

					((Main)getActivity()).hideSignature();
				}

			}
		});

		sv = (SignatureView)getView().findViewById(R.id.sv);
		getView().findViewById(R.id.sigclick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sv.clearSignature();
			}
		});

	}
}
