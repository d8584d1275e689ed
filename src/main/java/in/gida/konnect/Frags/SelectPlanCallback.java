/*
 * Finishes the CPE check for a picked plan. It dismisses the wait dialog, resets the plan row text
 * and then reports a connection or server error. On any other reply it stores the plan and the
 * reply and shows a confirmation.
 */
package in.gida.konnect.Frags;

import android.text.Html;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.R;

import org.json.JSONException;
import org.json.JSONObject;

class SelectPlanCallback implements NetworkCallback {
	final SelectPlanCallable selectPlan;
	final JSONObject plan;

	SelectPlanCallback(SelectPlanCallable selectPlanCallable,
			JSONObject plan) {
		selectPlan = selectPlanCallable;
		this.plan = plan;
	}

	@Override
	public void onComplete(String result) {
		// The row text is first set from any "plan" entry in the data, or else "Tap to select", so
		// an error reply leaves the row without the new choice.
		try {
			((Main) selectPlan.response.toggle.details.getActivity()).dismissDialog();
			((TextView) selectPlan.response.toggle.details
					.gi(selectPlan.response.toggle.details.d0.idMap
							.get("s2splan"))).setText(Html.fromHtml("<b>S2S Plan: </b> "
					+ (selectPlan.response.toggle.details.data.has("plan") ? selectPlan.response.toggle.details.data
							.getJSONObject("plan").getString("name")
							: "Tap to select")));
			// Any reply other than null or "fail" is handled as success.
			if (result == null)
				((Main) selectPlan.response.toggle.details.getActivity()).showDialog(
						R.string.checkinternettitle,
						R.string.checkinternetmsg, R.string.close, null);
			else if (result.equals("fail"))
				((Main) selectPlan.response.toggle.details.getActivity()).showDialog(
						R.string.error, R.string.internalerror,
						R.string.close, null);
			else {
				((TextView) selectPlan.response.toggle.details.gi(selectPlan.response.toggle.details.d0.idMap
					.get("s2splan")))
					.setText(Html.fromHtml("<b>S2S Plan: </b> "
						+ G.onDialogListCBData));
				// The chosen plan is stored under "s2splan" and the raw reply text under "s2sCPE",
				// while the row label comes from G.onDialogListCBData.
				selectPlan.response.toggle.details.data.put("s2splan", plan);
				selectPlan.response.toggle.details.data.put("s2sCPE", result);
				((Main) selectPlan.response.toggle.details.getActivity()).showDialog(
					R.string.confirm, R.string.a17checkCPESuccess,
					R.string.close, null);
			}
		} catch (JSONException e) {
			// A JSON error is only printed, and the wait dialog has already been dismissed by this
			// point.
			e.printStackTrace();
		}
	}
}
