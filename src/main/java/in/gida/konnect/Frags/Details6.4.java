package in.gida.konnect.Frags;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up two steps of a task screen: modem delivery (init2) and material used (init3). Each step
 * hides the other step's containers and rebinds the shared buttons.
 */
public class Details6
{
    Details d0;    // Host Details screen
    
    public JSONObject data = null;
    /**
     * Option lists for the list dialogs, keyed by name.
     */
    HashMap<String, JSONArray> opts;
    MapboxMap map;

    Handler handler;
    /**
     * "hh" is a 12-hour hour, so the "a" AM/PM marker is needed to tell morning from evening.
     * Locale.ENGLISH keeps month names and the marker the same whatever the device language.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    JSONObject r = null;
    /**
     * True only from a save tap until the first location callback handles it.
     */
    boolean isWaitingLocation = false;    

    /* *********************************** Step 2 Modem Delivery **************************************** */

    private void init2()
    {
        try
        {
            sv(R.id.cntCon, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.btnreject1, false, null);

            sv(R.id.mdcon1, true, null);
            sv(R.id.mdcon2, true, null);
            sv(R.id.photocon, true, null);

            stt(R.id.cn2, null, "cn", "Customer", " - ", true, null, null);
            gi(R.id.mob2hold).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                callNumber("mob");
            }});

            stt(R.id.plan2, null, "plan", "Plan", " - ", true, null, null);
            stt(R.id.du2, null, "du", "DSL ID", " - ", true, null, null);
            stt(R.id.dt, null, "vdt", "Deliver by", " - ", true, null, null);
            stt(R.id.wo, null, "wo", "Order ID", " - ", true, null, null);
            stt(R.id.an2, null, "an", "Account No", " - ", true, null, null);
            stt(R.id.sic2, null, "sic", "Static IP Customer", " - ", false, null, null);

            d0.mapView.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(MapboxMap mapboxMap)
                {
                    d0.map = mapboxMap;
                    map = mapboxMap;

                    // Without fine-location permission, none of this block runs. No marker, no
                    // address tap handler, no long-press handler and no directions are set up.
                    if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getActivity())
                                .trackingGesturesManagement(true)
                                .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).build();

                        LocationComponent locationComponent = map.getLocationComponent();

                        locationComponent.activateLocationComponent(getActivity(), customLocationComponentOptions);
                        locationComponent.setLocationComponentEnabled(true);

                        // Only "lat" is checked. If "lng" or "cn" is missing, the getter throws
                        // and both the marker and the camera move are skipped.
                        if (data.has("lat"))
                        {
                            try
                            {
                                LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                MarkerOptions point = new MarkerOptions().position(latLng).title(data.getString("cn"));
                                map.addMarker(point);

                                // Zoom level 15 centres the camera on the customer point.
                                CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                map.animateCamera(position);
                                d0.mapView.onResume();
                            }
                            catch (Exception e) {}
                        }

                        View addressView = gi(R.id.ad);
                        addressView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener()
                        {
                            @Override
                            public void onMapLongClick(LatLng point)
                            {
                                hideKeyboard();
                                ((Main) getActivity()).showMap(data, d0.route);
                            }
                        });

                        if (G.currentLocation != null)
                            getGMDirections();
                        else
                        {
                            G.onLocationFound = new Callable()
                            {
                                @Override
                                public Object call() throws Exception
                                {
                                    // The directions call is posted to the handler rather than run
                                    // on whichever thread invoked the location callback. Its
                                    // exceptions are swallowed.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try { getGMDirections(); }
                                            catch (Exception e) {}
                                        }
                                    });
                                    return null;
                                }
                            };

                            ((Main) getActivity()).getLocation();
                        }
                    }
                }

                @Override
                public void onMapError(int statusCode, String errorMessage) {}
            });

            // This runs right after the map request is registered, while the map callback may
            // arrive later. The address text does not depend on the map being ready.
            stt(R.id.ad, null, "ad", "Address", "No address available", true, null, null);

            LinearLayout con = (LinearLayout) gi(R.id.mdcon2);
            cte(con, "mdn", "New Modem Sr.No/MAC ID", "Tap to edit", true, "str10-20", R.drawable.dylines, null);

            ctt(con, "mrt", "Old Modem Returned", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable()
            {
                @Override
                public Object call() throws Exception
                {
                    try
                    {
                        // Index 0 maps to "Yes" and 1 to "No", matching the order of the array
                        // passed in above. Reordering that array without changing this line would
                        // store the wrong answer and show the wrong follow-up row.
                        data.put("mrt", (d0.cind == 0) ? "Yes" : "No");
                        // Show the old modem ID row when returned, the reason row otherwise
                        sv(null, d0.cind == 0, (View)gi (d0.idMap.get("omdn")).getParent());
                        sv(null, d0.cind == 1, (View)gi (d0.idMap.get("omdr")).getParent());
                    }
                    catch (Exception e) {}

                    return null;
                }
            }, R.drawable.dyquestion, null);

            // Both follow-up rows start hidden until an answer to "Old Modem Returned" is chosen.
            cte(con, "omdn", "Old Modem Sr.No/MAC ID", "Tap to edit", true, "str10-20", R.drawable.dylines, null).setVisibility(View.GONE);
            ctt(con, "omdr", "Reason", "Tap to select", true, new JSONArray("[\"Customer declined to return modem\",\"Modem owned by customer\"]"), null, R.drawable.dytype, null).setVisibility(View.GONE);

            ste(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str5-500");

            gi(R.id.con1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                }
            });

            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The check keeps onDestroy from being called on a map view that is already
                    // destroyed.
                    if (!d0.mapView.isDestroyed())
                        d0.mapView.onDestroy ();

                    ((Main)getActivity ()).resetPager ();
                }
            });

            // Dialog selections are stored as indices into these arrays, so their order must match
            // what the callbacks expect.
            opts.put ("a6reject", new JSONArray("[\"Customer wants future delivery\",\"Customer not interested\",\"Vectorization not possible\",\"Invalid customer number\"]"));
            opts.put ("a6nextstep", new JSONArray("[\"Retain task in modem delivery\",\"Send to wiring engineer\"]"));

            Button btnCancel = (Button)gi(R.id.btncancel1);
            LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams)btnCancel.getLayoutParams();
            parmas.width = G.dpToPx(120, getActivity());
            btnCancel.setLayoutParams(parmas);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    G.onDialogListCB = new Callable<JSONObject>()
                    {
                        @Override
                        public JSONObject call () throws Exception
                        {
                            try
                            {
                                r.put ("reason", opts.get("a6reject").getString(G.onDialogListCBIndex));
                                // The list-dialog callback field is reassigned before the second
                                // dialog opens. The next-step choice then goes to this inner
                                // callback and not back into the reason handler. Both picks read
                                // G.onDialogListCBIndex, so each index must point into the array
                                // whose strings were shown in that dialog.
                                G.onDialogListCB = new Callable<JSONObject>()
                                {
                                    @Override
                                    public JSONObject call () throws Exception
                                    {
                                        try
                                        {
                                            r.put ("nextStep", opts.get("a6nextstep").getString(G.onDialogListCBIndex));
                                            onApp6DeliveryCancel1();
                                        }
                                        catch (Exception e) {}
                                        return null;
                                    }
                                };

                                ((Main)getActivity ()).showListDialog(R.string.a6nextstep, R.string.save, R.string.cancel, opts.get("a6nextstep").toString(), null);
                            }
                            catch (Exception e) {}
                            return null;
                        }
                    };

                    ((Main)getActivity ()).showListDialog(R.string.cancelreason, R.string.save, R.string.cancel, opts.get("a6reject").toString(), null);
                }
            });

            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    G.selDateCB = new Callable()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            // The chosen time must be at least 60000 ms (one minute) later than
                            // now. For example, a pick made at 10:00:30 must be 10:01:30 or later,
                            // otherwise the invalid-date dialog is shown and nothing is sent.
                            if (d0.calendar.getTime().getTime() < new Date().getTime() + 60000)
                            {
                                ((Main)getActivity ()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                return null;
                            }

                            G.onDialogPositiveCB = new Callable<JSONObject>()
                            {
                                @Override
                                public JSONObject call () throws Exception
                                {
                                    try
                                    {
                                        String reason = G.onDialogPositiveCBData;
                                        // A missing reason or one shorter than 3 characters ends
                                        // the callback without a request or any message.
                                        if (reason == null || reason.length() < 3)
                                            return null;

                                        JSONObject request = new JSONObject();
                                        request.put ("fun", "app6RescheduleModemTask");
                                        request.put ("taskId", data.getString("id"));
                                        request.put ("ndt", df.format(d0.calendar.getTime()));
                                        request.put ("reason", reason);

                                        new NetworkHandler().execute(request, new NetworkCallback()
                                        {
                                            @Override
                                            public void onComplete(String response)
                                            {
                                                ((Main)getActivity ()).dismissDialog ();
                                                // A null response means no reply arrived, and the
                                                // literal "fail" means a server-side error. Any
                                                // other text counts as success.
                                                if (response == null)
                                                    ((Main)getActivity ()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (response.equals("fail"))
                                                    ((Main)getActivity ()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                else
                                                {
                                                    if (!d0.mapView.isDestroyed())
                                                        d0.mapView.onDestroy ();
                                                    ((Main)getActivity ()).resetPager ();
                                                    ((Main)getActivity ()).showDialog(R.string.saved, R.string.app6reschedmsg, R.string.close, null);
                                                    // The task list refresh is best effort, and its
                                                    // failure does not affect the saved result.
                                                    try { G.getAppTasks.call(); }
                                                    catch (Exception e) {}
                                                }
                                            }
                                        });

                                        ((Main)getActivity ()).showDialog(R.string.saving, R.string.waitmsg, null, null);
                                    }
                                    catch (Exception e) {}
                                    return null;
                                }
                            };

                            ((Main)getActivity ()).showInputDialog(R.string.reason, R.string.reschedulereaason, R.string.save, R.string.cancel, R.string.remarks, null, null);
                            return null;
                        }
                    };

                    // This is set before the date picker opens, and the reschedule callback runs
                    // once a date is chosen.
                    d0.tempDisableTimePicker = true;
                    showDatePicker();
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();

                    try
                    {
                        if (!getValue("mdn", true, true))
                            return;

                        if (!getValue("mrt", true, true))
                            return;

                        // Which follow-up field is required depends on the stored answer. "Yes"
                        // needs the old modem ID and anything else needs the reason. This mirrors
                        // the visibility toggled in the "mrt" callback.
                        if (!getValue(r.getString("mrt").equals("Yes") ? "omdn":"omdr", true, true))
                            return;

                        // The return value is ignored, so empty remarks never block saving.
                        getValue(R.id.rm, false, false);

                        // At least one photo title is required before a location is requested.
                        if (d0.photoTitles.size() < 1)
                        {
                            ((Main)getActivity ()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                            return;
                        }

                        // This replaces whatever callback was stored earlier, including the
                        // directions callback set when the map loaded without a location. From
                        // here on, a location fix leads to a save.
                        G.onLocationFound = new Callable()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());

                                onApp6ModemSave();
                                return null;
                            }
                        };

                        G.onNoLocationFound = new Callable()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                // When the reason is "GPS", the user is sent to GPS settings and
                                // nothing is saved. For any other reason, the save goes ahead with
                                // the last known location if there is one, or with no lat/lng/acc
                                // at all.
                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS"))
                                {
                                    ((Main)getActivity ()).showGPSSettings(true);
                                    return null;
                                }

                                if (G.currentLocation != null)
                                {
                                    r.put("lat", G.currentLocation.getLatitude());
                                    r.put("lng", G.currentLocation.getLongitude());
                                    r.put("acc", G.currentLocation.getAccuracy());
                                }

                                onApp6ModemSave();
                                return null;
                            }
                        };

                        // Unlike the material-used save, these callbacks do not check this flag.
                        isWaitingLocation = true;
                        ((Main)getActivity ()).getLocation();
                        ((Main)getActivity ()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                    catch (Exception e) {}
                }
            });

            initCameraCB();

            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    ((Main)getActivity ()).showCam();
                }
            });
        }
        catch (Exception e) {}
    }

    /* *************************************Material Used************************************** */

    private void init3()
    {
        try
        {
            sv(R.id.cntCon, false, null);
            sv(R.id.mapCon, false, null);
            sv(R.id.mdcon2, false, null);
            sv(R.id.mdcon1, false, null);
            sv(R.id.inscon1, false, null);
            sv(R.id.rmcon, false, null);
            sv(R.id.btn6con, false, null);
            sv(R.id.btnreject1, false, null);
            sv(R.id.dpr, true, null);

            LinearLayout con = getCon(R.id.dpr);
            ctt(con, "dpn", "DP Number", "", true, null, null, R.drawable.dygear2, null);

            // These rows appear only when the task carries the key, while the DP number row is
            // always added.
            if (data.has("rsu")) ctt(con, "rsu", "RSU", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("pillar")) ctt(con, "pillar", "Pillar", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmCity")) ctt(con, "tmCity", "City", "", true, null, null, R.drawable.dygear2, null);
            if (data.has("tmCircle")) ctt(con, "tmCircle", "Circle", "", true, null, null, R.drawable.dygear2, null);
            sv(R.id.photocon, true, null);

            ctt(con, "materialUsed", "Material Used", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener ()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        r.put("app", true);
                        r.put("fun", "app6GetMaterials");
                        new NetworkHandler().execute(r, new NetworkCallback()
                        {
                            @Override
                            public void onComplete(String response)
                            {
                                if (response == null)
                                    ((Main)getActivity ()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                else if (response.equals("fail"))
                                    ((Main)getActivity ()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                else
                                {
                                    try
                                    {
                                        // Entries that are not objects or lack "name" are skipped.
                                        // An empty array gives an empty list dialog.
                                        JSONArray arr = new JSONArray(response);
                                        JSONArray arr2 = new JSONArray();
                                        for (int i = 0; i < arr.length(); i++)
                                            try { if (arr.getJSONObject(i).has("name"))
                                                arr2.put(arr.getJSONObject(i).getString("name")); } catch (JSONException e) {}

                                        G.onDialogListCB = new Callable<JSONObject>()
                                        {
                                            @Override
                                            public JSONObject call() throws Exception
                                            {
                                                // The chosen item goes into data, which the save
                                                // button checks for "materialUsed".
                                                data.put("materialUsed", G.onDialogListCBData);
                                                ((TextView)gi (d0.idMap.get("materialUsed"))).setText(Html.fromHtml("<b>Material Used: </b>" + G.onDialogListCBData));
                                                return null;
                                            }
                                        };

                                        ((Main)getActivity ()).showListDialog("Item", null, null, arr2.toString(), "Item");
                                    }
                                    catch (JSONException e) {}
                                }
                            }
                        });
                    }
                    catch (Exception e) {}
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Material and at least one photo are both checked before any location
                    // request, so a failed check never starts location lookup.
                    if(!data.has("materialUsed"))
                    {
                        ((Main)getActivity ()).showDialog (R.string.missinginput, "Please select the material used", R.string.close, null);
                        return;
                    }

                    if (d0.photos.size () < 1)
                    {
                        ((Main)getActivity ()).showDialog (R.string.photostit, R.string.a16photosmsg, R.string.close, null);
                        return;
                    }

                    G.onLocationFound = new Callable ()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            // Both location callbacks check and clear this flag before doing
                            // anything else. The first to arrive handles the save, and any later
                            // one for the same tap returns at once without submitting again.
                            if (!isWaitingLocation)
                                return null;

                            ((Main)getActivity ()).dismissDialog ();
                            isWaitingLocation = false;

                            try
                            {
                                // If saving the photos fails, this returns after the wait dialog
                                // has already been dismissed and the flag cleared, so the user
                                // must tap save again.
                                if(!savePhotos()) return null;

                                if (G.currentLocation != null)
                                {
                                    r.put ("lat", G.currentLocation.getLatitude ());
                                    r.put ("lng", G.currentLocation.getLongitude ());
                                    r.put ("acc", G.currentLocation.getAccuracy ());
                                }

                                // r still holds keys from earlier requests, such as the materials
                                // lookup. Each key set here overwrites the earlier value,
                                // including "app" and "fun". Keys not set here are sent as they
                                // were.
                                r.put ("app", G.app);
                                r.put ("taskId", data.getString("id"));
                                r.put ("dt", df.format(new Date ()));
                                r.put ("id", G.user.id);
                                r.put ("fun", "saveAppTask");
                                // The selection is held in data by the list callback and only
                                // copied into the request here.
                                r.put ("materialUsed", data.getString("materialUsed"));
                                r.put ("dpR", 1);

                                // Replace each saved photo file name with its Base64 content
                                for (int i = 0; i < 5; i++)
                                if (r.has ("photo" + i))
                                {
                                    File file = new File (Environment.getExternalStorageDirectory () + "/konnect", r.getString ("photo" + i));
                                    if (!file.exists ()) continue;

                                    byte[] bytes = new byte[(int) file.length ()];
                                    FileInputStream fis = new FileInputStream(file.getPath ());

                                    fis.read (bytes);
                                    fis.close ();

                                    // Base64.DEFAULT wraps output with line breaks. The text is
                                    // about 4/3 of the input, so a 300000-byte photo becomes
                                    // roughly 400000 characters plus newlines.
                                    r.put ("photo" + i, Base64.encodeToString (bytes, android.util.Base64.DEFAULT));
                                }

                                new NetworkHandler().execute (r, new NetworkCallback ()
                                {
                                    @Override
                                    public void onComplete(String response)
                                    {
                                        try
                                        {
                                            if (response == null)
                                                ((Main)getActivity ()).showDialog (R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            else if (response.equals ("fail"))
                                                ((Main)getActivity ()).showDialog (R.string.error, R.string.saverrmsg, R.string.close, null);
                                            else
                                            {
                                                // The local task is deleted only after a response
                                                // other than null or "fail".
                                                G.dbh.deleteTask (data.getLong("id"));
                                                if (!d0.mapView.isDestroyed ()) d0.mapView.onDestroy ();
                                                ((Main)getActivity ()).resetPager ();
                                                ((Main)getActivity ()).showDialog (R.string.saved, R.string.savedmsg, R.string.close, null);
                                            }
                                        }
                                        catch (Exception e) {}
                                    }
                                });

                                ((Main)getActivity ()).showDialog (R.string.wait, R.string.waitmsg, null, null);
                            }
                            catch (Exception e)
                            {
                                ((Main)getActivity ()).showDialog (R.string.error, R.string.saverrmsg, R.string.close, null);
                            }

                            return null;
                        }
                    };

                    G.onNoLocationFound = new Callable()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            if (!isWaitingLocation) return null;

                            ((Main)getActivity ()).dismissDialog ();
                            isWaitingLocation = false;
                            ((Main)getActivity ()).showGPSSettings(true);

                            return null;
                        }
                    };

                    // The flag is raised before the location request starts, so a callback that
                    // fires at once still gets past the guard in the callbacks above.
                    isWaitingLocation = true;
                    ((Main)getActivity ()).getLocation ();
                    ((Main)getActivity ()).showDialog (R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });

            initCameraCB();

            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard();
                    ((Main)getActivity ()).showCam();
                }
            });
        }
        catch (Exception e) {}
    }


}
