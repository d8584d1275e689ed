package in.gida.konnect.Frags;

import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details6
{
	public JSONObject data;
	Details d0;
	JSONObject r;
	Handler handler;
	boolean isWaitingLocation = false;
	private void onApp6Cancel()
	{
		try
		{
			if(!isWaitingLocation)return;
			((Main)getActivity()).dismissDialog();
			isWaitingLocation = false;
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			G.saveSyncData("app6Cancel",r);
			G.dbh.disableTask(data.getLong("id"));
			if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
			((Main)getActivity()).resetPager();
		}catch(Exception e){}
	}
	public void onBackPressed()
	{
		if(d0.mapView!=null && !d0.mapView.isDestroyed())
		{
			d0.mapView.onLowMemory();
			d0.mapView.onStop();
			d0.mapView.onDestroy();
		}
		try
		{
			if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);
		}catch (Exception e){}
	}
	public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a",Locale.ENGLISH);
	private void saveOnsite()
	{
		try
		{
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String response)
				{
					((Main)getActivity()).dismissDialog();
					Integer i2 = R.string.close;
					if(response==null)
					{
						((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, i2, null);
						return;
					}
					else if(response.equals("fail"))
					{
						((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, i2, null);
						return;
					}
					try
					{
						data.remove("outcome");
						JSONArray jsa = new JSONArray();
						jsa.put(data);
						G.dbh.insertTasks(jsa);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									((Button)gi(R.id.btnsave1)).setText("Save");
									String ut = data.getString("uType");
									if(ut.equals("r"))sv(R.id.typer,true,null);
									else if(ut.equals("w"))
									{
										if(!data.has("noZT"))sv(R.id.ztcon,true,null);
										if(data.getString("ot").equals("Technology Upgrade") && !data.has("vu"))
										{
											sv(R.id.vucon,true,null);
											sv(R.id.ztcon,false,null);
										}
										if(data.has("ftth"))
										{
											JSONArray jsa=new JSONArray();
											jsa.put(data);
											G.dbh.insertTasks(jsa);
											if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
											((Main)getActivity()).resetPager();
										}
										else showInputFields();
									}
									sv(R.id.rmcon,true,null);
								}catch(Exception e){}
							}
						});
					}catch(Exception e){}
					((Main)getActivity()).showDialog(R.string.saved, R.string.app6onsitemsg, i2, null);
				}
			});
			((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
		}
		catch(Exception e){}
	}
	private void saveReject()
	{
		try
		{
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String response)
				{
					((Main)getActivity()).dismissDialog();
					Integer i2=R.string.close;
					if(response==null)
					{
						((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, i2, null);
						return;
					}
					else if(response.equals("fail"))
					{
						((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, i2, null);
						return;
					}
					try
					{
						G.dbh.deleteTask(data.getLong("id"));
						if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
						((Main)getActivity()).resetPager();
						G.tasks=null;
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
		}
		catch(Exception e){}
	}
	private void saveConfig()
	{
		try
		{
			getValue(R.id.rm, false, false);
			if(G.currentLocation!=null)
			{
				r.put("lat",G.currentLocation.getLatitude());
				r.put("lng",G.currentLocation.getLongitude());
				r.put("acc",G.currentLocation.getAccuracy());
			}
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			r.put("dt", df.format(new Date()));
			r.put("id", G.user.id);
			r.put("fun", "saveAppTask");
			r.put("ONTC",1);
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String result)
				{
					try
					{
						if(result==null)((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
						else if(result.equals("fail"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
						}
						else if(result.equals("noatt"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
						}
						else if(result.equals("success"))
						{
							data.put("configCompleted",1);
							data.remove("outcome");
							JSONArray jsa=new JSONArray();
							jsa.put(data);
							G.dbh.insertTasks(jsa);
							if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
							((Main)getActivity()).resetPager();
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									sv(R.id.btncancel1,false,null);
								}
							});
							((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
						}
						else
						{
							JSONObject js=new JSONObject(result);
							if(js.has("action") && js.getString("action").equals("delete"))
							{
								G.dbh.deleteTask(data.getLong("id"));
								if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
								((Main)getActivity()).resetPager();
								((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
							}
						}
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg,null, null);
		}
		catch(Exception e)
		{
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}
	private void saveWiringOnsite(String time)
	{
		try
		{
			data.put(time,df.format(new Date()));
			r.put(time,data.getString(time));
			r.put("taskId", data.getString("id"));
			r.put("fun", "app6Onsite");
			if(G.user.app6Role.equals("r62"))
			{
				G.onLocationFound=new Callable()
				{
					@Override
					public Object call() throws Exception
					{
						if(!isWaitingLocation)return null;
						((Main)getActivity()).dismissDialog();
						isWaitingLocation=false;
						try
						{
							r.put("lat",G.currentLocation.getLatitude());
							r.put("lng",G.currentLocation.getLongitude());
							r.put("acc",G.currentLocation.getAccuracy());
							saveOnsite();
						}catch(Exception e){}
						return null;
					}
				};
				G.onNoLocationFound=new Callable()
				{
					@Override
					public Object call() throws Exception
					{
						if(G.testServer)
						{
							saveOnsite();
							return null;
						}
						if(!isWaitingLocation)return null;
						((Main)getActivity()).dismissDialog();
						isWaitingLocation=false;
						((Main)getActivity()).showGPSSettings(true);
						return null;
					}
				};
				isWaitingLocation = true;
				((Main)getActivity()).getLocation();
				((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg, null, null);
			}
		}
		catch(Exception e)
		{
		}
	}
	private void saveWiring()
	{
		try
		{
			getValue(R.id.rm, false, false);
			if(G.currentLocation!=null)
			{
				r.put("lat",G.currentLocation.getLatitude());
				r.put("lng",G.currentLocation.getLongitude());
				r.put("acc",G.currentLocation.getAccuracy());
			}
			r.put("app", G.app);
			r.put("taskId", data.getString("id"));
			r.put("dt", df.format(new Date()));
			r.put("id", G.user.id);
			r.put("fun", "saveAppTask");
			r.put("ONTW",1);
			new NetworkHandler().execute(r, new NetworkCallback()
			{
				@Override
				public void onComplete(String result)
				{
					try
					{
						if(result==null)((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
						else if(result.equals("fail"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
						}
						else if(result.equals("noatt"))
						{
							((Main)getActivity()).showDialog(R.string.error, R.string.a17att, R.string.close, null);
						}
						else
						{
							if(result.equals("success"))
							{
								data.put("wiringCompleted",1);
								data.remove("outcome");
								JSONArray jsa=new JSONArray();
								jsa.put(data);
								G.dbh.insertTasks(jsa);
								((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
								if(!d0.mapView.isDestroyed())d0.mapView.onDestroy();
								((Main)getActivity()).resetPager();
							}
							else
							{
								JSONObject js=new JSONObject(result);
								if(js.has("action") && js.getString("action").equals("delete")) {
									G.dbh.deleteTask(data.getLong("id"));
									if (!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
									((Main) getActivity()).resetPager();
									((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
								}
							}
							((Main)getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
						}
					}catch(Exception e){}
				}
			});
			((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg,null, null);
		}
		catch(Exception e)
		{
			((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
		}
	}
	boolean ztReceiverRegistered=true;
	public void checkZerotouch()
	{
		try
		{
			// Completion comes either from G.zerotouch or from the bridge file on external storage
			boolean sZt=false;
			if(G.zerotouch==null)
			{
				File file=new File(Environment.getExternalStorageDirectory()+ "/konnect","ztkonnectbridge.txt");
				if(file.exists())
				{
					byte[] bytes = new byte[(int)file.length()];
					FileInputStream in=new FileInputStream(file.getPath());
					in.read(bytes);
					in.close();
					if(bytes.length>0)
					{
						String str=new String(bytes,"UTF-8");
						JSONObject js=new JSONObject(str);
						if(js.getString("id").equals(data.getString("id")) && js.has("complete"))sZt=true;
					}
				}
				if(!sZt) return;
			}
			else
			{
				JSONObject zt=G.zerotouch;
				if(zt.getString("id").equals(data.getString("id")) && zt.has("complete"))sZt=true;
			}
			if(sZt)
			{
				try{if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);}catch(Exception e){}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							((TextView)gi(R.id.zt)).setText(Html.fromHtml("<b>Zerotouch: </b>Complete"));
							((TextView)gi(d0.idMap.get("outcome"))).setText(Html.fromHtml("<b>Outcome: </b>Complete"));
							RelativeLayout vg=(RelativeLayout)gi(d0.idMap.get("outcome")).getParent();
							ImageView iv=(ImageView)vg.getChildAt(vg.getChildCount()-1);
							iv.setImageResource(R.drawable.tick);
							iv.setTag("tick");
							if(d0.callables.containsKey("outcome"))
							{
								G.onDialogListCBIndex = 0;
								G.onDialogListCBData = "Complete";
								d0.callables.get("outcome").call();
							}
							gi(R.id.btnsave1).setVisibility(View.VISIBLE);
							if(ztReceiverRegistered)getActivity().unregisterReceiver(ztReceiver);
							gi(R.id.btnsave1).setVisibility(View.VISIBLE);
						}catch(Exception e){}
					}
				});
				JSONArray jsa=new JSONArray();
				jsa.put(data);
				G.dbh.insertTasks(jsa);
				G.zerotouch=null;
				File file=new File(Environment.getExternalStorageDirectory()+ "/konnect","ztkonnectbridge.txt");
				if(file.exists())file.delete();
			}
		}catch(Exception e){}
	}
}
