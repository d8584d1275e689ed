/*
 * Shows a Google Map centred on one working point and draws the network sites that the SDK returns
 * around that point, filtered by site type and hop count. The point comes from the GPS fix, a long
 * press, the my-location button or a geocoded search text. getpoints sends the point to the SDK,
 * and onSdkResponse splits each result into parallel lists that share one index. filterall then
 * draws one marker per matching index and stores that index in the marker snippet, so
 * MyInfoWindowAdapter can read the same lists back when a marker is tapped. Tapped sites are
 * collected, and three distinct ones are returned to the host activity. A static helper also
 * encrypts a string with an RSA public key read from the app assets.
 */
package com.zalmevex.feasibilityapp.fragement;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmevex.feasibilityapp.MainActivity;
import com.zalmevex.feasibilityapp.R;
import com.zalmevex.feasibilityapp.dao.BeatDetailsModel;
import com.zalmevex.feasibilityapp.delegates.OnInfoWindowElemTouchListener;
import com.zalmevex.feasibilityapp.utils.AppUtils;
import com.zalmevex.feasibilityapp.utils.Constants;
import com.zalmevex.feasibilityapp.utils.GPSTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlanor.util.Util;
import com.mitalor.sdk.dao.GetFeasibilityDataResult;
import com.mitalor.sdk.dao.LocationCordinate;
import com.mitalor.sdk.dao.ResponseData;
import com.mitalor.sdk.listeners.SdkCallBack;
import com.mitalor.sdk.util.ApiTag;
import com.mitalor.sdk.util.RoleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Receives SDK results through SdkCallBack and the map instance through OnMapReadyCallback. Most
 * other methods read the fields below, so the order of these callbacks matters.
 */
public class HomeFragment extends Fragment implements SdkCallBack, OnMapReadyCallback {
	private GoogleMap googleMap;
	private GPSTracker gps;
	/**
	 * Set in onMapReady. loadMap and showMarker check it before touching googleMap, which is null
	 * until then.
	 */
	private boolean isMapReady;
	/**
	 * Static so that the static RSAEncrypt can open assets. It is assigned in onCreateView, so
	 * RSAEncrypt needs a view of this fragment to have been created first.
	 */
	private static Context mcon;
	private ProgressDialog proDialog;
	private TextView tv_address;
	private MarkerOptions markerOptions;
	private OnInfoWindowElemTouchListener infoButtonListener;
	/**
	 * Becomes true after the first valid SDK response. loadMap then skips its own fetch and
	 * map-type setup on later calls, such as onResume.
	 */
	private boolean pointsaquired = false;
	/**
	 * The current centre point. It is sent to the SDK and marked with the plain pin, and GPS, a
	 * long press, a search or the my-location button overwrite it.
	 */
	private double second_long, second_lat;
	private RelativeLayout relativefilter;
	private ImageButton close;
	private Button btn_fib_p2mp, btn_fib, btn_p2mp, btn_micro, btn_one,
			btn_two, btn_grt2;
	private String address;
	private View viewline;
	/**
	 * filtervalue selects the branch in filterall and the colour scheme of the hop buttons. It
	 * must be non-null before any hop button is clicked, which onCreateView ensures.
	 */
	private String filtertype, filtervalue;
	/**
	 * Last response cast from the SDK. getSelectectedBeatList indexes its raw result list with the
	 * same index the parallel lists use.
	 */
	private ResponseData mResponseData;
	private boolean hasOnResumeMapOperationDone;
	private boolean hasOnresumeBeenCalled;
	/**
	 * Parallel lists: index i of every list holds one field of the i-th result. onSdkResponse
	 * keeps them the same length, and a marker snippet holds i.
	 */
	private List<String> angle_list = new ArrayList<String>();
	private List<String> bw_list = new ArrayList<String>();
	private List<String> distance_list = new ArrayList<String>();
	private List<String> fiberized_sites_list = new ArrayList<String>();
	private List<String> fiberhop_list = new ArrayList<String>();
	private List<String> hops_list = new ArrayList<String>();
	private List<String> latilude_list = new ArrayList<String>();
	private List<String> link_id_list = new ArrayList<String>();
	private List<String> longitude_list = new ArrayList<String>();
	private List<String> p2mp_list = new ArrayList<String>();
	private List<String> siteid_list = new ArrayList<String>();
	private List<String> ipenabled_list = new ArrayList<String>();
	private List<String> address_list = new ArrayList<String>();
	private List<String> p2p_customer_list = new ArrayList<String>();
	/**
	 * Sites picked by tapping info windows, kept unique by site ID. Reaching three ends the
	 * activity with these as the result.
	 */
	private ArrayList<BeatDetailsModel> selectedBeatList = new ArrayList<>();

	private AppUtils appUtils=AppUtils.getInstance();

	/**
	 * Hop filter for the P2MP and microwave views: "1", "2" or "3", where "3" means more than two
	 * (see hopsChosen).
	 */
	private String hops_type = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Geocodes free text off the main thread. A hit recentres the map through showMarker, and a
	 * miss shows a toast.
	 */
	public void addsearch(String location) {
		new GeocoderTask().execute(location);
	}

	/**
	 * Does nothing when no dialog has been created yet.
	 */
	private void dismisDialog() {
		if (proDialog != null) {
			proDialog.dismiss();
		}

	}

