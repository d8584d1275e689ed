/*
 * Lets the user pick a plan, choose a fixed number of freebie packs for it, optionally add
 * boosters fetched from the server, and then submit the result. The arguments carry two JSON
 * strings and the screen size. onCreateView parses them into a plan list and lookup maps keyed by
 * pack id. Four panels (plans, freebies, boosters, tariff) slide in and out with translationX
 * animations. The flags isFreebies, isBoosters and isTariff record which panel is showing, so back
 * presses and header taps undo the steps in reverse order. Saving checks the freebie count,
 * fetches boosters, and then createCustomerPlan asks for confirmation through a callback stored in
 * G before sending the plan.
 */
package in.gida.konnect.Frags;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.MyPlanAdapter;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import in.gida.konnect.StringCallback;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlan extends Fragment {

	/**
	 * Parsed from the "d" argument; only its "myPlan" key is read, in init, to preselect a plan
	 * the user already has.
	 */
	JSONObject data;
	
	/**
	 * Plan entries from the "mp" argument; the one the user picked carries a "selected" key.
	 */
	JSONArray plans;
	/**
	 * Maps from pack id to pack object; onPlanChange resolves the ids in a plan's "sf" array here
	 * and the ids in its "vf" array in vfMaster.
	 */
	JSONObject sfMaster;
	JSONObject vfMaster;
	JSONObject sbMaster;
	JSONObject vbMaster;
	
	ListView mpPlanList;
	ListView mpTariffList;
	ListView mpFreebiesList;
	ListView mpBoosterList;
	
	MyPlanAdapter mpPlanListAdapter;
	MyPlanAdapter tariffAdapter;
	MyPlanAdapter freebieAdapter;
	MyPlanAdapter boosterAdapter;
	
	TextView mpSelect;
	TextView mpSelected;
	TextView mpSelectFreebies;
	TextView mpSelectedFreebies;
	ImageView saveBtn;
	ImageView tariffBtn;
	LinearLayout tariffCon;
	
	Handler handler;
	
	/**
	 * Screen size from the arguments; panels move by swidth+100 so that each one ends fully
	 * off-screen.
	 */
	float swidth;
	float sheight;
	
	/**
	 * Stops init from wiring the views a second time.
	 */
	boolean isInit = false;
	/**
	 * Panel state: freebies showing, tariff overlay showing, boosters showing over the freebies.
	 */
	boolean isFreebies = false;
	boolean isTariff = false;
	boolean isBoosters = false;
	
	/**
	 * Start as empty arrays so the adapters have data before a plan is chosen; the freebie and
	 * booster adapters later receive new arrays through updateData.
	 */
	JSONArray freebies;
	JSONArray boosters;
	JSONArray tariff;
	JSONObject selectedPlan;
	
	/**
	 * totalFreebies comes from the plan's "fc" and selectedFreebies counts the packs picked;
	 * saving is allowed only when the two are equal.
	 */
	int totalFreebies = 0;
	int selectedFreebies = 0;
	
	/**
	 * After onPlanChange, schemeFreebies holds both the scheme and the VAS freebies of the plan;
	 * after the booster fetch, schemeBoosters holds the VAS boosters appended after the scheme
	 * ones.
	 */
	JSONArray schemeFreebies;
	JSONArray vasFreebies;
	JSONArray schemeBoosters;
	JSONArray vasBoosters;

	/**
	 * Packs the two JSON strings and the screen width and height into the arguments that
	 * onCreateView reads back.
	 */
	public static final MyPlan newInstance(String d, String mp, float w, float h)
	{
		MyPlan f = new MyPlan();
      	Bundle bdl = new Bundle(1);
      	bdl.putString("d", d);
      	bdl.putString("mp", mp);
      	bdl.putFloat("w", w);
      	bdl.putFloat("h", h);
      	f.setArguments(bdl);
      	return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View self = inflater.inflate(R.layout.frag_myplan, container, false);
		// If any key is missing, parsing stops at that point and the later fields stay null.
		try {
			data = new JSONObject(getArguments().getString("d"));
			JSONObject mp = new JSONObject(getArguments().getString("mp"));
			plans = mp.getJSONArray("plans");
			sfMaster = mp.getJSONObject("schemeFreebies");
			vfMaster = mp.getJSONObject("vasFreebies");
			sbMaster = mp.getJSONObject("schemeBoosters");
			vbMaster = mp.getJSONObject("vasBoosters");
			swidth = getArguments().getFloat("w");
			sheight = getArguments().getFloat("h");
			freebies = new JSONArray();
			boosters = new JSONArray();
			tariff = new JSONArray();
		} catch (Exception e) {
			
		}
		return self;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs getView(), which is set only after onCreateView has
		// returned the inflated layout.
		init();
	}
	
	private void init() 
	{
		if(isInit || getView() == null)return;
		isInit = true;
		
		// Created on the thread running init, so the delayed runnables posted later run on the UI
		// thread and may touch views.
		handler = new Handler();
		
		mpSelect = (TextView)getView().findViewById(R.id.mpSelect);
		mpSelected = (TextView)getView().findViewById(R.id.mpSelected);
		mpSelectFreebies = (TextView)getView().findViewById(R.id.mpSelectFreebies);
		mpSelectedFreebies = (TextView)getView().findViewById(R.id.mpSelectedFreebies);
		
		try 
		{
			mpPlanList = (ListView)getView().findViewById(R.id.mpPlanList);
			mpPlanListAdapter = new MyPlanAdapter(plans, null, 0);
			mpPlanList.setAdapter(mpPlanListAdapter);
			mpPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					try 
					{
						// The tapped plan is fetched first; the loop then clears "selected" from
						// every plan and onPlanChange sets it on this one, leaving exactly one
						// plan marked.
						JSONObject obj = plans.getJSONObject(position);
						for (int i = 0; i < plans.length(); i++) {
							if(plans.getJSONObject(i).has("selected"))
							{
								plans.getJSONObject(i).remove("selected");
							}
						}
						onPlanChange(obj);
						mpPlanListAdapter.notifyDataSetChanged();
					} catch (Exception e) {}
				}
			});
			
			
			mpTariffList = (ListView)getView().findViewById(R.id.mpTariffList);
			tariffAdapter = new MyPlanAdapter(tariff, null, 2);
			mpTariffList.setAdapter(tariffAdapter);
			 
			
			mpFreebiesList = (ListView)getView().findViewById(R.id.mpFreebiesList);
			// The adapter reports each pack change through onPackChange and asks it whether
			// another pack may be added.
			freebieAdapter = new MyPlanAdapter(freebies, onPackChange, 1);
			mpFreebiesList.setAdapter(freebieAdapter);
			

			mpBoosterList = (ListView)getView().findViewById(R.id.mpBoosterList);
			boosterAdapter = new MyPlanAdapter(boosters, onBoosterChange, 3);
			mpBoosterList.setAdapter(boosterAdapter);
			
			saveBtn = (ImageView)getView().findViewById(R.id.saveBtn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Example: with fc 4 and 3 packs chosen the message asks for "1 more pack";
					// with 2 chosen it asks for "2 more packs".
					if(totalFreebies != selectedFreebies)
					{
						((Main)getActivity()).showDialog(R.string.myplansavemin, "You need to select "+(totalFreebies-selectedFreebies)+" more pack"+((totalFreebies-selectedFreebies)>1?"s":"")+" to proceed and save your myPlan", R.string.ok, null);
						return;
					}
					
					// Boosters are requested only while the booster panel is hidden; once it is
					// showing, a second save press goes straight to confirmation.
					if(!isBoosters)
					{
						try {
							JSONObject req = new JSONObject();
							req.put("fun", "getMyPlanBoosters");
							req.put("taskId", selectedPlan.getString("id"));
							req.put("circleId", selectedPlan.getString("circleId"));
							req.put("pid", selectedPlan.getString("pid"));
							new NetworkHandler().execute(req, new NetworkCallback() {
								
								@Override
								public void onComplete(String res) {
									try 
									{
										((Main)getActivity()).dismissDialog();
										// A null response is shown as a connectivity problem;
										// "fail" or any text containing "error", in any letter
										// case, is shown as a server error.
										if(res == null)
										{
											((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
										}
										else if(res.equals("fail") || res.toLowerCase().matches(".*error.*"))
										{
											((Main)getActivity()).showDialog(R.string.error, R.string.app2slotserr, R.string.close, null);
										}
										else
										{
											// VAS boosters are appended to the scheme array so
											// that one list feeds both the adapter and
											// createCustomerPlan.
											JSONObject b = new JSONObject(res);
											schemeBoosters = b.getJSONArray("schemeBooster");
											vasBoosters = (new JSONObject(res)).getJSONArray("vasBooster");
											Log.d("length", schemeBoosters.length()+" "+vasBoosters.length());
											for (int i = 0; i < vasBoosters.length(); i++) {
												schemeBoosters.put(vasBoosters.getJSONObject(i));
											}
											boosterAdapter.updateData(schemeBoosters);
											
											// With no boosters available, the booster panel is
											// skipped and the flow goes straight to confirmation.
											if(schemeBoosters.length() > 0)
											{
												showBoosters();
											}
											else
											{
												createCustomerPlan();
											}
										}
										
									} catch (Exception e) {}
								}
							});
						} catch (Exception e) {}
						((Main)getActivity()).showDialog(R.string.wait, R.string.myplan_booster_wait, null, null);
					}
					else
					{
						createCustomerPlan();
					}
				}
			});
			
			tariffBtn = (ImageView)getView().findViewById(R.id.tariffBtn);
			tariffBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if(isTariff)
					{
						hideTariff();
					}
					else
					{
						showTariff();
					}
				}
			});
			
			tariffCon = (LinearLayout)getView().findViewById(R.id.tariffCon);
			
			// Tapping the header steps back one level: the tariff overlay first, otherwise the
			// freebie panel.
			getView().findViewById(R.id.mpSelectCon).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isTariff)
					{
						hideTariff();
					}
					else if(isFreebies)
					{
						hideFreebies();
					}
				}
			});
			
			// Opens the freebie panel for a plan the user already has, as if it had been tapped.
			if(data.has("myPlan"))
			{
				onPlanChange(data.getJSONObject("myPlan"));
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Receives "plus" to count one more pack; any other plain string counts one fewer. "2g3g",
	 * "maxfreebies" and strings containing a space are rejections, and for these the count is left
	 * unchanged.
	 */
	StringCallback onPackChange = new StringCallback() {
		
		@Override
		public void onComplete(String s) {
			
			if(s.equals("2g3g"))
			{
				((Main)getActivity()).showDialog(R.string.invalidselection, R.string.myplan_2g3g, R.string.ok, null);
				return;
			}
			else if(s.equals("maxfreebies"))
			{
				((Main)getActivity()).showDialog(R.string.maxmyplan, R.string.maxmyplanmsg, R.string.close, null);
				return;
			}
			else if(s.contains(" "))
			{
				// The second space-separated token is the allowed maximum, e.g. "limit 2" shows "2
				// times" and "limit 1" shows "1 time".
				String max = s.split(" ")[1];
				((Main)getActivity()).showDialog(R.string.notallowed, "You can select this pack for a maximum number of "+max+" time"+(max.equals("1")?"":"s"), R.string.close, null);
				return;
			}
			
			if(s.equals("plus")) selectedFreebies++;
			else selectedFreebies--;
			
			mpSelected.setText(selectedFreebies+"/"+totalFreebies);
		}
		
		@Override
		public boolean canComplete(String s) {
			// The adapter may add a pack only while picks remain, e.g. 3 of 4 chosen allows
			// exactly one more.
			if(totalFreebies > selectedFreebies) return true;
			return false;
		}
	};
	
	StringCallback onBoosterChange = new StringCallback() {
		
		@Override
		public void onComplete(String s) {
			
		}
		
		// Returns false for every string.
		@Override
		public boolean canComplete(String s) {
			
			return false;
		}
	};
	
	/**
	 * Marks obj as the chosen plan, resolves its freebie ids into pack objects, recounts the picks
	 * already made, reveals the controls and slides in the freebie panel.
	 */
	public void onPlanChange(JSONObject obj)
	{
		try 
		{
			obj.put("selected", true);
			mpSelect.setText(obj.getString("t"));
			mpSelectFreebies.setText(obj.getString("st"));
			mpSelectFreebies.setVisibility(View.VISIBLE);
			selectedPlan = obj;
			totalFreebies = obj.getInt("fc");
			schemeFreebies = new JSONArray();
			JSONArray t = obj.getJSONArray("sf");
			// Ids that have no entry in the master map are skipped, so the list can be shorter
			// than "sf" plus "vf".
			for (int i = 0; i < t.length(); i++) {
				String w = t.getString(i);
				if(sfMaster.has(w))
				{
					schemeFreebies.put(sfMaster.getJSONObject(w));
				}
			}
			t = obj.getJSONArray("vf");
			for (int i = 0; i < t.length(); i++) {
				String w = t.getString(i);
				if(vfMaster.has(w))
				{
					schemeFreebies.put(vfMaster.getJSONObject(w));
				}
			}
			freebieAdapter.updateData(schemeFreebies);
			// The count restarts at zero and is rebuilt from the packs already marked selected.
			selectedFreebies = 0;
			for (int i = 0; i < schemeFreebies.length(); i++) {
				if(schemeFreebies.getJSONObject(i).has("selected"))
				{
					// On a freebie, "selected" holds a count, so a pack taken twice adds 2.
					selectedFreebies += schemeFreebies.getJSONObject(i).getInt("selected");
				}
			}
			mpSelected.setText(selectedFreebies+"/"+totalFreebies);
			mpSelected.setVisibility(View.VISIBLE);
			mpSelectedFreebies.setVisibility(View.VISIBLE);
			tariffBtn.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);
			showFreebies();
		} 
		catch (Exception e) 
		{
		}
	}

	public void showFreebies()
	{
		// Prevents a second slide while the panel is already showing.
		if(isFreebies)return;
		isFreebies = true;
		
		// The plan list slides left over 400 ms; after 350 ms the freebie list appears and slides
		// in from the right, so the two motions overlap for 50 ms.
		ObjectAnimator.ofFloat(mpPlanList, "translationX", 0, -swidth-100).setDuration(400).start();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				try 
				{
					mpFreebiesList.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(mpFreebiesList, "translationX", swidth+100, 0).setDuration(400).start();
				} catch (Exception e) {}
				
			}
		}, 350);
	}
	
	public void hideFreebies()
	{
		if(!isFreebies)return;
		// With boosters showing, this steps back only to the freebie panel and leaves isFreebies
		// true. It also strips the booster-related keys from the plan.
		if(isBoosters)
		{
			isBoosters = false;
			selectedPlan.remove("boosters");
			selectedPlan.remove("headers");
			selectedPlan.remove("orderId");
			ObjectAnimator.ofFloat(mpBoosterList, "translationX", 0, swidth+100).setDuration(400).start();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
					ObjectAnimator.ofFloat(mpFreebiesList, "translationX", -swidth-100, 0).setDuration(400).start();
					} catch (Exception e) {}
				}
			}, 350);
			return;
		}
		// Clears the flag first so that a repeated call returns early at the guard above.
		isFreebies = false;
		ObjectAnimator.ofFloat(mpFreebiesList, "translationX", 0, swidth+100).setDuration(400).start();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
				ObjectAnimator.ofFloat(mpPlanList, "translationX", -swidth-100, 0).setDuration(400).start();
				} catch(Exception e) {}
			}
		}, 350);
	}
	
	public void showTariff()
	{
		if(isTariff)return;
		isTariff = true;
		
		// Slides away whichever panel is current, boosters if they are showing, otherwise
		// freebies.
		ObjectAnimator.ofFloat(isBoosters?mpBoosterList:mpFreebiesList, "translationX", 0, -swidth-100).setDuration(400).start();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
				tariffCon.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(tariffCon, "translationX", swidth+100, 0).setDuration(400).start();
				} catch(Exception e) {}
			}
		}, 350);
	}
	
	public void hideTariff()
	{
		if(!isTariff)return;
		isTariff = false;
		
		ObjectAnimator.ofFloat(tariffCon, "translationX", 0, swidth+100).setDuration(400).start();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
				// Brings back the same panel that showTariff moved off, chosen by isBoosters at
				// the moment the runnable runs.
				ObjectAnimator.ofFloat(isBoosters?mpBoosterList:mpFreebiesList, "translationX", -swidth-100, 0).setDuration(400).start();
				} catch(Exception e) {}
			}
		}, 350);
	}
	
	public void showBoosters()
	{
		// Sets the flag before animating, so the next save press skips the fetch.
		if(isBoosters)return;
		isBoosters = true;
		
		ObjectAnimator.ofFloat(mpFreebiesList, "translationX", 0, -swidth-100).setDuration(400).start();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
				mpBoosterList.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(mpBoosterList, "translationX", swidth+100, 0).setDuration(400).start();
				} catch(Exception e) {}
			}
		}, 350);
	}
	
	public void createCustomerPlan() 
	{
		try 
		{
			final JSONArray component = new JSONArray();
			// Starts from the plan's monthly rate and adds each selected booster's "pp". Example:
			// mr 299 with selected boosters priced "50" and "30" gives 379 in the dialog.
			int mr = selectedPlan.getInt("mr");
			if(schemeBoosters.length() > 0)
			{
				for (int i = 0; i < schemeBoosters.length(); i++) {
					JSONObject obj = schemeBoosters.getJSONObject(i);
					// A booster counts as chosen when "selected" is the string "Yes", whereas
					// freebies store a count.
					if(obj.has("selected") && obj.getString("selected").equals("Yes"))
					{
						JSONObject b = new JSONObject();
						// A pack with "sc" is sent as item type SCH and one with "vcde" as VAS;
						// boosters are flagged "B" and freebies "F".
						if(obj.has("sc"))
						{
							b.put("itemtype", "SCH");
							b.put("itemcode", obj.getString("sc"));
							b.put("noOfAllocation", "1");
							b.put("isFreebBooster", "B");
							b.put("config1", obj.getString("sn"));
							component.put(b);
						}
						if(obj.has("vcde"))
						{
							b.put("itemtype", "VAS");
							b.put("itemcode", obj.getString("vcde"));
							b.put("noOfAllocation", "1");
							b.put("isFreebBooster", "B");
							b.put("config1", obj.getString("n"));
							component.put(b);
						}
						mr += Integer.valueOf(obj.getString("pp"));
					}
				}
			}
			if(schemeFreebies.length() > 0)
			{
				for (int i = 0; i < schemeFreebies.length(); i++) {
					JSONObject obj = schemeFreebies.getJSONObject(i);
					if(obj.has("selected"))
					{
						JSONObject b = new JSONObject();
						if(obj.has("sc"))
						{
							b.put("itemtype", "SCH");
							b.put("itemcode", obj.getString("sc"));
							// The pick count is sent as text, e.g. a pack chosen twice gives "2".
							b.put("noOfAllocation", String.valueOf(obj.getInt("selected")));
							b.put("isFreebBooster", "F");
							b.put("config1", obj.getString("n"));
							component.put(b);
						}
						if(obj.has("vcde"))
						{
							b.put("itemtype", "VAS");
							b.put("itemcode", obj.getString("vcde"));
							b.put("noOfAllocation", String.valueOf(obj.getInt("selected")));
							b.put("isFreebBooster", "F");
							b.put("config1", obj.getString("n"));
							component.put(b);
						}
					}
				}
			}
			
			component.length();
			
			// Stored in G rather than sent right away; the request goes out only when this
			// callable runs, after the dialog below offers Yes and Cancel.
			G.onDialogPositiveCB = new Callable<JSONObject>() 
			{
				@Override
				public JSONObject call() throws Exception 
				{
					JSONObject req = new JSONObject();
					req.put("taskId", selectedPlan.getString("id"));
					req.put("circleId", selectedPlan.getString("circleId"));
					req.put("pid", selectedPlan.getString("pid"));
					req.put("name", selectedPlan.getString("n"));
					req.put("component", component);
					req.put("fun", "createCustomerPlan");
					new NetworkHandler().execute(req, new NetworkCallback() {
						
						@Override
						public void onComplete(String res) {
							// The fragment may have been detached while the request was in flight,
							// so the result is dropped.
							if(getActivity() == null) return;
							((Main)getActivity()).dismissDialog();
							
							if(res == null) {
								((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
							} else if(res.equals("fail")) {
								((Main)getActivity()).showDialog(R.string.myplan_fail_tit, R.string.myplan_fail_msg2, R.string.close, null);
							} else if(res.equals("invalid")) {
								((Main)getActivity()).showDialog(R.string.error, R.string.myplan_invalid, R.string.ok, null);
							} else {
								
								// This match is case-sensitive; the body is then read as JSON with
								// an "error" message, and the user is asked to change the
								// selection.
								if(res.matches(".*error.*"))
								{
									try {
										JSONObject e = new JSONObject(res);
										((Main)getActivity()).showDialog(R.string.error, e.getString("error")+". Please change your selection and try again", R.string.ok, null);
									} catch (Exception e) {
									}
									return;
								}
								
								try 
								{
									// On success the response body is the new plan id. It is
									// stored on the plan together with the components, published
									// as G.myPlan, and reported through G.onMyplanId before the
									// screen closes.
									selectedPlan.put("myPlanId", res);
									selectedPlan.put("component", component);
									G.myPlan = selectedPlan;
									G.onMyplanId.call();
									((Main)getActivity()).hideMyPlan();
								} catch (Exception e) {}
							}
						}
					});
					((Main)getActivity()).showDialog(R.string.wait, R.string.myplansaveget, null, null);
					return null;
				}
			};
			((Main)getActivity()).showDialog(R.string.confirmselection, "<b>Selected Plan: </b>"+selectedPlan.getString("t")+" ("+selectedPlan.getString("fc")+" schemes)<br><b>Monthly charges: Rs.</b>"+mr+"<br><br>Would you like to continue?", R.string.yes, R.string.cancel);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Undoes one step per press, in the same order as the header tap, and closes the screen
	 * through Main when only the plan list is showing.
	 */
	public void onBackPress() 
	{
		if(isTariff) {
			hideTariff();
		} else if(isFreebies) {
			hideFreebies();
		} else {
			((Main)getActivity()).hideMyPlan();
		}
	}
}
