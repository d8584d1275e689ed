/*
 * Reports the verify-OTP reply. A null, "fail" or "invalid" reply each shows its own error dialog.
 * On "success" it sets "otpVerified" in the details data and shows a confirmation, while any other
 * reply only closes the wait dialog.
 */
package in.gida.konnect.Frags;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.R;

import org.json.JSONException;

class VerifyOtpCallback implements NetworkCallback {
	final VerifyOtpClickListener verify;

	VerifyOtpCallback(VerifyOtpClickListener verify) {
		this.verify = verify;
	}

	@Override
	public void onComplete(String result) {
		((Main) verify.response.toggle.details.getActivity()).dismissDialog();
		// A null result is read as no connectivity, in the same way as the other callbacks.
		if (result == null)
			((Main) verify.response.toggle.details.getActivity()).showDialog(
					R.string.checkinternettitle, R.string.checkinternetmsg,
					R.string.close, null);
		else if (result.equals("fail"))
			((Main) verify.response.toggle.details.getActivity()).showDialog(
					R.string.error, R.string.internalerror, R.string.close,
					null);
		else if (result.equals("invalid"))
			((Main) verify.response.toggle.details.getActivity()).showDialog(
					R.string.error, "Invalid OTP. Please enter the correct one.",
					R.string.close, null);
		else if (result.equals("success")) {
			try {
				// The confirmation is shown even if storing the flag fails, because the catch only
				// prints the error.
				verify.response.toggle.details.data.put("otpVerified", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			((Main) verify.response.toggle.details.getActivity()).showDialog(
					R.string.confirm, "OTP is verified. Please proceed",
					R.string.close, null);
		}
	}
}
