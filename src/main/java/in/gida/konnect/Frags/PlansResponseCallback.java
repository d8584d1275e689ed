/*
 * Handles the plans reply. After dismissing the progress dialog it turns null, "fail" and
 * "esbFail" into error dialogs. For any other reply it parses the JSON and rebuilds the plan
 * section under R.id.plancon. That section holds a plan picker, one sub-container per set-top
 * entry with an interest choice, an other-offers picker and rows to send and verify an OTP.
 * SelectPlanCallable, InterestedCallable and the OTP listeners reach the fragment views and data
 * through this object's toggle field.
 */
package in.gida.konnect.Frags;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.R;

import org.json.JSONArray;
import org.json.JSONObject;

class PlansResponseCallback implements NetworkCallback {
	/**
	 * The toggle that started the request; its details field gives access to the fragment, its
	 * views and its data.
	 */
	final PlanToggleCallable toggle;

	PlansResponseCallback(PlanToggleCallable toggle) {
		this.toggle = toggle;
	}

	@Override
	public void onComplete(String result) {
		((Main) toggle.details.getActivity()).dismissDialog();
		// A null result is treated as no connectivity, while "fail" and "esbFail" are server error
		// markers, each with its own message.
		if (result == null)
			((Main) toggle.details.getActivity()).showDialog(
					R.string.checkinternettitle, R.string.checkinternetmsg,
					R.string.close, null);
		else if (result.equals("fail"))
			((Main) toggle.details.getActivity()).showDialog(R.string.error,
					R.string.a4acerr, R.string.close, null);
		else if (result.equals("esbFail"))
			((Main) toggle.details.getActivity()).showDialog(R.string.error,
					R.string.a6esberr, R.string.close, null);
		else
			try {
				JSONObject fetched = new JSONObject(result);
				JSONArray s2stvnames = new JSONArray();
				// A previous section is torn down first, so a repeated toggle does not stack
				// duplicate rows or keep stale selections.
				if (toggle.details.d0.idMap.containsKey("planItem")) {
					((LinearLayout) toggle.details.gi(R.id.plancon))
							.removeAllViews();
					toggle.details.d0.idMap.remove("planItem");
					if (toggle.details.data.has("s2soto"))
						toggle.details.data.remove("s2soto");
					if (toggle.details.data.has("s2splan"))
						toggle.details.data.remove("s2splan");
					if (toggle.details.data.has("s2ssi"))
						toggle.details.data.remove("s2ssi");
					if (toggle.details.data.has("stb"))
						toggle.details.data.remove("stb");
				}
				RelativeLayout rl = toggle.details.ctt(
						(LinearLayout) toggle.details.gi(R.id.plancon),
						"planItem", "S2S Offers", "", true, null, null,
						R.drawable.dytype, null);
				// The header row gets hideUnhideListener, while the content container starts out
				// GONE.
				rl.setOnClickListener(toggle.details.hideUnhideListener);
				LinearLayout con = toggle.details.getCon(R.id.plancon);
				con.setVisibility(View.GONE);
				LinearLayout scon = toggle.details.getScon(con);
				if (fetched.has("plans")) {
					// The plans array is copied by reparsing its text and stored as "s2splans".
					// Each plan's "name" feeds the picker list, and a plan without "name" throws
					// and ends in the error dialog below.
					JSONArray plans = new JSONArray(fetched.getJSONArray(
							"plans").toString());
					toggle.details.data.put("s2splans", plans);
					for (int cc = 0; cc < plans.length(); cc++)
						s2stvnames.put((plans.getJSONObject(cc))
								.getString("name"));
				}
				// With no names, this row shows "No Information Found" and gets a null list and
				// callable. Otherwise SelectPlanCallable receives the whole reply so it can look
				// up the chosen plan by index.
				toggle.details.ctt(
						scon,
						"s2splan",
						"S2S Plan",
						(toggle.details.data.has("s2splans") && (s2stvnames
								.length() != 0)) ? "Tap to select"
								: "No Information Found", true,
						(s2stvnames.length() != 0) ? s2stvnames : null,
						(s2stvnames.length() == 0) ? null
								: new SelectPlanCallable(this, fetched),
						R.drawable.dbbolt, null);
				// The condition reduces to this: empty text when "stb" exists and is non-empty,
				// and "No Information Found" otherwise.
				toggle.details.ctt(scon, "stb", "DTH Xstream",
						fetched.has("stb")
								&& (!fetched.has("stb") || fetched.getJSONArray(
										"stb").length() != 0) ? "" : "No Information Found", true, null, null, R.drawable.dbbolt, null);
				if (fetched.has("stb")) {
					toggle.details.data.put("stb",
							fetched.getJSONArray("stb"));
					// s2sSiSize is updated only for a non-empty array, so an empty "stb" leaves
					// any earlier value in place.
					if (fetched.getJSONArray("stb").length() != 0) {
						toggle.details.s2sSiSize = fetched.getJSONArray("stb")
								.length();
					}
					// Entries without "siNumber" are skipped. Each remaining entry gets its own
					// sub-container, and its interest row is keyed "s2ssi" plus the entry index,
					// so if entry 1 lacks a number the keys are "s2ssi0" and "s2ssi2".
					for (int sc = 0; sc < fetched.getJSONArray("stb")
							.length(); sc++)
						if (fetched.getJSONArray("stb").getJSONObject(sc)
								.has("siNumber")) {
							LinearLayout scont = toggle.details
									.getScon(scon);
							String sinum = fetched.getJSONArray("stb")
									.getJSONObject(sc).getString("siNumber");
							toggle.details.ctt(scont,
									"siNumber", "SI Number", sinum, true,
									null, null, R.drawable.dgbolt, null);
							if (fetched.getJSONArray("stb")
									.getJSONObject(sc).has("offer"))
								toggle.details
										.ctt(
												scont,
												"offer",
												"Offer",
												fetched.getJSONArray("stb")
														.getJSONObject(sc)
														.getString("offer"),
												true, null, null,
												R.drawable.dgbolt, null);
							// The interest choice is a Yes/No list, and InterestedCallable
							// receives this entry's SI number to add it to or remove it from
							// "s2ssi".
							toggle.details.ctt(
									scont,
									"s2ssi" + sc,
									"Customer Interested",
									"Tap to select",
									true,
									new JSONArray("[\"Yes\",\"No\"]"),
									new InterestedCallable(this, sinum),
									R.drawable.dgbolt, 1);
						}
				}
				if (fetched.has("thanks"))
					toggle.details.data.put("thanks",
							fetched.getJSONArray("thanks"));
				// Other offers follow the same pattern: "Tap to select" and the list appear only
				// when "thanks" is non-empty. The last argument is the offer count, or null when
				// the key is absent.
				toggle.details.ctt(
						scon,
						"s2soto",
						"Other Offers",
						(fetched.has("thanks") && (!fetched.has("thanks") || fetched
								.getJSONArray("thanks").length() != 0)) ? "Tap to select"
								: "No Information Found", true,
						(fetched.has("thanks") && fetched.getJSONArray("thanks")
								.length() != 0) ? fetched
								.getJSONArray("thanks") : null, null,
						R.drawable.dbbolt, fetched.has("thanks") ? fetched
								.getJSONArray("thanks").length() : null);
				// The OTP entry and verify rows start hidden. SendOtpClickListener receives both,
				// and SendOtpCallback reveals them after a successful send.
				RelativeLayout eotp = toggle.details.cte(scon,
						"eotp", "OTP", "Tap to edit", true, null,
						R.drawable.dbbolt);
				RelativeLayout verifyBut = toggle.details.ctt(
						scon, "verify", "Verify OTP", "Tap to verify", true, null, null,
						R.drawable.dbbolt, null);
				verifyBut.setOnClickListener(new VerifyOtpClickListener(this));
				verifyBut.setVisibility(View.GONE);
				eotp.setVisibility(View.GONE);
				RelativeLayout sotp = toggle.details.ctt(scon, "sotp",
						"Send OTP", "Tap to send", true, null, null, R.drawable.dbbolt, null);
				sotp.setOnClickListener(new SendOtpClickListener(this, eotp,
						verifyBut));
			} catch (Exception e) {
				// Any parse error or missing key shows the same error dialog as a "fail" reply.
				e.printStackTrace();
				((Main) toggle.details.getActivity()).showDialog(R.string.error,
						R.string.a4acerr, R.string.close, null);
			}
	}
}
