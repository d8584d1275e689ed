/*
 * Builds the detail screen for one task held in the JSON object data, and wires its map,
 * appointment, save, revert and cancel actions. Almost all view work is handed to the Details
 * fragment passed in, through thin wrappers. This class keeps three pieces of state: data (the
 * task fields), request (the outgoing payload) and isWaitingLocation. Save and cancel both ask
 * Main for a location fix and then run saveApp3 or onApp3Cancel from the location callbacks. The
 * constructor runs init at once, so the fragment's views must already exist when this object is
 * created.
 */
package in.gida.konnect.Frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details3 {

	/**
	 * Fragment that owns the views, idMap, calendar, cind, route and map state; every lookup and
	 * row creation in this class goes through it.
	 */
	Details details;
	/**
	 * Task record shown on screen; init and its handlers change it in place (ad, apt, aptChanged,
	 * delType, sw), and saveApp3 may store it back to the local database.
	 */
	public JSONObject data;
	HashMap<String,JSONArray> opts;
	/**
	 * Used to post work from callbacks onto its thread, as with the directions request and the
	 * SIM-swap choice.
	 */
	Handler handler;
	MapboxMap map;
	/**
	 * Payload for save and cancel; the handlers add apt, reason, coordinates, taskId, app, dt and
	 * id to it before it is passed to G.saveSyncData.
	 */
	JSONObject request;
	/**
	 * True only between a save or cancel asking for a location and the first of saveApp3 or
	 * onApp3Cancel running; that first call clears it, so a later location callback returns early
	 * instead of saving twice.
	 */
	boolean isWaitingLocation = false;
	/**
	 * Format used for stored appointment values and the dt timestamp; it keeps seconds, while
	 * on-screen appointment text uses a shorter pattern without them, and Locale.ENGLISH keeps
	 * month names in English whatever the device language.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a",Locale.ENGLISH);

	/**
	 * Only stores the arguments and runs init, so all rows and listeners exist as soon as the
	 * constructor returns.
	 */
	public Details3(Details details, JSONObject data, HashMap<String,JSONArray> opts, Handler handler, JSONObject request) {
		this.details = details;
		this.data = data;
		this.opts = opts;
		this.handler = handler;
		this.request = request;
		init();
	}

	/**
	 * This and the wrappers below forward unchanged to the fragment, so init can call them as if
	 * it were fragment code.
	 */
	private void setTextRow(int id, View row, String hint, String data, String oldData, boolean showOldData, String type, Callable cb){
		details.stt(id,row,hint,data,oldData,showOldData,type,cb);
	}
	private RelativeLayout createRow(ViewGroup parent, String key, String hint, String oldData, boolean showOldData, JSONArray options, Callable cb, int icon, Integer zero){
		return details.ctt(parent, key, hint, oldData, showOldData, options, cb, icon, zero);
	}
	private void setEditRow(int id, View row, String hint, String data, String oldData, boolean showOldData, String type){
		details.ste(id,row,hint,data,oldData,showOldData,type);
	}
	private RelativeLayout createEditRow(LinearLayout parent, String key, String hint, String oldData, boolean showOldData, String type, int icon){
		return details.cte(parent, key, hint, oldData, showOldData, type, icon);
	}
	private void addCallBtn(RelativeLayout row, String key){
		details.addCallBtn(row,key);
	}
	private View findViewById(int id){
		return details.gi(id);
	}
	private void hideKeyboard(){
		details.hideKeyboard();
	}
	private void setViewVisible(int id, boolean remote, View parent){
		details.sv(id,remote,parent);
	}
	private boolean getValue(int id, boolean req, boolean showError){
		return details.getValue(id,req,showError);
	}
	/**
	 * Cast to AppCompatActivity here; the handlers in init cast the result again to Main to reach
	 * its dialogs, pager and location calls.
	 */
	private AppCompatActivity getActivity(){
		return (AppCompatActivity)details.getActivity();
	}
	private View getView(){
		return details.getView();
	}
	private void getGMDirections(){
		details.getGMDirections();
	}
	public void callNumber(String no){
		details.callNumber(no);
	}
	public void sendSMS(String no, String msg){
		details.sendSMS(no,msg);
	}
	public JSONObject checkCallLog2(String no){
		return details.checkCallLog(no);
	}
	public void showDatePicker(){
		details.showDatePicker();
	}
	public void showTimePicker(){
		details.showTimePicker();
	}
	public void initCameraCB(){
		details.initCameraCB();
	}
	private boolean savePhotos(){
		return details.savePhotos();
	}
	private Resources getResources(){
		return details.getResources();
	}
	private void startActivity(Intent intent){
		details.startActivity(intent);
	}

	/**
	 * Builds the sections in order: customer rows, map, address, reallocation, appointment and
	 * delivery rows, then button listeners. Every step sits in one try, so an exception at any
	 * step leaves the later rows and listeners unset.
	 */
	private void init(){
		try {

			LinearLayout customer_details = (LinearLayout)findViewById(R.id.ui1);
			createRow(customer_details, "cn", "Name", "", false, null, null, R.drawable.dguser, 0);
			// The contact row is the one given a call button, keyed by "mob".
			addCallBtn(createRow(customer_details, "mob", "Contact No", "", false, null, null, R.drawable.dgphone, 0), "mob");
			createRow(customer_details, "ct", "Connection type", "NA", true, null, null, R.drawable.dbremarks, 0);
			createRow(customer_details, "em", "Email", " - ", false, null, null, R.drawable.dgemail, 0);
			createRow(customer_details, "p", "Product", " - ", false, null, null, R.drawable.dbtype, 0);
			createRow(customer_details, "isrc", "Request Source", " - ", true, null, null, R.drawable.dbtype, 0);
			createRow(customer_details, "idt", "Request Date", " - ", true, null, null, R.drawable.dbtime, 0);

			// The map is delivered later, after the rest of init has run, so the directions
			// request and the map listeners are set up asynchronously.
			details.mapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(final MapboxMap mapboxMap) {
					details.map = mapboxMap;
					map = details.map;
					// The location layer, the marker, the address click and the long-click
					// handlers are attached only when the map exists and fine location permission
					// is granted.
					if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
								.trackingGesturesManagement(true)
								.accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
								.build();
						LocationComponent locationComponent = map.getLocationComponent();
						locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
						locationComponent.setLocationComponentEnabled(true);
						// The marker is added only when data has "lat"; "lng" and "cn" are then
						// read too, and if any read fails the marker and camera move are skipped.
						if(data.has("lat")){
							try {
								LatLng latLng = new LatLng(data.getDouble("lat"),data.getDouble("lng"));
								MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("cn"));
								map.addMarker(markerOptions);
								// Centres the camera on the task's location at zoom level 15.
								CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng,15);
								map.animateCamera(position);
								details.mapView.onResume();
							}
							catch (Exception e){
								
							}
						}
						// Tapping the address row opens Main's full map for this task with the
						// fragment's route; the map long-click below does the same.
						findViewById(details.idMap.get("ad")).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideKeyboard();
								((Main)getActivity()).showMap(data,details.route);
							}
						});
						map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
							@Override
							public void onMapLongClick(@NonNull LatLng point) {
								hideKeyboard();
								((Main)getActivity()).showMap(data,details.route);
							}
						});
						// If a location is already known, directions are requested now. Otherwise
						// a callback is registered that posts getGMDirections through the handler,
						// and a fix is requested. A later save or cancel replaces
						// G.onLocationFound.
						if(G.currentLocation != null) getGMDirections();
						else{
							G.onLocationFound = new Callable() {
								@Override
								public Object call() throws Exception {
									handler.post(new Runnable() {
										@Override
										public void run() {
											try {
												getGMDirections();
											}
											catch (Exception e){
												
											}
										}
									});
									return null;
								}
							};
							((Main)getActivity()).getLocation();
						}
					}
				}
				@Override
				public void onMapError(int i, String s){
					return;
				}
			});

			// Appends pc to ad as "ad - pc" before the address row is built, so the row shows both
			// values. A second pass over the same data would append pc again.
			if(data.has("ad")){
				data.put("ad",data.getString("ad")+(data.has("pc")?" - "+data.getString("pc"):""));
			}
			LinearLayout addr = (LinearLayout)findViewById(R.id.ui2);
			createRow(addr, "ad", "Address", "No address available", true, null, null, R.drawable.locgreen, 0);
			createRow(addr, "distance", "Estimating distance and time", " ", true, null, null, R.drawable.timeblue, null);

			LinearLayout racon = (LinearLayout)findViewById(R.id.racon);
			createRow(racon, "ra", "Reallocation remarks", " - ", true, null, null, R.drawable.dbremarks, 0);
			// The reallocation section is hidden when the task has no "ra" value.
			if(!data.has("ra")){
				racon.setVisibility(View.GONE);
			}

			LinearLayout dd = (LinearLayout)findViewById(R.id.ui3);
			createRow(dd, "apt", "Appointment", "No appointment set", true, null, null, R.drawable.dytime, 0);

			// Opens a two-button dialog. The negative button ("now") sets the appointment to the
			// current time; the positive button opens the date picker.
			findViewById(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					G.onDialogNegativeCB = new Callable<JSONObject>() {
						public JSONObject call() throws Exception {
							// Stores the time with seconds but shows it without them; aptChanged
							// then sends the next save down the reschedule path.
							data.put("apt",df.format(new Date()));
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a",Locale.ENGLISH);
							((TextView)findViewById(details.idMap.get("apt"))).setText(Html.fromHtml("<b>Appointment: </b>"+sdf.format(new Date())));
							data.put("aptChanged",true);
							((Button)findViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
							// Hides any delivery rows that exist, because they do not apply once
							// the appointment is moved.
							String[] ids = new String[]{"sw","swr","rc","pm","sn","rm"};
							for(int i = 0; i < ids.length; i++){
								if(details.idMap.containsKey(ids[i])) ((RelativeLayout)findViewById(details.idMap.get(ids[i])).getParent()).setVisibility(View.GONE);
							}
							return null;
						}
					};
					G.onDialogPositiveCB = new Callable<JSONObject>() {
						public JSONObject call() throws Exception {
							hideKeyboard();
							// selDateCB is assigned before showDatePicker so that it handles the
							// chosen date.
							G.selDateCB = new Callable() {
								public Object call() throws Exception {
									// Accepts only times at least 60000 ms (one minute) ahead and
									// at most 604800000 ms (seven days) ahead. For example, a pick
									// eight days out fails the second check and shows the
									// seven-day message.
									if(details.calendar.getTime().getTime() < new Date().getTime() + 60000){
										((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
										return null;
									}
									if(details.calendar.getTime().getTime() > (new Date().getTime() + 604800000)){
										((Main)getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
										return null;
									}
									data.put("apt",df.format(details.calendar.getTime()));
									SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a",Locale.ENGLISH);
									((TextView)findViewById(details.idMap.get("apt"))).setText(Html.fromHtml("<b>Appointment: </b>"+sdf.format(details.calendar.getTime())));
									((Button)findViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
									data.put("aptChanged",true);
									String[] ids = new String[]{"sw","swr","rc","pm","sn","rm","deltype"};
									for(int i = 0; i < ids.length; i++){
										if(details.idMap.containsKey(ids[i])) ((RelativeLayout)findViewById(details.idMap.get(ids[i])).getParent()).setVisibility(View.GONE);
									}
									return null;
								}
							};
							showDatePicker();
							return null;
						}
					};
					((Main)getActivity()).showDialog(R.string.selecttime, R.string.selecttimemsg, R.string.selecttime, R.string.now);
				}
			});
			// Without an appointment, only the reschedule flow is offered; containsKey skips keys
			// that have no row. With one, the button reads reschedule and the delivery rows are
			// built.
			if(!data.has("apt")){
				String[] ids = new String[]{"sw","swr","rc","pm","sn","rm","deltype"};
				for(int i = 0; i < ids.length; i++){
					if(details.idMap.containsKey(ids[i])) ((RelativeLayout)findViewById(details.idMap.get(ids[i])).getParent()).setVisibility(View.GONE);
				}
			}
			else{
				((Button)findViewById(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
				// cind is the index the user picked. Index 0 ("Dropped at premises") hides sw,
				// swr, pm and rc and removes their values from data. Index 1 ("Handed over to
				// customer") shows those rows again.
				createRow(dd, "delType", "Delivery Type", "Tap to select", true, new JSONArray("[\"Dropped at premises\",\"Handed over to customer\"]"), new Callable(){
					@Override
					public Object call() throws Exception {
						try{
							data.put("delType",new JSONArray("[\"Dropped at premises\",\"Handed over to customer\"]").get(details.cind));
							String[] ids = new String[]{"sw","swr","pm","rc"};
							for(int i = 0; i < ids.length; i++){
								if(details.idMap.containsKey(ids[i])) ((RelativeLayout)findViewById(details.idMap.get(ids[i])).getParent()).setVisibility(details.cind==0?View.GONE:View.VISIBLE);
							}
							if(details.cind==0){
								data.remove("sw");
								data.remove("swr");
								data.remove("pm");
								data.remove("rc");
							}
						}
						catch(Exception e){

						}
						return null;
					}
				}, R.drawable.dyquestion, 1);
				// Index 1 ("No") shows the no-swap-reason row, and "Yes" hides it. The update is
				// posted through the handler rather than run inside the callback.
				createRow(dd, "sw", "SIM Swapped", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable(){
					@Override
					public Object call() throws Exception {
						handler.post(new Runnable(){
							@Override
							public void run() {
								try{
									String string_value = new JSONArray("[\"Yes\",\"No\"]").getString(details.cind);
									data.put("sw",string_value);
									((RelativeLayout)findViewById(details.idMap.get("swr")).getParent()).setVisibility(details.cind==1?View.VISIBLE:View.GONE);
								}
								catch(Exception e){
									
								}
							}
						});
						return null;
					}
				}, R.drawable.dytype, 1);
				createRow(dd, "swr", "No swap reason", "Tap to select", true, new JSONArray("[\"Could not meet the customer herself/himself\",\"Customer insisted on doing the swap later\",\"Error while swapping SIM\"]"), null, R.drawable.dytype, 1);
				createEditRow(dd, "pm", "Person Met", "Tap to edit", true, "str2-200", R.drawable.dyquestion);
				createRow(dd, "rc", "Relation to customer", "Tap to select", true, new JSONArray("[\"Self\",\"Mother\",\"Father\",\"Sister\",\"Brother\",\"Spouse\",\"Other family member\",\"Flatmate\",\"Domestic help\",\"Self\",\"Colleague\",\"Staff\",\"Admin/HR\",\"Others\"]"), null, R.drawable.dytype, 1);
				// The four rows that depend on delivery type start hidden until a type is chosen.
				// No containsKey check is needed because they were created just above.
				String[] ids = new String[]{"sw","swr","pm","rc"};
				for(int i = 0; i < ids.length; i++){
					((RelativeLayout)findViewById(details.idMap.get(ids[i])).getParent()).setVisibility(View.GONE);
				}
				createEditRow(dd, "sn", "SIM No", "Last 5 digits of SIM No", true, "str5-5", R.drawable.dysim);
				createEditRow(dd, "rm", "Remarks", "Tap to edit", true, "str2-200", R.drawable.dyremarks);
			}

			// Back only hides the keyboard and resets Main's pager; nothing is saved.
			findViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					((Main)getActivity()).resetPager();
				}
			});
			findViewById(R.id.con1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
				}
			});
			// Shows an input dialog. On confirm, the callback sends taskId, app and any typed
			// remark as revertSDTask, disables the task locally and resets the pager.
			findViewById(R.id.btnrevert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						G.onDialogPositiveCB = new Callable<JSONObject>(){
							@Override
							public JSONObject call() throws Exception {
								try {
									JSONObject req = new JSONObject();
									req.put("taskId", data.getString("id"));
									req.put("app", G.app);
									// The remark is added only when the dialog returned non-empty
									// text.
									if(G.onDialogPositiveCBData!=null&&G.onDialogPositiveCBData.length()>0) req.put("revertRemarks", G.onDialogPositiveCBData);
									G.saveSyncData("revertSDTask", req);
									G.dbh.disableTask(data.getLong("id"));
									((Main)getActivity()).resetPager();
								}
								catch(Exception e){
									
								}
								return null;
							}
						};
						((Main)getActivity()).showInputDialog(R.string.confirm, R.string.confirmrevertmsg, R.string.revert, R.string.cancel, R.string.optionalremark, null, null);
					}
					catch(Exception e){
						
					}
				}
			});

			// There are two paths. If an appointment exists and was not changed here, the delivery
			// fields are validated; each failing getValue stops the save. Otherwise an appointment
			// must exist, and it is copied into request.
			findViewById(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					try{
						if(data.has("apt")&&!data.has("aptChanged")){
							if(!getValue(details.idMap.get("delType"), true, true)) return;
							// For "Handed over to customer", sw, pm and rc are required, and swr
							// is required only when sw is "No". For "Dropped at premises" those
							// four are skipped.
							if(data.getString("delType").equals("Handed over to customer")){
								if(!getValue(details.idMap.get("sw"), true, true)) return;
								if(!getValue(details.idMap.get("swr"), request.getString("sw").equals("No"), true)) return;
								if(!getValue(details.idMap.get("pm"), true, true)) return;
								if(!getValue(details.idMap.get("rc"), true, true)) return;
							}
							// The SIM number is required on both delivery types; remarks are
							// validated but optional.
							if(!getValue(details.idMap.get("sn"), true, true)) return;
							getValue(details.idMap.get("rm"), false, true);
						}
						else{
							if(!data.has("apt")){
								((Main)getActivity()).showDialog(R.string.invalidinput, R.string.ppselectapt, R.string.close, null);
								return;
							}
							request.put("apt", data.getString("apt"));
						}
						// Both callbacks end in saveApp3. The found-location variant always adds
						// latitude, longitude and accuracy, while the no-location variant adds
						// them only if an earlier fix exists.
						G.onLocationFound = new Callable() {
							@Override
							public Object call() throws Exception {
								request.put("lat", G.currentLocation.getLatitude());
								request.put("lng", G.currentLocation.getLongitude());
								request.put("acc", G.currentLocation.getAccuracy());
								saveApp3();
								return null;
							}
						};
						G.onNoLocationFound = new Callable() {
							@Override
							public Object call() throws Exception {
								if(G.currentLocation != null){
									request.put("lat", G.currentLocation.getLatitude());
									request.put("lng", G.currentLocation.getLongitude());
									request.put("acc", G.currentLocation.getAccuracy());
								}
								saveApp3();
								return null;
							}
						};
						// Set before asking for a location so that whichever callback fires first
						// passes saveApp3's guard.
						isWaitingLocation = true;
						((Main)getActivity()).getLocation();
						((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
					}
					catch(Exception e){
						
					}
				}
			});

			findViewById(R.id.btncancel1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// The index the user picks from this list chooses the reason text sent
						// with the cancellation.
						final JSONArray canReasons = new JSONArray("[\"Customer denied asking for a 4G SIM\",\"Customer is not interested now\",\"Customer wants a visit after more than 3 days\",\"Address untraceable and customer not-contactable\"]");
						G.onDialogListCB = new Callable<JSONObject>(){
							@Override
							public JSONObject call() throws Exception {
								try {
									String selectedIndexTest = canReasons.getString(G.onDialogListCBIndex);
									request.put("reason", selectedIndexTest);
									request.put("taskId", data.getString("id"));
									// Cancellation sends latitude and longitude when a fix
									// arrives, without accuracy. With no fix, it cancels without
									// coordinates.
									G.onLocationFound = new Callable() {
										@Override
										public Object call() throws Exception {
											request.put("lat", G.currentLocation.getLatitude());
											request.put("lng", G.currentLocation.getLongitude());
											onApp3Cancel();
											return null;
										}
									};
									G.onNoLocationFound = new Callable() {
										@Override
										public Object call() throws Exception {
											onApp3Cancel();
											return null;
										}
									};
									isWaitingLocation = true;
									((Main)getActivity()).getLocation();
									((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
								}
								catch (Exception e){
									
								}
								return null;
							}
						};
						((Main)getActivity()).showListDialog(R.string.cancelreason, null, R.string.close, canReasons.toString(), null);
					}
					catch(Exception e){
						
					}
				}
			});

			initCameraCB();

			if(data.has("lat")){
				getGMDirections();
			}
		}
		catch(Exception e){

		}
	}

	/**
	 * Runs once per save. It dismisses the waiting dialog, stamps app, taskId, dt and user id, and
	 * picks the endpoint. An unchanged appointment with delType in request goes as saveAppTask;
	 * anything else goes as saveSDApt.
	 */
	private void saveApp3 (){
		try {
			if(!isWaitingLocation) return;
			((Main)getActivity()).dismissDialog();
			isWaitingLocation = false;
			request.put("app", G.app);
			request.put("taskId", data.getString("id"));
			request.put("dt", df.format(new Date()));
			request.put("id", G.user.id);
			// For example, a reschedule has aptChanged set and goes as saveSDApt. A completed
			// delivery with an untouched appointment and delType goes as saveAppTask.
			G.saveSyncData(!data.has("aptChanged")&&request.has("delType") ? "saveAppTask":"saveSDApt", request);
			// A completed visit removes the task locally. A rescheduled task is stored again with
			// its new apt so it stays in the list.
			if(!data.has("aptChanged")){
				G.dbh.disableTask(data.getLong("id"));
			}
			else{
				// Removed before data is stored, so the saved task opens on the delivery path next
				// time.
				data.remove("aptChanged");
				JSONArray array = new JSONArray();
				array.put(data);
				G.dbh.insertTasks(array);
			}
			((Main)getActivity()).resetPager();
			((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
		} catch (Exception e) {
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}

	/**
	 * Same one-shot guard as saveApp3. It sends the chosen reason and coordinates as cancelSDLead,
	 * disables the task locally and returns to the pager.
	 */
	private void onApp3Cancel(){
		try{
			if(!isWaitingLocation) return;
			((Main)getActivity()).dismissDialog();
			isWaitingLocation = false;
			request.put("app", G.app);
			request.put("taskId", data.getString("id"));
			G.saveSyncData("cancelSDLead", request);
			G.dbh.disableTask(data.getLong("id"));
			((Main)getActivity()).resetPager();
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Has no body, so calling it on resume changes nothing. The map is resumed inside the
	 * map-ready callback instead.
	 */
	public void onResume(){

	}

}
