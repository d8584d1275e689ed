/*
 * Records whether the customer is interested in one SI number. When G.onDialogListCBData is "Yes"
 * it adds that number to the "s2ssi" JSON array in the details data, and otherwise it removes the
 * number.
 */
package in.gida.konnect.Frags;

import android.os.Build;

import in.gida.konnect.G;

import java.util.concurrent.Callable;

import org.json.JSONArray;

class InterestedCallable implements Callable {
	final PlansResponseCallback response;
	final String siNum;

	InterestedCallable(PlansResponseCallback pp, String sinum) {
		this.response = pp;
		siNum = sinum;
	}

	@Override
	public Object call() throws Exception {
		try {
			// On "Yes" the number is appended at most once, because the method returns early if
			// the array already lists it.
			if (G.onDialogListCBData.equals("Yes")) {
				JSONArray s2ssi = new JSONArray();
				if (response.toggle.details.data.has("s2ssi")) {
					s2ssi = response.toggle.details.data.getJSONArray("s2ssi");
					for (int cc = 0; cc < s2ssi.length(); cc++)
						if (s2ssi.get(cc).equals(siNum))
							return null;
				}
				s2ssi.put(siNum);
				response.toggle.details.data.put("s2ssi", s2ssi);
			} else if (response.toggle.details.data.has("s2ssi")) {
				JSONArray s2ssi = response.toggle.details.data
						.getJSONArray("s2ssi");

				// The substring test on the array text acts as a quick pre-filter before the
				// element-by-element match.
				if (s2ssi.toString().contains(siNum)) {
					for (int cc = 0; cc < s2ssi.length(); cc++)
						if (s2ssi.get(cc).equals(siNum))
							// JSONArray.remove is only available from API 19
							if (Build.VERSION.SDK_INT >= 19)
								s2ssi.remove(cc);
				}
				response.toggle.details.data.put("s2ssi", s2ssi);
			}
		} catch (Exception e) {
			// Any JSON error is printed and swallowed, so call always returns null.
			e.printStackTrace();
		}
		return null;
	}
}
