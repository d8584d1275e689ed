/*
 * When the verify row is tapped, checks for an "eotp" value in the details data and asks for input
 * if there is none. Otherwise it posts an app17VerifyOTP request with the task id and the entered
 * code, and VerifyOtpCallback handles the reply.
 */
package in.gida.konnect.Frags;

import android.view.View;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyOtpClickListener implements View.OnClickListener {
	final PlansResponseCallback response;

	VerifyOtpClickListener(PlansResponseCallback pp) {
		this.response = pp;
	}

	@Override
	public void onClick(View view) {

		JSONObject j = new JSONObject();
		// Only the presence of the "eotp" key is checked here, not its content.
		if (!response.toggle.details.data.has("eotp"))
			((Main) response.toggle.details.getActivity()).showDialog(R.string.missinginput,
					"Please enter otp to verify", R.string.close, null);
		else {
			try {
				j.put("fun", "app17VerifyOTP");
				j.put("type", "S2S");
				// A missing "id" or "eotp" makes getString throw before the request is sent.
				j.put("taskId", response.toggle.details.data.getString("id"));
				j.put("appId", "app17");
				j.put("otp",
						response.toggle.details.data.getString("eotp"));

				NetworkHandler fetchtext = new NetworkHandler();
				fetchtext.execute(j,
						new VerifyOtpCallback(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			((Main) response.toggle.details.getActivity()).showDialog(R.string.wait,
					R.string.verifysr, null, null);
		}
	}
}
