/*
 * Builds and runs the detail screen for one reverification task. It works as a helper bound to a
 * Details fragment and reaches that fragment's views, map and dialogs through thin forwarding
 * methods. The constructor runs init, which fills the ui1, ui2 and ui3 containers from the task
 * JSON in data, sets up the map and wires the back, revert, schedule, save and cancel buttons.
 * Whether data already has "apt" decides the mode: with it, the status, remarks and counter rows
 * are shown and cancelling is hidden; without it, only scheduling and cancelling apply. Save and
 * cancel first ask for a location, and isWaitingLocation lets only the first location callback
 * send the record through G.saveSyncData.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details18
{
	/**
	 * Owning fragment; every helper method below and most UI work go through it.
	 */
	Details details;
	/**
	 * Task record, read for display and also edited in place ("apt", "aptChanged", "manAptReason",
	 * "rvstatus", "rvreason", and "ad" with the pin code appended).
	 */
	public JSONObject data;
	HashMap<String, JSONArray> opts;
	Handler handler;
	MapboxMap map;
	/**
	 * Set just before a location request and cleared by the first of saveApp18 or onApp18Cancel to
	 * run, so a second location callback finds it false and returns without saving twice.
	 */
	boolean isWaitingLocation = false;
	/**
	 * Format for stored and sent times: 12-hour clock with seconds and an AM/PM marker, with
	 * English month names whatever the device locale.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
	/**
	 * Appointment time being chosen; it is set by the "now" button or the validated date pick
	 * before onAptSelected reads it.
	 */
	private java.util.Date tempApt;
	/**
	 * Turned on when scheduling starts on a task with no appointment; nothing here turns it off
	 * again, so every later pick on this object also asks for a manual-appointment reason.
	 */
	private boolean manApt = false;
	/**
	 * Reason list picked once in init from whether data has "apt"; it backs both the "Not OK"
	 * reason dialog and the cancel dialog.
	 */
	private JSONArray cancelReasons;

	/**
	 * The private and public helpers from here through startActivity each pass their arguments
	 * straight to details and return its result, so the screen logic below can call them as if it
	 * were the fragment.
	 */
	private RelativeLayout addDetailRow(ViewGroup vg, String key, String name, String hint, boolean isEnabled, JSONArray opts, Callable editCB, int icon, Integer flags) {
		return details.ctt(vg, key, name, hint, isEnabled, opts, editCB, icon, flags);

	}
	private void addCallBtn(RelativeLayout rl, String key)
	{details.addCallBtn(rl, key);}

	private void updateTextRow(int id, View vg, String key, String name, String hint, boolean isEnabled, String type, Callable editCB)
	{details.stt(id, vg, key, name, hint, isEnabled, type, editCB);}

	private RelativeLayout addEditRow(LinearLayout ll, String key, String name, String hint, boolean isEnabled, String type, int icon)
	{return details.cte(ll, key, name, hint, isEnabled, type, icon);}
	private void updateEditRow(int id, View vg, String key, String name, String hint, boolean isEnabled, String type)
	{details.ste(id, vg, key, name, hint, isEnabled, type);}

	private View findView(int id) {return details.gi(id);}

	private void hideKeyboard()
	{details.hideKeyboard();}

	private void setViewVisible(int id, boolean set, View p)
	{details.sv(id, set, p);}

	private int getViewId()
	{return details.getViewId();}

	private boolean getValue(int id, boolean compulsory, boolean validate)
	{return details.getValue(id, compulsory, validate);}

	/**
	 * Casts the fragment's activity so that callers can cast it on to Main for dialogs, location
	 * and paging.
	 */
	private AppCompatActivity getActivity()
	{return (AppCompatActivity)details.getActivity();}

	private View getView()
	{return details.getView();}

	private void getGMDirections()
	{details.getGMDirections();}

	public void callNumber(String no)
	{details.callNumber(no);}

	public void sendSMS(String no, String str)
	{details.sendSMS(no, str);}

	public JSONObject checkCallLog2(String datanumber)
	{return details.checkCallLog(datanumber);}

	public void showDatePicker()
	{details.showDatePicker();}

	public void showTimePicker()
	{details.showTimePicker();}

	public void initCameraCB()
	{details.initCameraCB();}

	public void initGalleryCB()
	{details.initGalleryCB();}

	public void openGallery(String blob)
	{details.openGallery(blob);}

	private boolean savePhotos()
	{return details.savePhotos();}

	private boolean saveFiles()
	{return details.saveFiles();}

	private android.content.res.Resources getResources()
	{return details.getResources();}
	private void startActivity(Intent intent)
	{details.startActivity(intent);}
	/**
	 * Values collected for the server by the save and cancel flows; saveApp18 and onApp18Cancel
	 * add app, task id and, on save, the time and user id before handing it on.
	 */
	JSONObject result;

	/**
	 * init runs inside the constructor, so the ui1/ui2/ui3 containers and the buttons it looks up
	 * must already be reachable through details when this object is created.
	 */
	public Details18(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject result)
	{
		this.details = details;this.data = data; this.opts = opts; this.handler = handler;
		 this.result = result;
		 init();
	}

	private void onAptSelected()
	{
		try
		{
			// G.onDialogListCBIndex is taken as a position in this exact list, so the dialog below
			// must show this same list in this order.
			JSONArray manAptReasons = new JSONArray("[\"Call not connected\",\"Ringing Not Responding\", \"Call connected - Appointment not given\"]");

			 // Only a first-time schedule asks for a reason; otherwise the appointment is saved
			 // straight away.
			 if (manApt)

			 {
				 G.onDialogListCB = new Callable<JSONObject>()
				 {
					 @Override
					 public JSONObject call() throws Exception
					 {
						 try
						 {
							 // An index outside the list throws here and the exception is ignored,
							 // so neither the reason nor the appointment is saved.
							 String opt = manAptReasons.getString(G.onDialogListCBIndex);
							 data.put("manAptReason", opt);

							 saveApt();
						 }catch (Exception ex){}

						 return null;
					 }
				 };

				 ((Main) getActivity()).showListDialog(R.string.manualapttit, null, R.string.close, manAptReasons.toString(), null);

			 }
			 else
				 saveApt();
		}catch (Exception ex){}
	}
	private void saveApt()
	{
		try
		{

			// Stored with seconds through df, while the row text below uses df2 without seconds.
			data.put("apt", df.format(tempApt));
			SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);

			((TextView)findView(details.idMap.get("apt"))).setText(Html.fromHtml("<b>Appointment: </b>" + df2.format(tempApt)));
			// This flag makes the save button take the scheduling branch and makes saveApp18
			// choose "saveRVApt" and reinsert the task instead of disabling it.
			data.put("aptChanged", true);

			((android.widget.Button)findView(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));

			// After a new appointment, the status, reason and remarks rows are hidden; keys not
			// present in idMap are skipped.
			String[] hlist = {"rvstatus", "rvreason", "rm"};
			for(int i = 0; i < hlist.length; i++)
			{
				if(details.idMap.containsKey(hlist[i]))
					 ((RelativeLayout)findView(details.idMap.get(hlist[i])).getParent()).setVisibility(View.GONE);
			}

		}catch (Exception ex){}
	}
	private void saveApp18()
	{
		try
		{

			// Returns early when no save is pending, so only the first location callback goes on
			// to save.
			if(!isWaitingLocation) return;

			((Main) getActivity()).dismissDialog();
			isWaitingLocation = false;
			result.put("app", G.app);

			result.put("taskId", data.getString("id"));
			result.put("dt", df.format(new java.util.Date()));
			result.put("id", G.user.id);

			// Example: the appointment is unchanged and result holds rvstatus "OK", so the table
			// is "saveAppTask". After a reschedule, "aptChanged" is present, so the table is
			// "saveRVApt" even if rvstatus is still in result from an earlier attempt.
			String table = !data.has("aptChanged") && result.has("rvstatus") ? "saveAppTask" : "saveRVApt";

			G.saveSyncData(table, result);

			// A finished reverification disables the task. A rescheduled one is written back
			// through insertTasks with its new "apt", after the two working keys are removed so
			// that they are not stored with it.
			if(!data.has("aptChanged"))
				G.dbh.disableTask(data.getLong("id"));
			else
			{
				data.remove("aptChanged"); data.remove("manAptReason");
				JSONArray jar = new JSONArray();
				jar.put(data);
				G.dbh.insertTasks(jar);
			}

			((Main)getActivity()).resetPager();
			((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
		}
		catch (Exception ex)
		{
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}

	private void onApp18Cancel()
	{
		try
		{

			// Same guard as in saveApp18: only the first location callback after a cancel request
			// goes on.
			if (!isWaitingLocation) return;

			((Main) getActivity()).dismissDialog();
			isWaitingLocation = false;
			result.put("app", G.app);
			result.put("taskId", data.getString("id"));
			// Sent under "cancelRVTask" with the reason and any coordinates that the cancel flow
			// put into result.
			G.saveSyncData("cancelRVTask", result);
			G.dbh.disableTask(data.getLong("id"));
			((Main) getActivity()).resetPager();
		}
		catch (Exception ex){}
	}

	private void init()
	{
		try
		{

			// With an appointment, these explain a "Not OK" status. Without one, they are the
			// cancel reasons. The status row is shown only when "apt" exists and the cancel button
			// only when it does not, so each list serves one dialog.
			cancelReasons = data.has("apt") ? new JSONArray("[\"System failure or error\",\"Finger prints not getting captured\",\"Already reverified\",\"RV not required\",\"Other's\"]")
					: new JSONArray("[\"Customer not available now\",\"Customer not interested now\",\"Customer wants a visit on a different date\"]");

			LinearLayout ll = (LinearLayout)findView(R.id.ui1);

			addDetailRow(ll, "cn", "Name", "", false, null, null, R.drawable.dguser, 0);
			addCallBtn(addDetailRow(ll, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0), "mob");

			addDetailRow(ll, "em", "Email", " - ", false, null, null, R.drawable.dgemail, 0);

			addDetailRow(ll, "p", "Product", " - ", false, null, null, R.drawable.dbtype, 0);

			addDetailRow(ll, "sg", "Segment", " - ", false, null, null, R.drawable.dbtype, 0);

			addDetailRow(ll, "arpu", "ARPU", " - ", false, null, null, R.drawable.dbrupee, 0);

			addDetailRow(ll, "rqsrc", "Request Source", " - ", false, null, null, R.drawable.dbtype, 0);

			addDetailRow(ll, "rqdt", "Request Date", " - ", false, null, null, R.drawable.dbtime, 0);

			addDetailRow(ll, "rqb", "Request By", " - ", false, null, null, R.drawable.dbinfo, 0);

			addDetailRow(ll, "snum", "SIM No", " - ", false, null, null, R.drawable.dblines, 0);

			// Map setup is asynchronous. Everything inside onMapReady, including the address click
			// handler, is wired only once the map arrives.
			details.mapView.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(MapboxMap mapboxMap)
				{
					details.map = mapboxMap; map = details.map;
					if (map != null)
					{
						// Without fine-location permission, the location layer, marker, address
						// click, long-press handler and directions request below are all skipped.
						if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
						)
						{
							LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
									.trackingGesturesManagement(true)
									.accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();

							LocationComponent locationComponent = map.getLocationComponent();

							locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
							locationComponent.setLocationComponentEnabled(true);

							// If "lat" is present but "lng" or "cn" is missing, the exception is
							// caught and the marker and camera move are skipped.
							if(data.has("lat"))
							{
								try
								{
									LatLng latlng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
									MarkerOptions mops = new MarkerOptions();
									mops.position(latlng);
									mops.title(data.getString("cn"));
									map.addMarker(mops);
									// Zoom level 15 centres the camera closely on the customer's
									// marker.
									CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 15);
									map.animateCamera(update);
									details.mapView.onResume();
								}catch (Exception ex){}
							}

							findView(details.idMap.get("ad")).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									hideKeyboard();
									((Main) getActivity()).showMap(data, details.route);
								}
							});

							map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener()
							{
								@Override
								public void onMapLongClick(LatLng point)
								{
									hideKeyboard();
									((Main) getActivity()).showMap(data, details.route);
								}
							});

							// With a known location, directions are fetched now. Otherwise the
							// fetch is deferred until the activity reports a location, then posted
							// through handler so that it runs on that handler's thread.
							if(G.currentLocation != null)
								getGMDirections();
							else
							{
								G.onLocationFound = new Callable()
								{
									@Override
									public Object call() throws Exception
									{
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													getGMDirections();
												}catch (Exception ex){}
											}
										});
										return null;
									}
								};
								((Main) getActivity()).getLocation();
							}
						}
					}
				}

				@Override
				public void onMapError(int i, String s)
				{
				}
			});

			// Example: "ad" "A" with "pc" "B" becomes "A - B". This is done before the Address row
			// below is built.
			if(data.has("ad")) data.put("ad", data.getString("ad") + (data.has("pc") ? " - " + data.getString("pc") : ""));

			ll = (LinearLayout)findView(R.id.ui2);
			addDetailRow(ll, "ad", "Address", "No address available", true, null, null, R.drawable.locgreen, 0);
			addDetailRow(ll, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.timeblue, 0);

			ll = (LinearLayout)findView(R.id.ui3);
			addDetailRow(ll, "apt", "Appointment", "No appointment set", true, null, null, R.drawable.dytime, 0);

			((android.widget.Button)findView(R.id.btnresched1)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{

						// A task that has never had an appointment needs a manual-appointment
						// reason when it is first scheduled.
						if(!data.has("apt") && !data.has("aptChanged"))
							manApt = true;

						// The dialog's negative button ("now") sets the appointment to the current
						// time without the range checks that apply to a picked date.
						G.onDialogNegativeCB = new Callable<JSONObject>()
						{
							@Override
							public JSONObject call() throws Exception
							{
								tempApt = new java.util.Date();

								onAptSelected();
								return null;

							}
						};

						G.onDialogPositiveCB = new Callable<JSONObject>()
						{
							@Override
							public JSONObject call() throws Exception
							{
								hideKeyboard();
								// The date picker's result is checked through details.calendar. 7
								// * 86400000 is 604800000 ms, which is within int range, so the
								// week limit does not overflow before it is added to the long
								// time.
								G.selDateCB = new Callable()
								{
									@Override
									public Object call() throws Exception
									{
										// the appointment must be at least a minute ahead and at most a week ahead
										if(details.calendar.getTime().getTime() < (new java.util.Date().getTime() + 60000))
											((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
										else if(details.calendar.getTime().getTime() > (new java.util.Date().getTime() + 7 * 86400000))
											((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
										else
										{
											// Example: a pick 30 seconds ahead fails the first
											// check and one 8 days ahead fails the second, while
											// one 2 hours ahead is stored here.
											tempApt = details.calendar.getTime();
											onAptSelected();
										}

										return null;
									}
								};
								showDatePicker(); return null;
							}
						};

						((Main) getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
					}catch (Exception ex)
					{}

				}
			});

			// Status row with "OK"/"Not OK" choices; its callback reads details.cind as the chosen
			// position.
			addDetailRow(ll, "rvstatus", "Reverification", "Tap to select", true,
					new JSONArray("[\"OK\",\"Not OK\"]"),
					new Callable(){
						@Override
						public Object call() throws Exception
						{
							try
							{
								// Position 0 gives "OK" and any other position gives "Not OK".
								data.put("rvstatus", details.cind == 0 ? "OK" : "Not OK");

								// An "OK" status needs no reason, so any earlier reason is dropped.
								if(details.cind == 0)
								{
									data.remove("rvreason");
									((RelativeLayout)findView(details.idMap.get("rvreason")).getParent()).setVisibility(View.GONE);
									return null;
								}

								// The reason list is posted through handler rather than shown
								// directly from this callback.
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										G.onDialogListCB = new Callable<JSONObject>() {
											@Override
											public JSONObject call() throws Exception {

												try
												{
													String cancelReason = cancelReasons.getString(G.onDialogListCBIndex);
													// The "Other's" entry needs free text. An empty or
													// missing note shows an error and leaves "rvreason"
													// unchanged.
													if(cancelReason.equals("Other's"))
													{
														G.onDialogPositiveCB = new Callable<JSONObject>() {
															@Override
															public JSONObject call() throws Exception {
																try
																{
																	String note = G.onDialogPositiveCBData;
																	if(note == null || note.length() < 1) ((Main)getActivity()).showDialog(R.string.missinginput, "Please enter the remarks - this is mandatory", R.string.close, null);
																	else
																	{
																		data.put("rvreason", note);
																		((RelativeLayout)findView(details.idMap.get("rvreason")).getParent()).setVisibility(details.cind == 0 ? View.GONE : View.VISIBLE);
																		((TextView)findView(details.idMap.get("rvreason"))).setText(Html.fromHtml("<b>Reasons: </b>Other's - " + note));
																	}
																}catch (Exception ex){}
																return null;
															}
														};

														((Main) getActivity()).showInputDialog(R.string.reason, R.string.a18whynotok, R.string.ok, R.string.cancel, R.string.a18notokreason, null, null);
													}
													else
													{
														// A fixed reason is stored and shown at once, with
														// no extra input.
														data.put("rvreason", cancelReason);
														((RelativeLayout)findView(details.idMap.get("rvreason")).getParent()).setVisibility(details.cind == 0 ? View.GONE : View.VISIBLE);
														((TextView)findView(details.idMap.get("rvreason"))).setText(Html.fromHtml("<b>Reasons: </b>" + cancelReason));
													}
												} catch (Exception e){}

												return null;
											}
										};

										((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, cancelReasons.toString(), null);
									}
								});
							} catch (Exception ex) {}

							return null;
						}
					}, R.drawable.dyquestion, 1).setVisibility(data.has("apt") ? View.VISIBLE : View.GONE);

			// The reason row starts hidden and is shown only once a "Not OK" reason has been
			// chosen.
			addDetailRow(ll, "rvreason", "Reason", "-", true, null, null, R.drawable.dyquestion, 0).setVisibility(View.GONE);

			// Remarks, count and other-number rows appear only in the reverification mode, which
			// is when "apt" exists.
			addEditRow(ll, "rm", "Remarks", "Tap to edit", true, "str3-500", R.drawable.dyremarks).setVisibility(data.has("apt") ? View.VISIBLE : View.GONE);

			addEditRow(ll, "cntr", "Count of reverification done", "Tap to edit", true, "num0-500", R.drawable.dyquestion).setVisibility(data.has("apt") ? View.VISIBLE : View.GONE);
			addEditRow(ll, "rvmob", "Other Mobile numbers", "Tap to edit", true, "str10-500", R.drawable.dyquestion).setVisibility(data.has("apt") ? View.VISIBLE : View.GONE);

			// Cancel is offered only before an appointment exists. The schedule button label set
			// below is replaced by saveApt after a new pick.
			android.widget.Button b = (android.widget.Button)findView(R.id.btncancel1);
			b.setVisibility(data.has("apt") ? View.GONE : View.VISIBLE);

			b = (android.widget.Button)findView(R.id.btnresched1);
			b.setText(data.has("apt") ? "Re-schedule" : "Schedule");

			findView(R.id.btnback1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideKeyboard();
					((Main)getActivity()).resetPager();
				}
			});

			findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
				}
			});

			findView(R.id.btnrevert).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{

						// The revert sends a new object holding only the task id, app and an
						// optional remark, so nothing already in result goes with it.
						G.onDialogPositiveCB = new Callable<JSONObject>()
						{
												@Override
												public JSONObject call() throws Exception
												{
													try
													{
														JSONObject jo = new JSONObject();
														jo.put("taskId", data.getString("id"));
														jo.put("app", G.app);

														String remark = G.onDialogPositiveCBData;
														if(remark != null && remark.length() > 0)
															jo.put("revertRemarks", remark);

														G.saveSyncData("revertRVTask", jo);

														G.dbh.disableTask(data.getLong("id"));

														((Main)getActivity()).resetPager();
													}catch (Exception ex){}

													return null;
												}
											};

						((Main)getActivity()).showInputDialog(R.string.confirm, R.string.confirmrevertmsg, R.string.revert, R.string.cancel, R.string.optionalremark, null, null);

					}
					catch (Exception ex)
					{}
				}
			});

			findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						hideKeyboard();

						// Unchanged existing appointment: a reverification report. Otherwise: a
						// schedule, which needs "apt" to have been set by saveApt.
						if(data.has("apt") && !data.has("aptChanged"))
						{
							// The status is compulsory. The next line reads it from result, so a
							// "Not OK" without a chosen reason stops the save with no message.
							if(!getValue(details.idMap.get("rvstatus"), true, true)) return;

							if(result.getString("rvstatus").equals("Not OK") && !data.has("rvreason")) return;

							if(data.has("rvreason"))
								result.put("rvreason", data.getString("rvreason"));

							// Remarks, count and other numbers are optional, and their return
							// values are ignored.
							getValue(details.idMap.get("rm"), false, false);
							getValue(details.idMap.get("cntr"), false, false);
							getValue(details.idMap.get("rvmob"), false, false);
						}
						else
						{
							if(!data.has("apt"))
								{((Main) getActivity()).showDialog(R.string.invalidinput, R.string.ppselectapt, R.string.close, null);return;}

							result.put("apt", data.getString("apt"));
							if(data.has("manAptReason"))
								result.put("manAptReason", data.getString("manAptReason"));
						}

						// Both location callbacks are set before getLocation runs, so whichever
						// fires first finds isWaitingLocation true.
						G.onLocationFound = new Callable()
						{
							@Override
							public Object call() throws Exception
							{
								result.put("lat", G.currentLocation.getLatitude());
								result.put("lng", G.currentLocation.getLongitude());
								result.put("acc", G.currentLocation.getAccuracy());

								saveApp18();
								return null;
							}
						};

						G.onNoLocationFound = new Callable()
						{
							@Override
							public Object call() throws Exception
							{
								// When no fresh fix arrives, the last known location is used if
								// one exists; otherwise the record is saved without lat, lng or
								// accuracy.
								if(G.currentLocation != null)
								{
									result.put("lat", G.currentLocation.getLatitude());
									result.put("lng", G.currentLocation.getLongitude());
									result.put("acc", G.currentLocation.getAccuracy());
								}

								saveApp18();
								return null;
							}
						};

						// Set before the request so that the first callback passes the guard in
						// saveApp18 and the second does not.
						isWaitingLocation = true;
						((Main) getActivity()).getLocation();
						((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

					}catch (Exception ex){}
				}
			});

			findView(R.id.btncancel1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						G.onDialogListCB = new Callable<JSONObject>()
						{
							@Override
							public JSONObject call() throws Exception
							{
								try
								{
									// The chosen reason goes into the shared result together with
									// the task id before the location request.
									String opt = cancelReasons.getString(G.onDialogListCBIndex);
									result.put("reason", opt);
									result.put("taskId", data.getString("id"));

									G.onLocationFound = new Callable()
									{
										@Override
										public Object call() throws Exception
										{
											// The cancel path records latitude and longitude only,
											// without accuracy.
											result.put("lat", G.currentLocation.getLatitude());
											result.put("lng", G.currentLocation.getLongitude());
										onApp18Cancel();
											return null;
										}
									};

									G.onNoLocationFound = new Callable()
									{
										@Override
										public Object call() throws Exception
										{
											onApp18Cancel();

											return null;
										}
									};

									isWaitingLocation = true;
									((Main) getActivity()).getLocation();
									((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

								} catch (Exception ex) {}

								return null;
							}
						};
						((Main) getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, cancelReasons.toString(), null);

					}
					catch (Exception ex){}
				}
			});

			// Directions are also requested here when the task has "lat", separately from the
			// request made inside onMapReady.
			initCameraCB();
			if(data.has("lat"))
				getGMDirections();
		}
		catch (Exception ex){}

	}
	public void onResume(){}
}
