/*
 * Settings screen for a background search service. Below Honeycomb, onCreate wires a hand-built
 * layout straight to the default SharedPreferences, and each checkbox or spinner saves its own key
 * when changed. The Activate toggle starts KaiSearchService if at least one search source is on,
 * and disables every control while it runs. Turning it off stops the service, unless it is
 * loading, and re-enables the controls; every stop also counts down a stored value that triggers
 * an interstitial ad when it reaches zero. On API 11 and above a Settings fragment replaces the
 * content instead, and the menu opens a credits dialog or a screen that needs the network.
 */
package com.Zalvolio.Search;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends SherlockActivity  { 
	/**
	 * Platform level read once in onCreate; it picks which of the two settings screens is built.
	 */
	int SDK_INT;
	Root root;
	dbControl db;
	/**
	 * Progress dialog owned by BuildSearchList's task, created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog pd;
	/**
	 * The editor and prefs are assigned only in the pre-Honeycomb branch of onCreate, so
	 * ShowShareDialog and every listener need that branch to have run.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences settings;
	/**
	 * Created only when the ad countdown reaches zero; displayInterstitial reads it and needs it
	 * to be non-null.
	 */
	private InterstitialAd interstitial;
/**
 * Builds the settings screen; the Honeycomb check picks between the inline controls and the
 * fragment.
 */
@SuppressWarnings("deprecation")
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the home arrow; onOptionsItemSelected treats that item as the credits button.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		db = new dbControl(getApplicationContext());
		root = new Root();
		
		  SDK_INT = Build.VERSION.SDK_INT;
		    // The android.app fragment manager used in the else branch only exists from API 11, so
		    // older devices get a plain layout.
		    if (SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // below 11
		        setContentView(R.layout.settings_preics_layout);
		        final ToggleButton tglActivate = (ToggleButton) findViewById(R.id.tbtnActivate);
		        final CheckBox chkContacts = (CheckBox) findViewById(R.id.chkContacts);
		        final CheckBox chkapp = (CheckBox) findViewById(R.id.chkApps);
		        final CheckBox chkWeb = (CheckBox) findViewById(R.id.chkWeb);
		        final CheckBox chkGallery = (CheckBox) findViewById(R.id.chkGallery);
		        final CheckBox chkSong = (CheckBox) findViewById(R.id.chkSong);
		        final CheckBox chkSMS = (CheckBox) findViewById(R.id.chkSMS);
		        final CheckBox chkwiki = (CheckBox) findViewById(R.id.chkWiki);
		        final CheckBox chkHistory = (CheckBox) findViewById(R.id.chkHistory);
		        final Spinner spnPosition = (Spinner) findViewById(R.id.spnPosition);
		        final Spinner spnTheme = (Spinner) findViewById(R.id.spnTheme);
		        final Spinner spnButtonType = (Spinner) findViewById(R.id.spnButtonType);
		        final CheckBox chkShare = (CheckBox) findViewById(R.id.chkShare);
		        final CheckBox chkCall = (CheckBox) findViewById(R.id.chkCall);
		        final CheckBox chkCalculator = (CheckBox) findViewById(R.id.chkCalculator);
		        final CheckBox chkSpeech = (CheckBox) findViewById(R.id.chkSpeech);
		        
		        settings = PreferenceManager.getDefaultSharedPreferences(this);
		    	editor = settings.edit();
		    	// Each box starts from its saved flag, off when the key is missing. Listeners are
		    	// attached only after this, so these initial setChecked calls write nothing back.
		    	chkContacts.setChecked(settings.getBoolean("Contacts", false)); 
		    	chkapp.setChecked(settings.getBoolean("Apps Installed", false)); 
		    	chkWeb.setChecked(settings.getBoolean("Web Search", false)); 
		    	chkGallery.setChecked(settings.getBoolean("Images", false)); 
		    	chkSong.setChecked(settings.getBoolean("Songs", false)); 
		    	chkSMS.setChecked(settings.getBoolean("SMS", false)); 
		    	chkwiki.setChecked(settings.getBoolean("Wikipedia", false)); 
		    	chkHistory.setChecked(settings.getBoolean("History and Bookmark", false)); 
		    	chkShare.setChecked(settings.getBoolean("Share", false)); 
		    	chkCall.setChecked(settings.getBoolean("Call", false)); 
		    	chkCalculator.setChecked(settings.getBoolean("Calculator", false)); 
		    	chkSpeech.setChecked(settings.getBoolean("Micro", false)); 
		    	
		    	// The cast requires the spinner's adapter to be an ArrayAdapter of strings.
		    	// getPosition returns -1 when the saved text is not one of its entries.
		    	@SuppressWarnings("unchecked")
				final ArrayAdapter<String> aptPos = (ArrayAdapter<String>) spnPosition.getAdapter();
		    	int pos = aptPos.getPosition(settings.getString("Position", "Top"));
		    	spnPosition.setSelection(pos);
		    	
		    	@SuppressWarnings("unchecked")
				final ArrayAdapter<String> aptTheme = (ArrayAdapter<String>) spnTheme.getAdapter();
		    	int pos2 = aptTheme.getPosition(settings.getString("Theme", "Transparent"));
		    	spnTheme.setSelection(pos2);
		    	
		    	@SuppressWarnings("unchecked")
				final ArrayAdapter<String> aptbtnType = (ArrayAdapter<String>) spnButtonType.getAdapter();
		    	int pos3 = aptbtnType.getPosition(settings.getString("CustomButton", "Classic"));
		    	spnButtonType.setSelection(pos3);
		    	
		    	 // The toggle is restored from the real service state before its listener is
		    	 // attached, so this does not start the service a second time.
		    	 if(isMyServiceRunning()){
		        	  tglActivate.setChecked(true);
		          }
		    	
		      // Every checkbox writes its key and commits at once, so the service reads the choice
		      // on its next start without a save step.
		      chkwiki.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      	        
      	        @Override
      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      	        	editor.putBoolean("Wikipedia",isChecked).commit();
      	        }
      	    });
		      
		      chkHistory.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        	        
	        	        @Override
	        	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
	        	        	editor.putBoolean("History and Bookmark",isChecked).commit();
	        	        }
	        	    });
		      
		      chkShare.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        	        
		        	        @Override
		        	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		        	        	editor.putBoolean("Share",isChecked).commit();
		        	        }
		        	    });
		      
		      chkCall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        	        
		        	        @Override
		        	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		        	        	editor.putBoolean("Call",isChecked).commit();
		        	        }
		        	    });
		      
		      chkCalculator.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        	        
		        	        @Override
		        	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		        	        	editor.putBoolean("Calculator",isChecked).commit();
		        	        }
		        	    });
		      
		      chkSpeech.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        	        
		        	        @Override
		        	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		        	        	editor.putBoolean("Micro",isChecked).commit();
		        	        }
		        	    });
		      
		      chkContacts.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      	        
      	        @Override
      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      	        	editor.putBoolean("Contacts",isChecked).commit();
      	        }
      	    });
		      
		      chkSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
              	        
              	        @Override
              	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
              	        	editor.putBoolean("SMS",isChecked).commit();
              	        }
              	    });
		      
		      chkapp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		      	        
		      	        @Override
		      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		      	        	editor.putBoolean("Apps Installed",isChecked).commit();
		      	        }
		      	    });
		      
		      
		      chkWeb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		      	        
		      	        @Override
		      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		      	        	editor.putBoolean("Web Search",isChecked).commit();
		      	        }
		      	    });
		      
		      chkGallery.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		      	        
		      	        @Override
		      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		      	        	editor.putBoolean("Images",isChecked).commit();
		      	        }
		      	    });
		      
		      
		      chkSong.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		      	        
		      	        @Override
		      	        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		      	        	editor.putBoolean("Songs",isChecked).commit();
		      	        }
		      	    });
		      
		      // Spinners can report the initial selection once after layout; that just stores the
		      // value already shown.
		      spnButtonType.setOnItemSelectedListener(new OnItemSelectedListener() {
		    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
		    			// Stores the entry's text, not its index, which is what getPosition looks
		    			// up on the next launch.
		    			editor.putString("CustomButton", aptbtnType.getItem(position)).commit();
		    		}

		    		public void onNothingSelected(AdapterView<?> parent) {
		    		}
		    	});
		      
		      spnPosition.setOnItemSelectedListener(new OnItemSelectedListener() {
		      	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
		      		editor.putString("Position", aptPos.getItem(position)).commit();
		      	}

		      	public void onNothingSelected(AdapterView<?> parent) {
		      	}
		      });
		      
		      spnTheme.setOnItemSelectedListener(new OnItemSelectedListener() {
		          	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
		          		editor.putString("Theme", aptTheme.getItem(position)).commit();
		          	}

		          	public void onNothingSelected(AdapterView<?> parent) {
		          	}
		          });
		    	
		    	// The stored "Activate" flag and the service state are kept in step here;
		    	// setChecked calls inside this listener run it again synchronously.
		    	tglActivate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					  
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						  editor.putBoolean("Activate", isChecked).commit();
						  
						  // Reads back the value just committed, so this branch follows the new
						  // toggle state.
						  if(settings.getBoolean("Activate", false)){
							  // Only the eight source flags count: with only Share, Call,
							  // Calculator or Micro on, activation is refused.
							  if(settings.getBoolean("Contacts", false) == false && settings.getBoolean("Apps Installed", false) == false
							  && settings.getBoolean("Web Search", false) == false && settings.getBoolean("Images", false) == false
							  && settings.getBoolean("Songs", false) == false && settings.getBoolean("SMS", false) == false && settings.getBoolean("History and Bookmark", false) == false
							  && settings.getBoolean("Wikipedia", false) == false){
								  Toast.makeText(MainActivity.this, "Please select an item to search first", Toast.LENGTH_SHORT).show();
									// Runs this listener again with false, which stores false and
									// reaches the stop branch; it only acts there if
									// isMyServiceRunning reports the service running.
									tglActivate.setChecked(false);
									editor.putBoolean("Activate", false).commit();
								  
							  }
							  else{
								  // Once started, every control is disabled so the stored choices
								  // cannot change while the service runs.
								  Intent ServiceIntent = new Intent(MainActivity.this,KaiSearchService.class);
								  startService(ServiceIntent);
								  chkapp.setEnabled(false);
							      chkContacts.setEnabled(false);
							      chkWeb.setEnabled(false);
							      chkGallery.setEnabled(false);
							      chkSong.setEnabled(false);
							      chkSMS.setEnabled(false);
							      spnButtonType.setEnabled(false);
							      spnPosition.setEnabled(false);
							      spnTheme.setEnabled(false);
							      chkHistory.setEnabled(false);
							      chkwiki.setEnabled(false);
							      chkShare.setEnabled(false);
							      chkCall.setEnabled(false);
							      chkCalculator.setEnabled(false);
							      chkSpeech.setEnabled(false);
								
							  }
						  }
						  
						  else{
							  // If the service is not running, turning the toggle off only stores
							  // the flag.
							  if(isMyServiceRunning()){
								  // While the service's static loading flag is set, stopping is
								  // refused and the toggle is turned back on.
								  if(KaiSearchService.isLoading == false){
									  Intent ServiceIntent = new Intent(MainActivity.this,KaiSearchService.class);
									  stopService(ServiceIntent);
									  
									  // Ad countdown: a missing key reads as 0, so the first stop
									  // ever shows an ad. Example: with 3 stored, the next three
									  // stops store 2, 1 and 0, and the stop after that loads an
									  // ad and stores a new random count.
									  if(settings.getInt("RandomAds", 0) == 0){
											editor.putInt("RandomAds", Common.getRandom()).commit();
											interstitial = new InterstitialAd(MainActivity.this);
											 interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
											 
											 // The ad is shown as soon as it loads; a load failure
											 // only calls the superclass and shows nothing.
											 interstitial.setAdListener(new AdListener(){
												 @Override
												 public void onAdLoaded() {
													 super.onAdLoaded();
													 displayInterstitial();
												 }
												 @Override
												 public void onAdFailedToLoad(int errorCode) {
													 super.onAdFailedToLoad(errorCode);
												 }
										 });
											 
											 // Loading is asynchronous; this method returns before
											 // the ad is ready, and onAdLoaded shows it.
											 interstitial.loadAd(new AdRequest.Builder().build());
											 // Writes a new random count again, replacing the one
											 // from the line above; this later value is the one
											 // the next stops count down.
											 editor.putInt("RandomAds", Common.getRandom()).commit();
										 
									 }
									 else{
										 int adstoshow = settings.getInt("RandomAds", 0);
										 adstoshow = adstoshow - 1;
										 editor.putInt("RandomAds", adstoshow).commit();
									 }
									  
									  // Restores the controls disabled when the service was
									  // started.
									  chkapp.setEnabled(true);
								      chkContacts.setEnabled(true);
								      chkWeb.setEnabled(true);
								      chkGallery.setEnabled(true);
								      chkSong.setEnabled(true);
								      chkSMS.setEnabled(true);
								      spnButtonType.setEnabled(true);
								      spnPosition.setEnabled(true);
								      spnTheme.setEnabled(true);
								      chkHistory.setEnabled(true);
								      chkwiki.setEnabled(true);
								      chkShare.setEnabled(true);
								      chkCall.setEnabled(true);
								      chkCalculator.setEnabled(true);
								      chkSpeech.setEnabled(true);
								  }
								  else{
									  // setChecked(true) runs this listener again with true and
									  // takes the activation path once more while the service
									  // keeps loading.
									  editor.putBoolean("Activate", true).commit();
									  tglActivate.setChecked(true);
									  Toast.makeText(getApplicationContext(), "Super super is currently loading data, please wait...", Toast.LENGTH_SHORT).show();
								  }
							  }
						  }
					  }
					});
		    } 
		    else { // 11 or above
		    	 // The fragment replaces the whole content view, so none of the controls, settings
		    	 // or editor above exist on this path.
		    	 FragmentTransaction ft = getFragmentManager().beginTransaction();
		            ft.replace(android.R.id.content, new Settings());
		            ft.commit();
		        
		        
		    }
		
	}