	/**
	 * Open Progress dialog
	 */
	public void showDialog() {
		// Closes any earlier dialog first so repeated calls never leave an orphan spinner on
		// screen.
		dismisDialog();
		proDialog = new ProgressDialog(getActivity());
		proDialog.setMessage("Loading...");
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancellable by the user. Only dismisDialog, called from the three SDK callbacks,
		// removes it.
		proDialog.setCancelable(false);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.show();
	}

	@Override
	public void onSdkResponse(Object responseData, int apiTag) {
		dismisDialog();
		// Stored before the validity check, so getSelectectedBeatList sees this response even when
		// it is rejected.
		mResponseData = (ResponseData) responseData;

		try {
			// Constants.isResponseValid decides from the status whether the result list is usable.
			if (Constants.isResponseValid(getActivity(),
					((ResponseData) responseData).getStatus())) {
					pointsaquired = true;
				// All lists are cleared together so indices from an older response never mix with
				// new ones.
				angle_list.clear();
				bw_list.clear();
				distance_list.clear();
				fiberized_sites_list.clear();
				fiberhop_list.clear();
				hops_list.clear();
				latilude_list.clear();
				link_id_list.clear();
				longitude_list.clear();
				p2mp_list.clear();
				siteid_list.clear();
				ipenabled_list.clear();
				p2p_customer_list.clear();
				address_list.clear();

				// Each result appends exactly one entry to every list, keeping them aligned. For
				// example, the third result lands at index 2 of every list.
				for (GetFeasibilityDataResult getfeasibility_Obj : mResponseData.getNetworkUserData().getGetMobilityDataResultResult()) {
					angle_list.add(getfeasibility_Obj.getAngle());
					bw_list.add(getfeasibility_Obj.getBw_in_mbps());
					distance_list.add(getfeasibility_Obj.getDistance());
					fiberized_sites_list.add(getfeasibility_Obj.getFiberised_sites());
					fiberhop_list.add(getfeasibility_Obj.getFiberpop());
					hops_list.add(getfeasibility_Obj.getHops());
					latilude_list.add(getfeasibility_Obj.getLatitude());
					link_id_list.add(getfeasibility_Obj.getLink_id());
					longitude_list.add(getfeasibility_Obj.getLongitude());
					p2mp_list.add(getfeasibility_Obj.getP2mp_site());
					siteid_list.add(getfeasibility_Obj.getSite_id());
					ipenabled_list.add(getfeasibility_Obj.getIp_enabled());
					p2p_customer_list.add(getfeasibility_Obj.getP2p_customer());
					address_list.add(getfeasibility_Obj.getAddress());
				}
				// Redraws with the current filtervalue and hops_type.
				filterall();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String message, int apiTag) {
		dismisDialog();

	}

	@Override
	public void onApiException(Throwable t, String apiException) {
		dismisDialog();
		Util.showToast(getActivity(), apiException);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		isMapReady = true;
		this.googleMap = googleMap;
		// Turns on the blue my-location layer and button. The Maps API needs location permission
		// for this call.
		googleMap.setMyLocationEnabled(true);

		// loadMap resets the centre to the GPS fix, so the camera below targets that fix.
		loadMap();

		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition.Builder()
						.target(new LatLng(second_lat, second_long))
						.zoom(14).build()));
		googleMap.getUiSettings().setCompassEnabled(true);
		// The my-location button recentres on the current GPS fix, geocodes it and fetches sites
		// again. Returning false keeps the map's default camera move to the user location.
		googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				if (gps.canGetLocation()) {
					googleMap.clear();
					second_lat = gps.getLatitude();
					second_long = gps.getLongitude();
					new FetchAddressGeoTask()
							.execute(new String[] {
									String.valueOf(second_lat),
									String.valueOf(second_long) });
					getpoints();
				}

				return false;
			}
		});

		// A long press makes the pressed spot the new centre. The map is cleared first so the old
		// pin and sites disappear before the new fetch.
		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latlng) {
				googleMap.clear();
				second_lat = latlng.latitude;
				second_long = latlng.longitude;
				new FetchAddressGeoTask().execute(new String[] {
						String.valueOf(second_lat),
						String.valueOf(second_long) });
				getpoints();

			}
		});

	}

	/**
	 * Builds a display address from up to four address lines, each followed by ", " except the
	 * fourth. Lines "A" and "B" alone give "A, B, ". It then moves the centre to the geocoded
	 * point and fetches sites for it.
	 */
	private void showMarker(Address address) {
		String currentAddress = "";
		if (!AppUtils.isStringEmpty(address.getAddressLine(0))) {
			currentAddress += address.getAddressLine(0) + ", ";
		}
		if (!AppUtils.isStringEmpty(address.getAddressLine(1))) {
			currentAddress += address.getAddressLine(1) + ", ";
		}
		if (!AppUtils.isStringEmpty(address.getAddressLine(2))) {
			currentAddress += address.getAddressLine(2) + ", ";
		}
		if (!AppUtils.isStringEmpty(address.getAddressLine(3))) {
			currentAddress += address.getAddressLine(3);
		}
		this.address = currentAddress;
		second_lat = address.getLatitude();
		second_long = address.getLongitude();
		// Before the map is ready only the centre is updated, and the pin appears with the next
		// redraw.
		if (isMapReady) {
			googleMap.addMarker(markerOptions
					.position(new LatLng(second_lat, second_long))
					.title(String.valueOf(second_lat) + ","
							+ String.valueOf(second_long))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin)));
			googleMap.animateCamera(CameraUpdateFactory
					.newLatLng(new LatLng(second_lat, second_long)));
		}
		getpoints();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, binds the views and wires the filter buttons. It also reads a first
		// GPS fix so onMapReady has a centre.
		View view = inflater.inflate(R.layout.fragment_home, container, false);

	    initViews(view);
		// Each type button highlights itself, resets the other type buttons and sets filtervalue
		// before redrawing. The two fibre buttons also hide the filter panel.
		btn_fib_p2mp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relativefilter.setVisibility(View.GONE);
				btn_fib_p2mp.setBackgroundColor(Color.parseColor("#E8E8E8"));
				btn_fib.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_micro.setBackgroundColor(Color.parseColor("#FFFFFF"));
				filtertype = "FIBERISED";
				filtervalue = "fib_p2mp";
				filterall();
			}
		});

		btn_fib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relativefilter.setVisibility(View.GONE);
				btn_fib.setBackgroundColor(Color.parseColor("#E8E8E8"));
				btn_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_micro.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_fib_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				filtertype = "FIBERISED";
				filtervalue = "fib";
				filterall();
			}
		});

		btn_p2mp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The P2MP view restyles the hop row in its own scheme and resets hops_type to
				// "1", so it starts with single-hop sites.
				viewline.setBackgroundColor(Color.parseColor("#6BC334"));
				btn_one.setBackgroundResource(R.drawable.border_green);
				btn_two.setBackgroundResource(R.drawable.border_green);
				btn_grt2.setBackgroundResource(R.drawable.border_green);
				btn_one.setTextColor(Color.parseColor("#000000"));
				btn_two.setTextColor(Color.parseColor("#000000"));
				btn_grt2.setTextColor(Color.parseColor("#000000"));
				btn_p2mp.setBackgroundColor(Color.parseColor("#E8E8E8"));
				btn_fib.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_micro.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_fib_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				filtertype = "P2MP";
				filtervalue = "p2mp";
				hops_type = "1";
				filterall();
			}
		});
		btn_micro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewline.setBackgroundColor(Color.parseColor("#4485F6"));
				btn_one.setTextColor(Color.parseColor("#000000"));
				btn_two.setTextColor(Color.parseColor("#000000"));
				btn_grt2.setTextColor(Color.parseColor("#000000"));
				btn_one.setBackgroundResource(R.drawable.border_layout_edittext);
				btn_two.setBackgroundResource(R.drawable.border_layout_edittext);
				btn_grt2.setBackgroundResource(R.drawable.border_layout_edittext);
				btn_micro.setBackgroundColor(Color.parseColor("#E8E8E8"));
				btn_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_fib.setBackgroundColor(Color.parseColor("#FFFFFF"));
				btn_fib_p2mp.setBackgroundColor(Color.parseColor("#FFFFFF"));
				filtertype = "MICRO";
				filtervalue = "micro";
				hops_type = "1";
				filterall();
			}
		});

		// Hop buttons restyle only under the p2mp or micro filters. hops_type still changes under
		// the fibre filters, but filterall ignores it there.
		btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (filtervalue.equalsIgnoreCase("p2mp")) {
					btn_one.setBackgroundColor(Color.parseColor("#72BF30"));
					btn_two.setBackgroundResource(R.drawable.border_green);
					btn_grt2.setBackgroundResource(R.drawable.border_green);
					btn_one.setTextColor(Color.parseColor("#ffffff"));
					btn_two.setTextColor(Color.parseColor("#000000"));
					btn_grt2.setTextColor(Color.parseColor("#000000"));
				} else if (filtervalue.equalsIgnoreCase("micro")) {
					btn_one.setBackgroundColor(Color.parseColor("#4485F6"));
					btn_two.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_grt2.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_one.setTextColor(Color.parseColor("#ffffff"));
					btn_two.setTextColor(Color.parseColor("#000000"));
					btn_grt2.setTextColor(Color.parseColor("#000000"));
				}
				hops_type = "1";
				filterall();
			}
		});

		btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (filtervalue.equalsIgnoreCase("p2mp")) {
					btn_one.setBackgroundResource(R.drawable.border_green);
					btn_two.setBackgroundColor(Color.parseColor("#72BF30"));
					btn_grt2.setBackgroundResource(R.drawable.border_green);
					btn_one.setTextColor(Color.parseColor("#000000"));
					btn_two.setTextColor(Color.parseColor("#ffffff"));
					btn_grt2.setTextColor(Color.parseColor("#000000"));
				} else if (filtervalue.equalsIgnoreCase("micro")) {
					btn_one.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_two.setBackgroundColor(Color.parseColor("#4485F6"));
					btn_grt2.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_one.setTextColor(Color.parseColor("#000000"));
					btn_two.setTextColor(Color.parseColor("#ffffff"));
					btn_grt2.setTextColor(Color.parseColor("#000000"));
				}
				hops_type = "2";
				filterall();
			}
		});

		btn_grt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (filtervalue.equalsIgnoreCase("p2mp")) {
					btn_one.setBackgroundResource(R.drawable.border_green);
					btn_two.setBackgroundResource(R.drawable.border_green);
					btn_grt2.setBackgroundColor(Color.parseColor("#72BF30"));
					btn_one.setTextColor(Color.parseColor("#000000"));
					btn_two.setTextColor(Color.parseColor("#000000"));
					btn_grt2.setTextColor(Color.parseColor("#ffffff"));
				} else if (filtervalue.equalsIgnoreCase("micro")) {
					btn_one.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_two.setBackgroundResource(R.drawable.border_layout_edittext);
					btn_grt2.setBackgroundColor(Color.parseColor("#4485F6"));
					btn_one.setTextColor(Color.parseColor("#000000"));
					btn_two.setTextColor(Color.parseColor("#000000"));
					btn_grt2.setTextColor(Color.parseColor("#ffffff"));
				}
				hops_type = "3";
				filterall();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relativefilter.setVisibility(View.GONE);

			}
		});

		// Default view before any click: sites that are both fiberised and P2MP.
		filtervalue = "fib_p2mp";
		try {
			// Failures of MapsInitializer are ignored; getMapAsync still drives the map.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
		}
		mcon = getActivity();
		gps = new GPSTracker(getActivity());

		
		// Without a fix, the centre keeps its default of 0.0, 0.0 and the user is prompted to open
		// location settings.
		if (gps.canGetLocation()) {
			second_lat = gps.getLatitude();
			second_long = gps.getLongitude();

		} else {
			gps.showSettingsAlert();
		}
		return view;
	}

	/**
	 * Initialise components
	 * @param view
	 */
	private void initViews(View view){
		tv_address = (TextView) view.findViewById(R.id.tv_add);
		relativefilter = (RelativeLayout) view.findViewById(R.id.rel_filter);
		close = (ImageButton) view.findViewById(R.id.close);
		btn_fib = (Button) view.findViewById(R.id.fiberised);
		btn_p2mp = (Button) view.findViewById(R.id.p2mp);
		btn_micro = (Button) view.findViewById(R.id.microwave);
		btn_one = (Button) view.findViewById(R.id.one);
		btn_two = (Button) view.findViewById(R.id.two);
		btn_grt2 = (Button) view.findViewById(R.id.greatertwo);
		btn_fib_p2mp = (Button) view.findViewById(R.id.fiberised_p2mp);
		viewline = (View) view.findViewById(R.id.viewhops);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);

		mapFragment.getMapAsync(this);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);


	}

	@Override
	public void onResume() {
		super.onResume();
		hasOnresumeBeenCalled = true;
		loadMap();
	}

	/**
	 * Resets the centre to the GPS fix, installs the info window adapter and a fresh
	 * MarkerOptions, and geocodes the centre. Sites are fetched only while no response has been
	 * accepted yet.
	 */
	private void loadMap() {
		if (isMapReady) {
			hasOnResumeMapOperationDone = true;

			second_lat = gps.getLatitude();
			second_long = gps.getLongitude();

			googleMap
					.setInfoWindowAdapter(new MyInfoWindowAdapter());
	
			// This single MarkerOptions is reused and mutated by filterall and the geocode task,
			// so it must exist before either runs.
			markerOptions = new MarkerOptions();
			new FetchAddressGeoTask().execute(new String[] {
					String.valueOf(second_lat), String.valueOf(second_long) });
			if (!pointsaquired) {
				getpoints();
			
				// Any Constants.map_type other than "hybrid" or "satellite" falls back to the
				// normal map.
				if (Constants.map_type.equals("hybrid")) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else if (Constants.map_type.equals("satellite")) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		}
	}

	/**
	 * getInfoWindow returns null, so Maps keeps its default frame and asks getInfoContents for the
	 * body. One inflated view is reused for every marker, and each call rewrites its fields.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View myContentsView1;

		MyInfoWindowAdapter() {
			myContentsView1 = LayoutInflater.from(getActivity()).inflate(
					R.layout.custom_info_window_bw, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			try {

				// The title set by filterall selects the layout, and the snippet holds the site's
				// list index. For example, snippet "4" reads element 4 of every parallel list.
				if (marker.getTitle().equalsIgnoreCase("Fiberised & P2MP")) {

					final int i = Integer.valueOf(marker.getSnippet());
					TextView tvTitle = ((TextView) myContentsView1
							.findViewById(R.id.reltop));
					TextView fibre = ((TextView) myContentsView1
							.findViewById(R.id.reltop2));
					fibre.setVisibility(View.VISIBLE);

					tvTitle.setText("FIBERISED");
					tvTitle.setTextColor(Color.parseColor("#DE3034"));
					TextView site_id = ((TextView) myContentsView1
							.findViewById(R.id.site_id));
					TextView distance = ((TextView) myContentsView1
							.findViewById(R.id.distance));
					TextView angle = ((TextView) myContentsView1
							.findViewById(R.id.angle));
					TextView metrix = ((TextView) myContentsView1
							.findViewById(R.id.linkbts));

					TextView bw = ((TextView) myContentsView1.findViewById(R.id.bw));
					TextView co_ordinates = ((TextView) myContentsView1
							.findViewById(R.id.co_ordinates));
					TextView hops = ((TextView) myContentsView1
							.findViewById(R.id.hops));
					ImageView roboImageView = ((ImageView) myContentsView1
							.findViewById(R.id.compass));

					CheckBox markcheck = ((CheckBox) myContentsView1
							.findViewById(R.id.check_mark));
					// An empty customer value hides the links-per-BTS line instead of showing a
					// bare label.
					if (p2p_customer_list.get(i).equalsIgnoreCase("")) {

						metrix.setVisibility(View.GONE);
					} else {
						metrix.setVisibility(View.VISIBLE);
						metrix.setText("links per BTS :"
								+ p2p_customer_list.get(i));
					}
					hops.setText(hops_list.get(i));

					co_ordinates.setText(String.valueOf(marker.getPosition()));

					// Distance is parsed as a float and shown with at most six decimals. For
					// example, "2.50" shows as "2.5". A non-numeric value throws and is caught
					// below.
					String dist = String.valueOf(new DecimalFormat("#.######")
							.format(Float.valueOf(distance_list.get(i))));
					site_id.setText("Site ID : " + siteid_list.get(i));
					distance.setText(("Distance : " + dist));
					angle.setText(("Angle : " + angle_list.get(i)));
					bw.setText("");
					// The bar at the top of the screen shows the tapped site's address, not the
					// centre's.
					tv_address.setText(address_list.get(i));

					// The map has one info-window click listener, replaced on every render. A
					// click therefore acts on the index of the window last drawn.
					googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							getSelectectedBeatList(i,"FIB & P2MP");
						}
					});

					return myContentsView1;
				} else if (marker.getTitle().equalsIgnoreCase("Fiberised")) {

					final int i = Integer.valueOf(marker.getSnippet());

					TextView tvTitle = ((TextView) myContentsView1
							.findViewById(R.id.reltop));
					tvTitle.setText(marker.getTitle());
					tvTitle.setTextColor(Color.parseColor("#DE3034"));
					TextView site_id = ((TextView) myContentsView1
							.findViewById(R.id.site_id));
					TextView distance = ((TextView) myContentsView1
							.findViewById(R.id.distance));
					TextView angle = ((TextView) myContentsView1
							.findViewById(R.id.angle));
					TextView metrix = ((TextView) myContentsView1
							.findViewById(R.id.linkbts));
					TextView bw = ((TextView) myContentsView1.findViewById(R.id.bw));
					TextView fiber = ((TextView) myContentsView1
							.findViewById(R.id.reltop2));
					fiber.setVisibility(View.GONE);
					TextView co_ordinates = ((TextView) myContentsView1
							.findViewById(R.id.co_ordinates));
					TextView hops = ((TextView) myContentsView1
							.findViewById(R.id.hops));
					co_ordinates.setText(String.valueOf(marker.getPosition()));
					hops.setText(hops_list.get(i));
					String dist = String.valueOf(new DecimalFormat("#.######")
							.format(Float.valueOf(distance_list.get(i))));
					if (p2p_customer_list.get(i).equalsIgnoreCase("")) {

						metrix.setVisibility(View.GONE);
					} else {
						metrix.setVisibility(View.VISIBLE);
						metrix.setText("links per BTS :"
								+ p2p_customer_list.get(i));
					}
					site_id.setText("Site ID : " + siteid_list.get(i));
					distance.setText(("Distance : " + dist));
					angle.setText(("Angle : " + angle_list.get(i)));
					bw.setText("");

					tv_address.setText(address_list.get(i));

					googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							getSelectectedBeatList(i,"Fiberised");
						}
					});

					return myContentsView1;
				} else if (marker.getTitle().equalsIgnoreCase("IP Enabled")) {

					final int i = Integer.valueOf(marker.getSnippet());

					TextView tvTitle = ((TextView) myContentsView1
							.findViewById(R.id.reltop));
					tvTitle.setText(marker.getTitle());
					tvTitle.setTextColor(Color.parseColor("#EDB01C"));
					TextView site_id = ((TextView) myContentsView1
							.findViewById(R.id.site_id));
					TextView distance = ((TextView) myContentsView1
							.findViewById(R.id.distance));
					TextView angle = ((TextView) myContentsView1
							.findViewById(R.id.angle));
					TextView metrix = ((TextView) myContentsView1
							.findViewById(R.id.linkbts));
					TextView bw = ((TextView) myContentsView1.findViewById(R.id.bw));
					TextView fiber = ((TextView) myContentsView1
							.findViewById(R.id.reltop2));
					fiber.setVisibility(View.GONE);
					TextView co_ordinates = ((TextView) myContentsView1
							.findViewById(R.id.co_ordinates));
					TextView hops = ((TextView) myContentsView1
							.findViewById(R.id.hops));
					if (p2p_customer_list.get(i).equalsIgnoreCase("")) {

						metrix.setVisibility(View.GONE);
					} else {
						metrix.setVisibility(View.VISIBLE);
						metrix.setText("links per BTS :"
								+ p2p_customer_list.get(i));
					}
					co_ordinates.setText(String.valueOf(marker.getPosition()));
					hops.setText("Hops : " + hops_list.get(i));
					String dist = String.valueOf(new DecimalFormat("#.######")
							.format(Float.valueOf(distance_list.get(i))));
					site_id.setText("Site ID : " + siteid_list.get(i));
					distance.setText(("Distance : " + dist));
					angle.setText(("Angle : " + angle_list.get(i)));
					bw.setText("");
					tv_address.setText(address_list.get(i));

					googleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker marker) {
									getSelectectedBeatList(i,"IP");
								}
							});
					return myContentsView1;
				} else if (marker.getTitle().equalsIgnoreCase("p2mp")) {

					final int i = Integer.valueOf(marker.getSnippet());
					TextView tvTitle = ((TextView) myContentsView1
							.findViewById(R.id.reltop));
					tvTitle.setText("P2MP");
					tvTitle.setTextColor(Color.parseColor("#72BF30"));
					TextView site_id = ((TextView) myContentsView1
							.findViewById(R.id.site_id));
					TextView distance = ((TextView) myContentsView1
							.findViewById(R.id.distance));
					TextView angle = ((TextView) myContentsView1
							.findViewById(R.id.angle));
					TextView bw = ((TextView) myContentsView1.findViewById(R.id.bw));
					TextView metrix = ((TextView) myContentsView1
							.findViewById(R.id.linkbts));
					if (p2p_customer_list.get(i).equalsIgnoreCase("")) {

						metrix.setVisibility(View.GONE);
					} else {
						metrix.setVisibility(View.VISIBLE);
						metrix.setText("links per BTS :"
								+ p2p_customer_list.get(i));
					}
					TextView fiber = ((TextView) myContentsView1
							.findViewById(R.id.reltop2));
					fiber.setVisibility(View.GONE);
					TextView co_ordinates = ((TextView) myContentsView1
							.findViewById(R.id.co_ordinates));
					co_ordinates.setText(String.valueOf(marker.getPosition()));
					String dist = String.valueOf(new DecimalFormat("#.######")
							.format(Float.valueOf(distance_list.get(i))));
					TextView hops = ((TextView) myContentsView1
							.findViewById(R.id.hops));

					hops.setText("Hops : " + hops_list.get(i));
					site_id.setText("Site ID : " + siteid_list.get(i));
					distance.setText(("Distance : " + dist));
					angle.setText(("Angle : " + angle_list.get(i)));
					bw.setText(("BandWidth : " + bw_list.get(i)));
					tv_address.setText(address_list.get(i));

					googleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker marker) {
									getSelectectedBeatList(i,"P2MP");
								}
							});

					return myContentsView1;
				} else if (marker.getTitle().equalsIgnoreCase("MICROWAVE")) {
					final int i = Integer.valueOf(marker.getSnippet());

					TextView tvTitle = ((TextView) myContentsView1
							.findViewById(R.id.reltop));
					tvTitle.setText(marker.getTitle());
					tvTitle.setTextColor(Color.parseColor("#4187F5"));
					TextView site_id = ((TextView) myContentsView1
							.findViewById(R.id.site_id));
					TextView distance = ((TextView) myContentsView1
							.findViewById(R.id.distance));
					TextView angle = ((TextView) myContentsView1
							.findViewById(R.id.angle));
					TextView metrix = ((TextView) myContentsView1
							.findViewById(R.id.linkbts));
					TextView bw = ((TextView) myContentsView1.findViewById(R.id.bw));
					TextView fiber = ((TextView) myContentsView1
							.findViewById(R.id.reltop2));
					fiber.setVisibility(View.GONE);
					TextView co_ordinates = ((TextView) myContentsView1
							.findViewById(R.id.co_ordinates));
					TextView hops = ((TextView) myContentsView1
							.findViewById(R.id.hops));
					if (p2p_customer_list.get(i).equalsIgnoreCase("")) {

						metrix.setVisibility(View.GONE);
					} else {
						metrix.setVisibility(View.VISIBLE);
						metrix.setText("links per BTS :"
								+ p2p_customer_list.get(i));
					}
					co_ordinates.setText(String.valueOf(marker.getPosition()));
					String dist = String.valueOf(new DecimalFormat("#.######")
							.format(Float.valueOf(distance_list.get(i))));
					hops.setText("Hops : " + hops_list.get(i));
					site_id.setText("Site ID : " + siteid_list.get(i));
					distance.setText(("Distance : " + dist));
					angle.setText(("Angle : " + angle_list.get(i)));
					bw.setText(("BandWidth : " + bw_list.get(i)));
					tv_address.setText(address_list.get(i));

					googleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker marker) {
									getSelectectedBeatList(i,"MICROWAVE");
								}
							});

					return myContentsView1;
				} else {
					googleMap
							.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker marker) {
									FragmentManager fragmentManager = getFragmentManager();

									fragmentManager.beginTransaction().addToBackStack("home")
											.add(R.id.container_body, new Compass())
											.commit();

								}
							});
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		/**
		 * Copies the raw result at pos into a BeatDetailsModel tagged with str. Site IDs already
		 * picked, compared ignoring case, are not added again.
		 */
		public void getSelectectedBeatList(int pos, String str) {

			GetFeasibilityDataResult getfeasibilty_Obj = mResponseData.getNetworkUserData().getGetMobilityDataResultResult()
					.get(pos);

			BeatDetailsModel beatDetailsObj = new BeatDetailsModel();
			beatDetailsObj.setAngel(getfeasibilty_Obj.getAngle());
			beatDetailsObj.setBandwidth(getfeasibilty_Obj.getBw_in_mbps());
			beatDetailsObj.setDistance(getfeasibilty_Obj.getDistance());
			beatDetailsObj.setHop(getfeasibilty_Obj.getHops());
			beatDetailsObj.setSiteId(getfeasibilty_Obj.getSite_id());
			beatDetailsObj.setAddress(getfeasibilty_Obj.getAddress());
			beatDetailsObj.setLatitude(getfeasibilty_Obj.getLatitude());
			beatDetailsObj.setLongitude(getfeasibilty_Obj.getLongitude());
			beatDetailsObj.setTitle(str);

			boolean beatSelectedAlreadyFlag=false;

			for(BeatDetailsModel beat:selectedBeatList){
				if(beat.getSiteId().equalsIgnoreCase(beatDetailsObj.getSiteId())){
					beatSelectedAlreadyFlag=true;
				}
			}
			if(!beatSelectedAlreadyFlag){
				selectedBeatList.add(beatDetailsObj);
			}
			// Once three beats are selected, hand them back to the calling activity
			if(selectedBeatList!=null&&selectedBeatList.size()==3){

				// Result code 222 with the list under "Data" goes back to the caller, and the
				// activity finishes.
				Intent resultIntent=new Intent();
				resultIntent.putParcelableArrayListExtra("Data",selectedBeatList);
				getActivity().setResult(222,resultIntent);
				getActivity().finish();
			}
		}

	}

	/**
	 * Reverse geocodes a latitude/longitude pair passed as two strings. It titles a pin at the
	 * centre with the resulting address and shows that address in the top bar.
	 */
	private class FetchAddressGeoTask extends
			AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... locationName) {

			// Geocoder needs a live activity context here, while the task runs in the background.
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

			List<Address> addresses = null;

			try {
				// Getting at most one address for the given coordinates
				addresses = geocoder.getFromLocation(
						Double.parseDouble(locationName[0]),
						Double.parseDouble(locationName[1]), 1);
			} catch (IOException e) {
			}
			// Null when the lookup threw IOException, and possibly an empty list when nothing
			// matched.
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			System.out.println("main>>" + address);
			// Only the first address is used, joined the same way as in showMarker.
			if (addresses != null && addresses.size() > 0) {
				String currentAddress = "";
				if (!AppUtils.isStringEmpty(addresses.get(0)
						.getAddressLine(0))) {
					currentAddress += addresses.get(0).getAddressLine(0)
							+ ", ";
				}
				if (!AppUtils.isStringEmpty(addresses.get(0)
						.getAddressLine(1))) {
					currentAddress += addresses.get(0).getAddressLine(1)
							+ ", ";
				}
				if (!AppUtils.isStringEmpty(addresses.get(0)
						.getAddressLine(2))) {
					currentAddress += addresses.get(0).getAddressLine(2)
							+ ", ";
				}
				if (!AppUtils.isStringEmpty(addresses.get(0)
						.getAddressLine(3))) {
					currentAddress += addresses.get(0).getAddressLine(3);
				}
				address = currentAddress;

				googleMap.addMarker(markerOptions
						.position(new LatLng(second_lat, second_long))
						.title(address)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin)));

			}
			// When nothing was found, the bar shows the address kept from an earlier lookup, if
			// any.
			if (!AppUtils.isStringEmpty(address)) {
				tv_address.setText(address);
			}
		}
	}

	/**
	 * Forward geocodes one search string from addsearch, asking for at most one match.
	 */
	private class GeocoderTask extends
			AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... locationName) {

			Geocoder geocoder = new Geocoder(getActivity());
			List<Address> addresses = null;

			try {
				// Getting at most one address that matches the input text
				addresses = geocoder.getFromLocationName(locationName[0], 1);
			} catch (IOException e) {
			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			System.out.println("main" + address);
			// A failed or empty lookup only shows a toast and leaves the map unchanged.
			if (addresses == null || addresses.size() == 0) {
				Toast.makeText(getActivity(), "No Location found",
						Toast.LENGTH_SHORT).show();
			}
			else {
				List<LatLng> mList = new ArrayList<LatLng>();
				// The first match becomes the new centre, and showMarker fetches sites for it.
				showMarker(addresses.get(0));
			}

		}
	}


	/**
	 * Redraws everything from the parallel lists: the centre pin first, then one marker per index
	 * that passes the current filter. Each site marker gets its index as snippet and a title that
	 * MyInfoWindowAdapter switches on.
	 */
	public void filterall() {
		// Needs googleMap and markerOptions from onMapReady and loadMap.
		googleMap.clear();
		googleMap.addMarker(markerOptions
				.position(new LatLng(second_lat, second_long))
				.title(String.valueOf(second_lat) + ","
						+ String.valueOf(second_long))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));

		try {

			// A site is "Yes" for both fiberised and P2MP. String.valueOf turns a null flag into
			// "null", which matches neither "Yes" nor "No".
			if (filtervalue.equalsIgnoreCase("fib_p2mp")) {
				for (int i = 0; i < latilude_list.size(); i++) {
					if ((("Yes").equalsIgnoreCase(String.valueOf(fiberized_sites_list
							.get(i)))
							&& ("Yes").equalsIgnoreCase(String
									.valueOf(p2mp_list.get(i))))) {
						markerOptions.position(new LatLng(Double
								.valueOf(latilude_list.get(i)), Double
								.valueOf(longitude_list.get(i))));
						// markerOptions still carries the previous title and icon when added, so
						// the marker's own setters fix them right after; its position stays at the
						// last site drawn.
						Marker marker = googleMap.addMarker(markerOptions);
						marker.setSnippet(String.valueOf(i));
						marker.setTitle("Fiberised & P2MP");
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_p2mpwithfiber));
					}
				}
			} else if (filtervalue.equalsIgnoreCase("fib")) {
				// Fibre-only sites get the fibre pin. Every other site that is IP enabled gets the
				// IP pin, including P2MP and microwave sites.
				for (int i = 0; i < latilude_list.size(); i++) {

					if ((("Yes").equalsIgnoreCase(String
							.valueOf(fiberized_sites_list.get(i)))
							&& ("No").equalsIgnoreCase(String.valueOf(p2mp_list
									.get(i))))) {
						markerOptions.position(new LatLng(Double
								.valueOf(latilude_list.get(i)), Double
								.valueOf(longitude_list.get(i))));
						Marker marker = googleMap.addMarker(markerOptions);
						marker.setSnippet(String.valueOf(i));
						marker.setTitle("Fiberised");
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_fiber));

					} else {
						if (("Yes").equalsIgnoreCase(ipenabled_list.get(i))) {
							markerOptions.position(new LatLng(Double
									.valueOf(latilude_list.get(i)), Double
									.valueOf(longitude_list.get(i))));
							Marker marker = googleMap.addMarker(markerOptions);
							marker.setSnippet(String.valueOf(i));
							marker.setTitle("IP Enabled");
							marker.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin_ip));
						}
					}

				}
			} else if (filtervalue.equalsIgnoreCase("p2mp")) {
				// P2MP-only sites, further narrowed by the chosen hop count.
				for (int i = 0; i < latilude_list.size(); i++) {

					if (("No").equalsIgnoreCase(String
							.valueOf(fiberized_sites_list.get(i)))
							&& ("Yes").equalsIgnoreCase(String
									.valueOf(p2mp_list.get(i)))
							&& hopsChosen(hops_list.get(i))) {
						markerOptions.position(new LatLng(Double
								.valueOf(latilude_list.get(i)), Double
								.valueOf(longitude_list.get(i))));
						Marker marker = googleMap.addMarker(markerOptions);
						marker.setSnippet(String.valueOf(i));
						marker.setTitle("P2MP");
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_p2mp));
					}

				}
			} else if (filtervalue.equalsIgnoreCase("micro")) {
				// Sites with neither fibre nor P2MP, narrowed by hops. Unlike the other branches,
				// this compare is case-sensitive, so "no" does not match.
				for (int i = 0; i < latilude_list.size(); i++) {
					if (("No").equals(String
							.valueOf(fiberized_sites_list.get(i)))
							&& ("No").equals(String.valueOf(p2mp_list.get(i)))
							&& hopsChosen(hops_list.get(i))) {
						markerOptions.position(new LatLng(Double
								.valueOf(latilude_list.get(i)), Double
								.valueOf(longitude_list.get(i))));
						Marker marker = googleMap.addMarker(markerOptions);
						marker.setSnippet(String.valueOf(i));
						marker.setTitle("MICROWAVE");
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_microwave));
					}
				}
			}
		} catch (Exception e) {
			// A null or non-numeric coordinate or hop count stops the loop. Markers already added stay on the
			// map, and hops_type returns to "1".
			hops_type = "1";
		}
	}

	/** The hop buttons: "1" and "2" pick sites with that many hops, "3" those with more than two. */
	private boolean hopsChosen(String hops) {
		// With hops_type "3", hops "4" passes and "2" fails; with "2", only the exact string "2"
		// passes. Parsing only happens for "3", where a non-numeric value throws into the catch in
		// filterall.
		return hops_type.equals("3") ? Integer.parseInt(hops) > 2 : hops_type.equals(hops);
	}

	/**
	 * Sends the current centre to the SDK with this fragment as the callback, so the reply arrives
	 * in onSdkResponse, onError or onApiException. Nothing is sent, and no spinner shown, until
	 * MainActivity reports the SDK as initialised; the cast requires MainActivity as host.
	 */
	public void getpoints() {
		LocationCordinate mLocationCordinate = new LocationCordinate();
		mLocationCordinate.setLattitude(second_lat);
		mLocationCordinate.setLongitude(second_long);

		if(((MainActivity) getActivity()).isSdkInitialize()){
			showDialog();
			((MainActivity) getActivity()).mSdk.consumeSpoApi(mLocationCordinate,
					RoleType.Network, "", this, ApiTag.CONSUME_API);

		}
	}

	@Override
	public void onDetach() {
		// Stops location updates when the fragment leaves its activity.
		if (gps != null) gps.stopUsingGPS();
		super.onDetach();
	}

	/**
	 * Encrypts the UTF-8 bytes of plain with the X.509 RSA public key stored in the asset
	 * "public_java.key". It returns Base64 text, and Base64.DEFAULT inserts line breaks.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String RSAEncrypt(final String plain)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, IOException, InvalidKeySpecException, ClassNotFoundException {

		byte[] bytes = getBytes(mcon.getAssets().open("public_java.key"));

		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);

		KeyFactory fact = KeyFactory.getInstance("RSA");
		// With PKCS#1 v1.5 padding, the input can be at most the key size in bytes minus 11; for a
		// 2048-bit key that is 245 bytes. Longer input throws IllegalBlockSizeException from
		// doFinal.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, fact.generatePublic(keySpec));
                
		byte[] plainBytes = plain.getBytes("UTF-8");
		byte[] cipherData = cipher.doFinal(plainBytes);

		final String encrypted = Base64.encodeToString(cipherData, Base64.DEFAULT);
		return encrypted;
	}

	/**
	 * Convert the provided input stream to byte array.
	 *
	 * @param inputStream
	 *            InputStream to be converted.
	 * @return byte[] equivalent of the provided input stream.
	 * @throws IOException
	 *             If the conversion gets troubled.
	 */
	public static byte[] getBytes(InputStream inputStream)
			throws IOException {

		// For a ByteArrayInputStream, available() is the whole remaining length, so one read fills
		// the buffer.
		if (inputStream instanceof ByteArrayInputStream) {
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			int len = inputStream.read(buffer, 0, size);
			return buffer;
		}

		// Other streams are copied in 1024-byte chunks until read returns -1. The stream is not
		// closed here.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

}
