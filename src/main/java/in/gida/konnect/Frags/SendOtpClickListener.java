/*
 * When the send row is tapped, posts an app17SendOTP request of type "S2S" for the current task.
 * It passes itself to SendOtpCallback so the reply handler can reveal the two hidden rows this
 * listener holds.
 */
package in.gida.konnect.Frags;

import android.view.View;
import android.widget.RelativeLayout;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import org.json.JSONException;
import org.json.JSONObject;

class SendOtpClickListener implements View.OnClickListener {
	final PlansResponseCallback response;
	final RelativeLayout eotpRl;
	final RelativeLayout sendRl;

	SendOtpClickListener(PlansResponseCallback pp, RelativeLayout eotpRl,
			RelativeLayout sendRl) {
		this.response = pp;
		this.eotpRl = eotpRl;
		this.sendRl = sendRl;
	}

	@Override
	public void onClick(View view) {
		JSONObject j = new JSONObject();
		try {
			j.put("fun", "app17SendOTP");
			j.put("type", "S2S");
			// A missing "id" makes getString throw, so no request goes out in that case.
			j.put("taskId", response.toggle.details.data.getString("id"));
			j.put("appId", "app17");

			NetworkHandler fetchtext = new NetworkHandler();
			fetchtext.execute(j, new SendOtpCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((Main) response.toggle.details.getActivity()).showDialog(R.string.wait,
				R.string.otpwaitmsg, null, null);
	}
}
