/*
 * Handles the send-OTP reply. A null or "fail" reply shows an error dialog. On "success" it sets
 * "otpSend" in the details data, relabels the send row as resend and reveals the OTP entry and
 * verify rows. Any other reply only dismisses the wait dialog.
 */
package in.gida.konnect.Frags;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.R;

import org.json.JSONException;

class SendOtpCallback implements NetworkCallback {
	final SendOtpClickListener sendOtp;

	SendOtpCallback(SendOtpClickListener sendOtp) {
		this.sendOtp = sendOtp;
	}

	@Override
	public void onComplete(String result) {
		((Main) sendOtp.response.toggle.details.getActivity()).dismissDialog();
		if (result == null)
			((Main) sendOtp.response.toggle.details.getActivity()).showDialog(
					R.string.checkinternettitle, R.string.checkinternetmsg,
					R.string.close, null);
		else if (result.equals("fail"))
			((Main) sendOtp.response.toggle.details.getActivity()).showDialog(
					R.string.error, R.string.internalerror, R.string.close,
					null);
		else if (result.equals("success")) {
			try {
				// otpSend is stored as a boolean true rather than as a string.
				sendOtp.response.toggle.details.data.put(
						"otpSend", true);
				((TextView) sendOtp.response.toggle.details.gi((sendOtp.response.toggle.details.d0.idMap
						.get("sotp"))))
						.setText(Html.fromHtml("<b>Resend OTP: </b> Tap to resend"));
				// eotpRl and sendRl are the OTP entry row and verify row passed in by
				// PlansResponseCallback, and they stay hidden until this point.
				sendOtp.eotpRl.setVisibility(View.VISIBLE);
				sendOtp.sendRl.setVisibility(View.VISIBLE);
				((Main) sendOtp.response.toggle.details.getActivity()).showDialog(R.string.otp_gen_tit,
						"OTP successfully sent to the user. Please enter the OTP and verify",
						R.string.close, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