/**
 * Inflates the menu holding the free-apps search item.
 */
@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

/**
 * Handles the home arrow and the free-apps item, then passes every item on to the superclass.
 */
@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:	  
				  // The credits dialog is built anew on each tap; its image opens the developer's
				  // store listing in a browser-capable activity.
				  final Dialog dialog = new Dialog(MainActivity.this);
				  dialog.setContentView(R.layout.credits);
				  dialog.setTitle("Credits");
                 
				  ImageView imgKai = (ImageView) dialog.findViewById(R.id.imgKai);
				  imgKai.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
							startActivity(intent);
							
						}
					});

				  // setContentView has already run, so the close button can be found after show;
				  // tapping it only dismisses the dialog.
				  dialog.show();    

				  Button dialogButton = (Button) dialog.findViewById(R.id.btnCloseDialog);
				  dialogButton.setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				      dialog.dismiss();
				    }
				  });
			break;
		
		case R.id.action_searchads:
			 // The free-apps screen opens only with a network connection; otherwise the user just
			 // gets a toast.
			 if(Common.isConnectingToInternet(getApplicationContext())){
				 Intent myIntent = new Intent(MainActivity.this, SearchFreeApps.class);
					this.startActivity(myIntent);
			}
			else{
				Toast.makeText(getApplicationContext(), "Internet connection is needed", Toast.LENGTH_SHORT).show();
			}
			 
			break;
		}
		// Handled items still reach the superclass, and its return value is passed back for every
		// item.
		return super.onOptionsItemSelected(item);
	}

