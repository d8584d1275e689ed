/*
 * Runs when a plan is picked. It takes the plan at G.onDialogListCBIndex from the reply's "plans"
 * array and posts an app17CheckCPE request with the DSL, task id and that plan's bandwidth. It
 * then shows a wait dialog until SelectPlanCallback handles the answer.
 */
package in.gida.konnect.Frags;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

class SelectPlanCallable implements Callable {
	final PlansResponseCallback response;
	final JSONObject resObject;

	SelectPlanCallable(PlansResponseCallback pp, JSONObject fetched) {
		this.response = pp;
		this.resObject = fetched;
	}

	@Override
	public Object call() throws Exception {
		try {
			// An out-of-range index, or a missing "dsl", "id" or "bandwidth", throws before the
			// request is sent and before the wait dialog is shown.
			JSONObject plan = resObject.getJSONArray("plans").getJSONObject(
					G.onDialogListCBIndex);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("fun", "app17CheckCPE");
			jsonObject.put("dsl", response.toggle.details.data
					.getString("dsl"));
			jsonObject.put("taskId",
					response.toggle.details.data.getString("id"));
			jsonObject.put("bandwidth", plan.getString("bandwidth"));
			jsonObject.put("appId", "app17");

			NetworkHandler fetchText = new NetworkHandler();
			fetchText.execute(jsonObject, new SelectPlanCallback(this, plan));

			((Main) response.toggle.details.getActivity()).showDialog(
					R.string.wait, R.string.a17checkCPE, null, null);
		} catch (Exception e) {
		}
		return null;
	}
}
