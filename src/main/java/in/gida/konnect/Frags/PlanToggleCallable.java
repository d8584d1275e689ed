/*
 * Reacts to the plan toggle. On "Yes" it sets "plc", requests the plans from the server and hands
 * the reply to PlansResponseCallback. Otherwise it sets "plc" to "No" and clears the plan section
 * and its stored selections.
 */
package in.gida.konnect.Frags;

import android.widget.LinearLayout;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

class PlanToggleCallable implements Callable {
	final Details17 details;

	PlanToggleCallable(Details17 details) {
		this.details = details;
	}

	@Override
	public Object call() throws Exception {
		if (G.onDialogListCBData.equals("Yes")) {

			details.data.put("plc", "Yes");
			// The request always carries "dsl" and "acn", and getString throws if either is
			// absent. "mbt" and "mob" are added only when present.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("dsl", details.data.getString("dsl"));
			jsonObject.put("acn", details.data.getString("acn"));
			if (details.data.has("mbt"))
				jsonObject.put("mbt", details.data.getString("mbt"));
			jsonObject.put("fun", "app17GetPlans");
			if (details.data.has("mob"))
				jsonObject.put("mob", details.data.getString("mob"));
			NetworkHandler fetchText = new NetworkHandler();
			fetchText.execute(jsonObject, new PlansResponseCallback(this));
			((Main) details.getActivity()).showDialog(R.string.downloading,
					R.string.downloadingmsg, null, null);
		} else {
			details.data.put("plc", "No");
			// Cleanup runs only when d0.idMap holds "planItem". The four data keys removed here
			// match the reset PlansResponseCallback does before it rebuilds the section.
			if (details.d0.idMap.containsKey("planItem")) {
				((LinearLayout) details.gi(R.id.plancon))
						.removeAllViews();
				details.d0.idMap.remove("planItem");
				if (details.data.has("s2soto"))
					details.data.remove("s2soto");
				if (details.data.has("s2splan"))
					details.data.remove("s2splan");
				if (details.data.has("s2ssi"))
					details.data.remove("s2ssi");
				if (details.data.has("stb"))
					details.data.remove("stb");
			}
		}
		return null;
	}
}