/**
 * Scans every running service (Integer.MAX_VALUE as the limit) and compares class names with
 * KaiSearchService's. The loop does not stop at a match, but the result is the same.
 */
@SuppressWarnings("deprecation")
private boolean isMyServiceRunning() {
		  boolean running = false;
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (KaiSearchService.class.getName().equals(service.service.getClassName())) {
		           running = true;
		        }
		    }
		    return running;
}

   
	/**
	 * Each call adds one to TurnOffCount; the dialog appears when the count passes 5, which is the
	 * sixth call since the last reset, and only while ShowDialog is true. Example: calls one to
	 * five store 1 to 5, the sixth stores 6, shows the dialog and resets to 0. With ShowDialog
	 * false the count just keeps rising.
	 */
	public void ShowShareDialog(){
		int count = settings.getInt("TurnOffCount", 0);
		editor.putInt("TurnOffCount", count + 1).commit();
		if(settings.getInt("TurnOffCount", 0) > 5 && settings.getBoolean("ShowDialog", true)){
			final Dialog dialog = new Dialog(MainActivity.this);
			  dialog.setContentView(R.layout.share);
			  dialog.setTitle("Share if you liked it please");  
			  ImageView view = (ImageView)dialog.findViewById(R.id.imgtwitter);
			  final CheckBox chkNever = (CheckBox)dialog.findViewById(R.id.chkNever);
			  
			  Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
			  btnClose.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// The "never" box is read only when Close is pressed; dismissing the dialog
			    	// another way leaves ShowDialog unchanged.
			    	if(chkNever.isChecked()){
			    		editor.putBoolean("ShowDialog", false).commit();
			    	}
			    	
			      dialog.dismiss();
			    }
			  });

			  dialog.show();    
			
			// Runs right after show returns, since show does not wait for the user, so the count
			// restarts whether or not the dialog is closed.
			editor.putInt("TurnOffCount", 0).commit();
		}
	}
	
	/**
	 * Shows a blocking progress dialog around an AsyncTask; onPreExecute and onPostExecute run on
	 * the UI thread, and doInBackground runs on a worker thread.
	 */
	public void BuildSearchList(){
		
		new AsyncTask<Void, Void , Void>(){

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(MainActivity.this);
				pd.setTitle("Building Search List");
				pd.setMessage("Please wait....");
				// Not cancelable, so the back key cannot close it before onPostExecute does.
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Guards against pd never having been created before dismissing.
				if(pd != null){
					pd.dismiss();
				}
			}
			
			
		}.execute((Void)null);
	}
	
	 /**
	  * Called from onAdLoaded; it shows the ad only if it has finished loading, and needs
	  * interstitial to have been created by the countdown branch.
	  */
	 public void displayInterstitial() {
		 if (interstitial.isLoaded()) {
			 interstitial.show();
		}
	 }
}
