/*
 * Runs a slide-down search panel whose text field suggests matching contacts, apps, songs, images,
 * messages, browser entries, calculator results and web or Wikipedia queries, then opens the row
 * the user picks. onCreate reads boolean preferences to decide which shortcut buttons work and
 * which are hidden. Each working button writes a keyword such as "SMS " into the field, and the
 * adapter's filter uses that keyword to narrow the shared Common lists by Type. onItemClick serves
 * both the suggestion dropdown and the recent list: it reads the picked row's text views, starts
 * an intent chosen by the row type, stores the row through db.Insert and calls CloseSearch, which
 * finishes the activity only when the slide-up animation ends.
 */
package com.Zalvolio.Search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also the item click listener for both the recent list and the suggestion dropdown, so every pick
 * goes through one dispatch keyed on the row's type text.
 */
public  class SearchActivity extends Activity 	 implements
AdapterView.OnItemClickListener {
		
	RelativeLayout MainRelative ,ChildRelative;
	static ArrayList<HashMap<String,String>> UniversalList ;
	static ArrayList<Drawable> ImageList ;
	private View LoadingView ;	
	/**
	 * Shows the recent rows that onCreate loads from db.MySearch into RecentList.
	 */
	LazyAdapter adapter ;
	/**
	 * Holds the AutocompleteCustomArrayAdapter built in onCreate. publishResults notifies through
	 * this field rather than through the filter's own adapter, so it must point at the adapter
	 * attached to the text field.
	 */
	ArrayAdapter<HashMap<String,String>> myAdapter ;
	ListView RecentList ;
	
	/**
	 * Launcher activities, queried once in onCreate. onItemClick matches an Applications row's
	 * text against their labels, so an app installed after the panel opened cannot be launched
	 * until onCreate runs again.
	 */
	List<ResolveInfo> pkgAppsList ;
	protected int id = 0;
	/**
	 * Static so that the inner adapter, its filter and the button setup all read one preferences
	 * object; it is assigned in onCreate and is null before the first onCreate.
	 */
	static SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	ImageView imgPhone,imgMicro,imgClose,imgCalculate,imgPictures,imgContact,imgApps,imgSMS,imgSongs,imgHistory,imgShare;
	
	float oldTouchValue;
	
	ImageView imgCustomButton ;
	
	static CustomAutoCompleteTextView MyAutoComplete;
	
	/**
	 * Supplies the recent rows through MySearch and receives each picked row's name, type, ID and
	 * phone text through Insert.
	 */
	dbControl db ;
	
	/**
	 * Slide-down plays when the panel opens; slide-up plays on close, and its end finishes the
	 * activity.
	 */
	private Animation 	animSlideUp,animSlideDown;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		
		setContentView(R.layout.searchappoverlay);
		 // A MAIN intent with the LAUNCHER category resolves to the activities that appear as
		 // launchable apps; flags 0 apply no extra matching filter.
		 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	     mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	     pkgAppsList = this.getPackageManager().queryIntentActivities(mainIntent, 0);
	
		    	     db = new dbControl(getApplicationContext()) ;
				     pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				     animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
						
						// prepare the slide up animation
						animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);	
							
				     imgCustomButton = (ImageView) findViewById(R.id.imgShowSearch);
				     imgMicro = (ImageView) findViewById(R.id.imgMicro) ;
				     imgClose = (ImageView) findViewById(R.id.imgClose) ;
				     imgPhone = (ImageView) findViewById(R.id.imgPhone) ;
				     imgShare = (ImageView) findViewById(R.id.imgShare) ;
				     imgCalculate = (ImageView)findViewById(R.id.imgCalculate) ;
				     imgPictures = (ImageView)findViewById(R.id.imgImage) ;
				     imgContact = (ImageView)findViewById(R.id.imgContact) ;
				     imgApps = (ImageView)findViewById(R.id.imgApps) ;
				     imgSMS = (ImageView)findViewById(R.id.imgSMS) ;
				     imgSongs = (ImageView)findViewById(R.id.imgSongs) ;
				     imgHistory = (ImageView)findViewById(R.id.imgHistory) ;
				     
				     MainRelative = (RelativeLayout) findViewById(R.id.MainRelative) ;
				     ChildRelative = (RelativeLayout) findViewById(R.id.ChildRelative) ;
				     // The panel enters with the slide-down animation as soon as its layout is
				     // found, before any preference is read.
				     ChildRelative.startAnimation(animSlideDown);
				     
				     MyAutoComplete = (CustomAutoCompleteTextView) findViewById(R.id.autocomplete);
				     imgCustomButton = (ImageView) findViewById(R.id.imgShowSearch);
					
			   // Every feature button follows one pattern: when its preference is true, a click
			   // empties the field, appends a keyword ending in a space that the filter
			   // recognises, and raises the soft keyboard; when false, the button is hidden. All
			   // these preferences default to false, so a missing key hides the button.
			   if(pref.getBoolean("History and Bookmark", false) == true){
				     imgHistory.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// "browser " is the keyword that limits suggestions to rows of type
							// History and Bookmark.
							MyAutoComplete.append("Browser ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							// The direct show request is paired with a forced toggle, as in every
							// button and in the focus listener below, so the keyboard appears the
							// same way whichever path put text in the field.
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }else{
				   imgHistory.setVisibility(View.GONE);
			   }
			   
			   if(pref.getBoolean("Calculator", false) == true){
				     imgCalculate.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// The filter lower-cases the text and strips "eval: ", so this
							// capitalised prefix still matches. Anything typed after it becomes
							// the expression.
							MyAutoComplete.append("Eval: ");
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }else{
				   imgCalculate.setVisibility(View.GONE);
			   }
			   
			   if(pref.getBoolean("Images", false) == true){
				     imgPictures.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							MyAutoComplete.append("Image ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }else{
				   imgPictures.setVisibility(View.GONE);
			   }
			   
			   if(pref.getBoolean("SMS", false) == true){
				     imgSMS.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// "sms " narrows suggestions to rows whose Type is SMS.
							MyAutoComplete.append("SMS ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }else{
				   imgSMS.setVisibility(View.GONE);
			   }
			   
			   if(pref.getBoolean("Songs", false) == true){
				     imgSongs.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// "music " narrows suggestions to rows whose Type is Songs, not Music.
							MyAutoComplete.append("Music ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }
			   else{
				   imgSongs.setVisibility(View.GONE);
			   }
			   
			   if(pref.getBoolean("Contacts", false) == true){
				     imgContact.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// "contact " narrows suggestions to rows whose Type is Contact.
							MyAutoComplete.append("Contact ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }
			   else{
				   imgContact.setVisibility(View.GONE);
			   }
			   
			   
			   if(pref.getBoolean("Apps Installed", false) == true){
				     imgApps.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							// "apps " narrows suggestions to rows whose Type is Applications.
							MyAutoComplete.append("Apps ") ;
							
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }
			   else{
				   imgApps.setVisibility(View.GONE);
			   }
			   
			   // Call rows are built from Contact entries in the filter, so the phone button needs
			   // both the Call and the Contacts preference.
			   if((pref.getBoolean("Call", false) == true)&&(pref.getBoolean("Contacts", false) == true)){
				     imgPhone.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							MyAutoComplete.append("Call ") ;
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }
			   else{
				   imgPhone.setVisibility(View.GONE);
			   }
			   
			   //Check App share
			   if((pref.getBoolean("Share", false) == true)&&((pref.getBoolean("Songs", false) == true)||(pref.getBoolean("Images", false) == true))){
				     // Share rows are built from Songs or Images entries, so this button needs
				     // Share plus at least one of those two sources.
				     imgShare.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							MyAutoComplete.setText("");
							MyAutoComplete.append("Share ") ;
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(MyAutoComplete, 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});
			   }
			   else{
				   imgShare.setVisibility(View.GONE);
			   }
			   
			   if((pref.getBoolean("Micro", false) == true)){
				     imgMicro.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The microphone button opens SpeechActivity instead of writing a
							// keyword, and it leaves this panel open.
							Intent dialogIntent = new Intent(getBaseContext(), SpeechActivity.class);
							startActivity(dialogIntent);
							
						}
					});
			   }
			   else{
				   imgMicro.setVisibility(View.GONE);
			   }
			    
	     // The field is emptied before the close animation starts, so no filtering of old text
	     // happens while the panel slides away.
	     imgClose.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					MyAutoComplete.setText("");
					CloseSearch();
				}
			});
	     
	     // When Contacts, Songs, Apps Installed and SMS are all off, ThirdRow gets an extra ABOVE
	     // rule tying it to FirstRow. The params object is changed in place and set back so that
	     // the layout picks up the new rule.
	     if((pref.getBoolean("Contacts", false) == false)&&
	    		 (pref.getBoolean("Songs", false) == false)&&
	    		 (pref.getBoolean("Apps Installed", false) == false)&&
	    		 (pref.getBoolean("SMS", false) == false)){
	    	 LinearLayout ThirdRow = (LinearLayout) findViewById(R.id.ThirdRow); 
	  	  	RelativeLayout.LayoutParams layoutParams =
		    	        (RelativeLayout.LayoutParams)ThirdRow.getLayoutParams();
		    	    layoutParams.addRule(RelativeLayout.ABOVE, R.id.FirstRow);
		    	   
		    	    ThirdRow.setLayoutParams(layoutParams); 
	     }
	     
	     imgCustomButton.setVisibility(View.GONE);
	     
	     RecentList = (ListView)findViewById(R.id.RecentList) ;
	    
	     // Recent rows go to LazyAdapter, and clicks on them reuse onItemClick. That method casts
	     // the row to LinearLayout and reads children 1 to 4, so LazyAdapter's rows need the same
	     // shape as the suggestion rows.
	     ArrayList<HashMap<String,String>> RecentData = db.MySearch() ;
	    
	     
            adapter = new LazyAdapter(SearchActivity.this, RecentData);
            RecentList.setAdapter(adapter);
            RecentList.setOnItemClickListener(this);
          MyAutoComplete.setOnItemClickListener(this);
          
	     // Registered before the requestFocus call below, so the focus gained at startup also
	     // raises the keyboard through this listener.
	     MyAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{ 
						InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(MyAutoComplete, 0);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
			});
	     
	     MyAutoComplete.setContext(this) ;
			MyAutoComplete.requestFocus();
			// Starts with empty mData and mImage; rows appear only after the filter publishes
			// results for typed text.
			myAdapter = new AutocompleteCustomArrayAdapter(this, R.layout.autocompletelayout);
			
			MyAutoComplete.setAdapter(myAdapter);
			
			// A missing Theme key yields "Transparent" and takes the first branch, so the default
			// values in the later getString calls never take effect. Any unknown theme name falls
			// through to the same transparent style with white text.
			if(pref.getString("Theme", "Transparent").equals("Transparent")){
				MyAutoComplete.setBackgroundResource(R.drawable.transparent_edittextview);
				MyAutoComplete.setTextColor(Color.WHITE);
			}else  if(pref.getString("Theme", "Classic").equals("Classic")){
					MyAutoComplete.setBackgroundResource(R.drawable.classic_edittextview);	
					MyAutoComplete.setTextColor(Color.BLACK) ;
				}
			else  if(pref.getString("Theme", "Dark Night").equals("Dark Night")){
				MyAutoComplete.setBackgroundResource(R.drawable.night_edittextview);	
				MyAutoComplete.setTextColor(Color.YELLOW) ;
			 }
			 else  if(pref.getString("Theme", "SuperBox").equals("SuperBox")){
					MyAutoComplete.setBackgroundResource(R.drawable.super_edittextview);
					MyAutoComplete.setTextColor(Color.RED);
				}
			 else  if(pref.getString("Theme", "Captain").equals("Captain")){
				 MyAutoComplete.setBackgroundResource(R.drawable.captain_edittextview);		
				 MyAutoComplete.setTextColor(Color.WHITE);
			 }else{
			     MyAutoComplete.setBackgroundResource(R.drawable.transparent_edittextview);
			     MyAutoComplete.setTextColor(Color.WHITE);
			 }
	 
	   
	     // Swiping up on the panel closes the search
	     ChildRelative.setOnTouchListener(new View.OnTouchListener() {
	    	 
	    	    float y1 , y2 ;
	    	    // Minimum upward travel, in pixels, between press and release. getY grows
	    	    // downward, so an upward swipe makes y1 - y2 positive: pressing at 300 and lifting
	    	    // at 200 gives 100, which is over 70 and closes; lifting at 250 gives 50 and does
	    	    // nothing.
	    	    float Change = 70 ;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					  switch(event.getAction())
					  {
					  case MotionEvent.ACTION_DOWN:
						  y1 = event.getY() ;
						  break ;
					  case MotionEvent.ACTION_UP:
						  y2 = event.getY() ;
						  if((y1 - y2) > Change){
							  CloseSearch();
						  }
						  break ;					  
					  }
					// Returning true for every event, ACTION_DOWN included, keeps the later
					// ACTION_UP coming to this listener; returning false on the press would stop
					// the rest of the gesture from arriving.
					return true;
				}
			});
	     
	     ChildRelative.setVisibility(View.VISIBLE);
	     ChildRelative.setFocusable(false);
	                                                             

	     MyAutoComplete.setVisibility(View.VISIBLE);
	     MyAutoComplete.setFocusable(true);

		}
	
		/**
		 * Each call replaces the slide-up listener, so only the latest one finishes the activity.
		 * The activity stays alive and visible until the animation ends.
		 */
		public void CloseSearch() {
		animSlideUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) { 
						// finish runs only here, after the slide-up has played. Closing without
						// the animation would skip finish.
						SearchActivity.this.finish(); 
			}
		});

		ChildRelative.startAnimation(animSlideUp);
		      
		      // Called as soon as the slide-up starts, not when it ends, so it runs before the
		      // activity finishes.
		      KaiSearchService.ShowCustomBtn() ;
			}
			
		/**
		 * Works on the static field, so it targets the view of whichever instance last ran
		 * onCreate; before any onCreate it throws NullPointerException. Clearing first leaves only
		 * the given text in the field.
		 */
		public static void SetAutoComplete(String text) {
			MyAutoComplete.setText("");
			MyAutoComplete.append(text) ;
		
		}
		
		/**
		 * Back is routed to CloseSearch instead of the default handling, so the panel animates out
		 * and finishes when the slide-up ends rather than at once.
		 */
		@Override
		public void onBackPressed() {
			CloseSearch();
		}
		
	 /**
	  * An inner class, so it uses the activity's pref, myAdapter, resources and application
	  * context. Rows live in mData, with the icon for row i at mImage index i. The filter rebuilds
	  * both lists on each keystroke.
	  */
	 public class AutocompleteCustomArrayAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable
	    {
	 
	        Context mContext;
	        int layoutResourceId;
	        /**
	         * Row maps carry Name, Type, ID and, for some types, address. getView, getCount and
	         * getItem all index this list.
	         */
	        List<HashMap<String, String>> mData = null;
	        /**
	         * Parallel to mData: getView reads the icon at the same position. For Web and
	         * Wikipedia rows the entry is null, but those types get fixed icons and never read it.
	         */
	        List<Drawable> mImage = null;
	        /**
	         * Built by performFiltering. publishResults then adopts them as mData and mImage, so
	         * these fields end up pointing at the lists on screen.
	         */
	        List<HashMap<String, String>> TempmData ;
	        List<Drawable> TempmImage ;
	        
	       
	        /**
	         * The superclass gets no list, so its own storage stays empty. getCount and getItem
	         * are overridden to read mData instead.
	         */
	        public AutocompleteCustomArrayAdapter(Context mContext, int layoutResourceId)
	        {
	            super(mContext, layoutResourceId);
	 
	            this.layoutResourceId = layoutResourceId;
	            this.mContext = mContext;
	            	         
	            mData = new ArrayList<HashMap<String,String>>();
	            mImage = new ArrayList<Drawable>() ;
	        }
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent)
	        {
	            try{
	                // A recycled row is reused as is, so every text and icon below is set again
	                // for each position.
	                if (convertView == null)
	                {
	                    LayoutInflater inflater = (LayoutInflater) SearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    convertView = inflater.inflate(layoutResourceId, parent, false);
	                }
	           
	            HashMap<String,String> objectItem = mData.get(position);
	     
	            TextView textViewItem = (TextView) convertView.findViewById(R.id.txt);
	            // SMS rows show only the first 25 characters of Name plus " ....": a 40-character
	            // message body shows characters 0 to 24, while a 10-character body is shown whole
	            // with " ...." after it.
	            if(objectItem.get("Type").equals("SMS"))
	            {
	            	// The length filter caps the text in this view at 100 characters, for SMS rows
	            	// and for all other rows.
	            	textViewItem.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) }) ;
	            	textViewItem.setText( objectItem.get("Name").subSequence(0, Math.min(25, objectItem.get("Name").length())) + " ....");
	            }
	            else
	            {
	            	textViewItem.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) }) ;
	            	textViewItem.setText(objectItem.get("Name"));
	            }
	            
	            // A Calculate row's Name is the expression taken from the field. It is evaluated
	            // here on each redraw, but only while the Calculator preference is on.
	            if(objectItem.get("Type").equals("Calculate")){
	            	if(pref.getBoolean("Calculator", false) == true){
	            	try{
	            		
		            // Spaces are removed before parsing: "2 * 3" becomes "2*3" and evaluates to 6.
		            // Precision 100 lets long results keep up to 100 significant digits.
		            Expression e = new Expression(objectItem.get("Name").replace(" ", ""));
                    e.setPrecision(100);

                   // Converting through BigDecimal and toPlainString prints the value without
                   // exponent notation. Any parse or evaluation error replaces the row text with
                   // "Could not Compute".
                   BigDecimal result = new BigDecimal(e.eval().toString() ) ;
                    textViewItem.setText(result.toPlainString());
		            }catch(Exception e){
		            	textViewItem.setText("Could not Compute");
		            }
	            	
	            }
	            }
	 
	            TextView txtType = (TextView)convertView.findViewById(R.id.txttype);
	            txtType.setText(objectItem.get("Type"));
	            
	            // The ID view is filled only for these seven types. For them, onItemClick reads it
	            // as a contact ID, a URL, a file path or an SMS address.
	            if(objectItem.get("Type").equals("Contact")|| objectItem.get("Type").equals("History and Bookmark")|| objectItem.get("Type").equals("Images")|| objectItem.get("Type").equals("Songs")|| objectItem.get("Type").equals("SMS") || objectItem.get("Type").equals("Share Songs") || objectItem.get("Type").equals("Share Images")){
	            TextView txtContactId = (TextView)convertView.findViewById(R.id.txtContactID);
	            txtContactId.setText(objectItem.get("ID"));
	            }
	            TextView txtPhone = (TextView) convertView.findViewById(R.id.txtPhoneNum) ;
	            // Only Call rows get an address in the filter (Share rows get an empty one);
	            // onItemClick dials this text for Call rows.
	            txtPhone.setText(objectItem.get("address")) ;
	            ImageView imgIco = (ImageView)convertView.findViewById(R.id.icon);
	            // Fixed icons cover the media, browser, share, Wikipedia and Web types. All other
	            // types, such as Contact, Applications, Calculate and Call, take their icon from
	            // mImage at the same position.
	            if(objectItem.get("Type").equals("SMS")){
	             imgIco.setImageResource(R.drawable.sms);
	            }else if(objectItem.get("Type").equals("Songs")){
	            	imgIco.setImageResource(R.drawable.note);
	            }else if(objectItem.get("Type").equals("Images")){
	            	imgIco.setImageResource(R.drawable.images);
	            }else if(objectItem.get("Type").equals("History and Bookmark")){
	            	imgIco.setImageResource(R.drawable.globe);
	            }else if(objectItem.get("Type").equals("Share Songs")){
	            	imgIco.setImageResource(R.drawable.share);
	            }else if(objectItem.get("Type").equals("Share Images")){
	            	imgIco.setImageResource(R.drawable.share);
	            }else if(objectItem.get("Type").equals("Wikipedia")){
	            	imgIco.setImageResource(R.drawable.wikipedia);
	            }else if(objectItem.get("Type").equals("Web")){
	            	imgIco.setImageResource(R.drawable.blackearth);
	            }else{
	            imgIco.setImageDrawable(mImage.get(position));
	            }
	            // Any type containing "Share" (Share Songs, Share Images) ends with the cached
	            // share bitmap, overriding the icon chosen above.
	            if(objectItem.get("Type").contains("Share")){
		            AQuery aq = new AQuery(getApplicationContext());
					Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.share));
		            imgIco.setImageDrawable(myImage);
	            }
	            
	            
	            // Call rows likewise end with the cached telephone bitmap, whatever mImage holds.
	            if(objectItem.get("Type").contains("Call")){
		            AQuery aq = new AQuery(getApplicationContext());
					Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.telephone));
		            imgIco.setImageDrawable(myImage);
	            }
	            }catch(NullPointerException e){
	            		e.printStackTrace();
	            }
	            catch(Exception  e){
            		e.printStackTrace();
	            }
	            
	            
	            return convertView;
	        }
	        
	        @Override
	        public int getCount()
	        {
	            // Size of mData, not of the superclass's empty storage, so the dropdown length
	            // follows the last published filter result.
	            return mData.size();
	        }
	 
	        @Override
	        public HashMap<String, String> getItem(int index)
	        {
	            return mData.get(index);
	        }
	 
	 
	        @SuppressLint("DefaultLocale")
			@Override
	        public Filter getFilter()
	        {
	            // A new Filter is built on each call. It works on the outer adapter's fields and
	            // the shared Common lists.
	            Filter myFilter = new Filter()
	            {
	                @SuppressLint("ShowToast")
					@Override
	                protected FilterResults performFiltering(CharSequence constraint)
	                {
	                    
	                    // A null constraint leaves values unset and count 0, which publishResults
	                    // treats as no match.
	                    FilterResults filterResults = new FilterResults();
	                    if (constraint != null) {
	                    	
	                    Boolean OnlyImage = false ;
	                    Boolean OnlySMS = false ;
	                    Boolean OnlyContacts = false ;
	                    Boolean OnlyApps = false ;
	                    Boolean OnlyGallery = false ;
	                    Boolean OnlySongs = false ;
	                    Boolean OnlyHistory = false ;
	                    Boolean OnlyCall = false ;
	                    Boolean OnlyShare = false ;
	                    	
	                            // New lists on each run, not cleared old ones: after a publish,
	                            // mImage refers to the previous TempmImage, so clearing that list
	                            // would empty the icons still on screen.
	                            TempmData = new ArrayList<HashMap<String,String>>();
	                            TempmImage = new ArrayList<Drawable>() ;
	                            
	                     try{        	
	                            TempmImage.clear();
	                            TempmData.clear();
	                            // Each flag records that the lower-cased text holds a keyword
	                            // followed by a space or preceded by one. Any set flag skips the
	                            // unrestricted search below. Each keyword block later repeats its
	                            // preference and keyword tests before adding rows.
	                            if((pref.getBoolean("SMS", false) == true)&&(constraint.toString().toLowerCase().contains("sms ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" sms".toLowerCase()))){
	                            OnlySMS = true ;
	                            }
	                            
	                            if((pref.getBoolean("Songs", false) == true)&&(constraint.toString().toLowerCase().contains("music ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" music".toLowerCase()))){
	                                OnlySongs = true ;
	                                }

	                            if((pref.getBoolean("Contacts", false) == true)&&(constraint.toString().toLowerCase().contains("contact ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" contact".toLowerCase()))){
	                            	OnlyContacts = true ;
	                                }
	                            
	                            if((pref.getBoolean("Apps Installed", false) == true)&&(constraint.toString().toLowerCase().contains("apps ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" apps".toLowerCase()))){
	                            	OnlyApps = true ;
	                                }
	                            
	                            if((pref.getBoolean("Images", false) == true)&&(constraint.toString().toLowerCase().contains("image ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" image".toLowerCase()))){
	                              OnlyImage = true ;
	                                }
	                            

	                            if((pref.getBoolean("History and Bookmark", false) == true)&&(constraint.toString().toLowerCase().contains("browser ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" browser".toLowerCase()))){
	                                OnlyHistory = true ;
	                                    }
	                            
	                            if((pref.getBoolean("Share", false) == true)&&(constraint.toString().toLowerCase().contains("share ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" share".toLowerCase()))){
	                                OnlyShare = true ;
	                                    }
	                            
	                            if((pref.getBoolean("Contacts", false) == true)&&(constraint.toString().toLowerCase().contains("call ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" call".toLowerCase()))){
	                                OnlyCall = true ;
	                                    }
	                            
	                            //No prefix typed: search all entries
	                            if((OnlyApps == false)&&(OnlyShare == false)&&(OnlyCall == false )&&(OnlyContacts == false)&&(OnlyGallery == false)&&(OnlyHistory == false)&&(OnlyImage == false)&&(OnlySMS == false)&&(OnlySongs == false)){
	                          
	                        // Used when no keyword flag is set: a case-insensitive substring match
	                        // on Name, so "ma" matches both "Maps" and "Email". Icons are taken
	                        // from Common.ImageList at the same index, which assumes that list
	                        // runs parallel to Common.UniversalList.
	                        for(int i = 0 ; i < Common.UniversalList.size() ; i++){
	                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(constraint.toString().toLowerCase()))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
	                        
	                        //Check for just SMS
                        if((pref.getBoolean("SMS", false) == true)&&(OnlySMS == true) && ((constraint.toString().toLowerCase().contains("sms ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" sms".toLowerCase())))){
                        	
                        	// The keyword is removed wherever it appears, in both forms: "SMS
                        	// hello" becomes "sms hello" and then "hello". The search then also
                        	// requires the row's Type to be SMS.
                        	String search = constraint.toString().toLowerCase().replace("sms ", "").replace(" sms", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("SMS"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                        
                        //Check for just Songs
                        if((pref.getBoolean("Songs", false) == true)&&(OnlySongs == true) && ((constraint.toString().toLowerCase().contains("music ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" music".toLowerCase())))){
                        
                        	// "music " and " music" are stripped, and only rows whose Type is
                        	// Songs are kept.
                        	String search = constraint.toString().toLowerCase().replace("music ", "").replace(" music", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Songs"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                        
                        if((pref.getBoolean("Contacts", false) == true)&&(OnlyContacts == true) && ((constraint.toString().toLowerCase().contains("contact ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" contact".toLowerCase())))){
                            
                        	// "contact " and " contact" are stripped, and only rows whose Type is
                        	// Contact are kept.
                        	String search = constraint.toString().toLowerCase().replace("contact ", "").replace(" contact", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Contact"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                        
                        if((pref.getBoolean("Apps Installed", false) == true)&&(OnlyApps == true) && ((constraint.toString().toLowerCase().contains("apps ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" apps".toLowerCase())))){
                            
                        	String search = constraint.toString().toLowerCase().replace("apps ", "").replace(" apps", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	// The keyword is "apps", but the stored Type it must match is
                        	// "Applications".
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Applications"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                        
                        if((pref.getBoolean("Images", false) == true)&&(OnlyImage == true) && ((constraint.toString().toLowerCase().contains("image ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" image".toLowerCase())))){
                            
                        	String search = constraint.toString().toLowerCase().replace("image ", "").replace(" image", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	// Only rows whose Type is Images are kept, after "image " and " image"
                        	// are stripped.
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Images"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                       
                        if((pref.getBoolean("History and Bookmark", false) == true)&&(OnlyHistory == true) && ((constraint.toString().toLowerCase().contains("browser ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" browser".toLowerCase())))){
                            
                        	String search = constraint.toString().toLowerCase().replace("browser ", "").replace(" browser", "") ;
                            for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                        	// Browser rows are kept only when their Type is History and Bookmark.
                        	// onItemClick later opens the ID field of such rows as a URL.
                        	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("History and Bookmark"))){
		                           	TempmData.add(Common.UniversalList.get(i));
		                           	TempmImage.add(Common.ImageList.get(i));
	                        	}
                                 }
	                            }
                        
                //Check for a calculator expression
                if((pref.getBoolean("Calculator", false)==true) && (constraint.toString().toLowerCase().contains("eval: ".toLowerCase()))){ 	
                	// A Calculate row is added whenever Calculator is enabled and the lower-cased text
                	// contains "eval: ". The rest of the text, with the keyword removed, becomes
                	// the expression: "Eval: 2 * 3" gives the Name "2 * 3". The row is added
                	// alongside any other matches, not instead of them.
                	String search = constraint.toString().toLowerCase().replace("eval: ", "") ; 
                	
                	// The row's Name is the lower-cased text left after "eval: " is stripped;
                	// getView evaluates it. The calculator icon goes into mImage so that the
                	// default icon branch in getView finds it.
                	HashMap<String,String> map = new HashMap<String,String>();
						
					map.put("Name",search.toString()) ;
					map.put("Type","Calculate") ;
					map.put("ID","") ;
					 AQuery aq = new AQuery(getApplicationContext());
						Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.rsz_cal));
						
					TempmData.add(map);
					TempmImage.add(myImage) ;
					
                }
                
                //Check for just call
                if((pref.getBoolean("Contacts", false) == true)&& (pref.getBoolean("Call", false) == true)&&(OnlyCall == true) && ((constraint.toString().toLowerCase().contains("call ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" call".toLowerCase())))){
                    
                	// Call rows copy Name, ID and address from matching Contact entries under a
                	// new Type, Call. onItemClick dials the copied address.
                	String search = constraint.toString().toLowerCase().replace("call ", "").replace(" call", "") ;
                    for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Contact"))){
                       								
                  	HashMap<String,String> map = new HashMap<String,String>();
  						
                  	map.put("Name",Common.UniversalList.get(i).get("Name")) ;
  					map.put("Type","Call") ;		
  					map.put("ID",Common.UniversalList.get(i).get("ID")) ;
  					map.put("address",Common.UniversalList.get(i).get("address")) ;
  					AQuery aq = new AQuery(getApplicationContext());
  					Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.telephone));
                	TempmData.add(map);
	            	TempmImage.add(myImage);
                	}
                	}
                }
                    
                //Check for just share Songs
                if((pref.getBoolean("Share", false) == true)&& (OnlyShare == true) && (pref.getBoolean("Songs", false) == true)&& ((constraint.toString().toLowerCase().contains("share ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" share".toLowerCase())))){
                    
                	// One Share Songs row is made for each matching Songs entry. ID carries the
                	// file path that onItemClick shares; address is empty.
                	String search = constraint.toString().toLowerCase().replace("share ", "").replace(" share", "") ;
                    for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Songs"))){
                       								
                  	HashMap<String,String> map = new HashMap<String,String>();
  						
                  	map.put("Name",Common.UniversalList.get(i).get("Name")) ;
  					map.put("Type","Share Songs") ;		
  					map.put("ID",Common.UniversalList.get(i).get("ID")) ;
  					map.put("address","") ;
  					AQuery aq = new AQuery(getApplicationContext());
  					Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.share));
                	TempmData.add(map);
	            	TempmImage.add(myImage);
                	}
                	}
                }
                
              //Check for just share Images
                if((pref.getBoolean("Share", false) == true)&& (OnlyShare == true) && (pref.getBoolean("Images", false) == true)&& ((constraint.toString().toLowerCase().contains("share ".toLowerCase())) || (constraint.toString().toLowerCase().contains(" share".toLowerCase())))){
                    
                	// Runs independently of the songs block, so with both preferences on, "share
                	// x" lists matching songs and matching images together.
                	String search = constraint.toString().toLowerCase().replace("share ", "").replace(" share", "") ;
                    for(int i = 0 ; i < Common.UniversalList.size() ; i++){
                	if((Common.UniversalList.get(i).get("Name").toString().toLowerCase().contains(search.toString().toLowerCase())) && (Common.UniversalList.get(i).get("Type").equals("Images"))){
                       								
                  	HashMap<String,String> map = new HashMap<String,String>();
  						
                  	map.put("Name",Common.UniversalList.get(i).get("Name")) ;
                	map.put("Type","Share Images") ;		
  					map.put("ID",Common.UniversalList.get(i).get("ID")) ;
  					map.put("address","") ;
  					AQuery aq = new AQuery(getApplicationContext());
  					Drawable myImage = new BitmapDrawable(getResources(), aq.getCachedImage(R.drawable.share));
                	TempmData.add(map);
	            	TempmImage.add(myImage);
                	}
                	}
                }
                
                
                // A Web row is added for every non-null text, keyword or not. Its Name keeps the
                // original case because it uses the text as typed, not the lower-cased copy.
                if((pref.getBoolean("Web Search", false) == true)){ 	
                
                	HashMap<String,String> map = new HashMap<String,String>();
                 				
                	map.put("Name", constraint.toString()) ;
                	map.put("Type","Web") ;     
                	map.put("ID","") ;
                	
					TempmData.add(map);
					TempmImage.add(null) ;
                }
                
                // Like the Web row, a Wikipedia row is added for every text, with a null icon
                // entry that getView never reads.
                if((pref.getBoolean("Wikipedia", false) == true)){ 	
                
                	HashMap<String,String> map = new HashMap<String,String>();
                 				
                	map.put("Name", constraint.toString()) ;
                	map.put("Type","Wikipedia") ;     
                	map.put("ID","") ;
                	
					TempmData.add(map);
					TempmImage.add(null) ;
                }
                
                    }catch(Exception e){
                    	 // An exception skips the blocks still to come, but the rows already
                    	 // collected are still published below.
                    	 Log.e("myException", e.getMessage());
                    }
	                
	                   
	                    // With the Web or Wikipedia preference on, count is at least 1 for any
	                    // non-null text, so the dropdown is always refreshed.
	                    filterResults.values = TempmData;
	                    filterResults.count = TempmData.size();
	                }
	                    
	                return filterResults;
	            }
	 
	            
	            
				@SuppressWarnings("unchecked")
				@Override
	            protected void publishResults(CharSequence constraint, FilterResults results)
	            {
	                // Runs with the values from performFiltering. On zero or null results mData is
	                // left as it was and the adapter is only invalidated.
	                if (results != null && results.count > 0){
	                	
	                    mData .clear();
	                    // The old list is cleared and then replaced by the result list. mImage
	                    // takes TempmImage, which was filled alongside those values, so rows and
	                    // icons stay index-aligned.
	                    mData = (List<HashMap<String, String>>) results.values;
	                    mImage = TempmImage ;

	                    myAdapter.notifyDataSetChanged();
	                }
	            	
	            	else
	            	{
	            	  notifyDataSetInvalidated();
	            	}
	            }
	        };
	        return myFilter;
	    }
	 }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Works for both lists because it reads the clicked row's children by position: 1 is the
		// shown text, 2 the type, 3 the ID and 4 the phone number. Types with no branch below,
		// such as Calculate, only put the shown text, for example a computed result, into the
		// field.
		LinearLayout row = (LinearLayout) view;
	   	TextView tv = (TextView) row.getChildAt(1);
	   	TextView tvType =  (TextView) row.getChildAt(2);
	   	
	   	TextView tvID =  (TextView) row.getChildAt(3);
	   	TextView tvPhoneNum =  (TextView) row.getChildAt(4);
	  
		 MyAutoComplete.setText(tv.getText().toString()) ;
		 if(tvType.getText().toString().equals("Applications")){
			 // Finds the first launcher activity whose label equals the row text, ignoring case,
			 // launches it, records it and closes. If no label matches, nothing is launched and
			 // the panel stays open.
			 for (int i = 0; i < pkgAppsList.size(); i++) {
				 
				 if(pkgAppsList.get(i).loadLabel(getApplicationContext().getPackageManager()).toString().toLowerCase().equals(tv.getText().toString().toLowerCase())){

		            ActivityInfo activity = pkgAppsList.get(i).activityInfo;
		            ComponentName name = new ComponentName(activity.applicationInfo.packageName, 
		                    activity.name);
		            Intent intent = new Intent(Intent.ACTION_MAIN);
		            intent.addCategory(Intent.CATEGORY_LAUNCHER);
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		            intent.setComponent(name);
		            startActivity(intent); 

		            MyAutoComplete.setText("") ;
		            
		            // The same four texts are stored in every branch, after the launch has been
		            // attempted.
		            db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
			    	
		            CloseSearch(); 
		          break ;
		        }
		       }
		 }
		 
		 //Open Contacts
		 else if(tvType.getText().toString().equals("Contact")){
		 
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 // The contact ID from the row is appended as a path segment to the Contacts content URI,
		 // giving the URI of that one contact.
		 Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, tvID.getText().toString());
		 intent.setData(uri);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 
		 // Started through the application context, which is why FLAG_ACTIVITY_NEW_TASK is set
		 // above.
		 getApplicationContext().startActivity(intent);
		
		 MyAutoComplete.setText("");
		 
		   db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
	    	
		 CloseSearch(); 
		 }
		 
		 //Open Web
		 else if(tvType.getText().toString().equals("Web")){
			 String q = tv.getText().toString() ;
			   
			   // The row text is handed to whichever app handles web search as the query extra.
			   Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			   intent.putExtra(SearchManager.QUERY, q);
			   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   startActivity(intent);
			 
			   MyAutoComplete.setText("");
			   db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
		    	
				 CloseSearch(); 
			   }
		 
		 //Open History and Bookmark
		 else if(tvType.getText().toString().equals("History and Bookmark")){
			 // For browser rows the ID view holds the URL, so it is opened as is.
			 String url = tvID.getText().toString();
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			    
			    MyAutoComplete.setText("");
			    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
		    	
				 CloseSearch(); 
			 }
		 
		 //Open Wikipedia
		 else if(tvType.getText().toString().equals("Wikipedia")){
				   String query = tv.getText().toString(); 
			        // The query is appended to the search URL, encoded.
			        String url = "http://www.wikipedia.org/wiki/Special:Search?search=" + Uri.encode(query);  
			        Intent i = new Intent(Intent.ACTION_VIEW);
			        i.setData(Uri.parse(url));
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(i);  
					  
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open Pictures
		 else if(tvType.getText().toString().equals("Images")){
			 Intent intent = new Intent();
		        intent.setAction(android.content.Intent.ACTION_VIEW);
		        // For image rows the ID holds a file path, which is turned into a file URI and
		        // opened with an image MIME type so that a viewer can be chosen.
		        Uri imgUri = Uri.parse("file://" + tvID.getText().toString()) ;
		        intent.setDataAndType(imgUri, "image/*");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(intent);  
					  
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open Songs
		 else if(tvType.getText().toString().equals("Songs")){
			 Intent intent = new Intent();
		        intent.setAction(android.content.Intent.ACTION_VIEW);
		        // Song paths are opened the same way, with an audio MIME type.
		        Uri songUri = Uri.parse("file://" + tvID.getText().toString()) ;
		        intent.setDataAndType(songUri, "audio/*");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(intent);  
					  
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open SMS
		 else if(tvType.getText().toString().equals("SMS")){
			 Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			     // This MIME type targets the messaging app, and the row's ID text is passed as
			     // the "address" extra.
			     smsIntent.setType("vnd.android-dir/mms-sms");
				 smsIntent.putExtra("address", tvID.getText().toString());
				 smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  startActivity(smsIntent);  
					  
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open Call
		 else if(tvType.getText().toString().equals("Call")){
			 try{
			 Intent callIntent = new Intent(Intent.ACTION_CALL); 
             callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             // Dials the phone-number view, which holds the address copied from the contact. If no
             // activity handles the call, a toast is shown, and the row is still stored and the
             // panel closed.
             callIntent.setData(Uri.parse("tel:"+tvPhoneNum.getText().toString())); 
             startActivity(callIntent);
			 }catch(ActivityNotFoundException e){
				 Toast.makeText(getApplicationContext(), "Sorry could not make a call to that number", Toast.LENGTH_LONG).show();
			 }

				 
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open share
		 else if(tvType.getText().toString().equals("Share Songs")){
			try{
			 	String sharePath = tvID.getText().toString(); 
				Uri uri = Uri.parse("file://" + sharePath);
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				// The chooser lets the user pick the receiving app. It needs NEW_TASK here, and if
				// no activity is found the exception is ignored and the flow continues.
				startActivity(Intent.createChooser(share, "Share Sound File").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); 
			}catch(ActivityNotFoundException e){
				
			}
					  MyAutoComplete.setText("");
					    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
				    	
						 CloseSearch(); 
			 }
		 
		 //Open share
		 else if(tvType.getText().toString().equals("Share Images")){
			 try{
			 	String sharePath = tvID.getText().toString(); 
				Uri uri = Uri.parse("file://" + sharePath);
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				// Same sharing flow as for songs, with an image MIME type on the shared file URI.
				startActivity(Intent.createChooser(share, "Share Sound File").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); 
			}catch(ActivityNotFoundException e){
				
			}
				 
				 
						  MyAutoComplete.setText("");
						    db.Insert(tv.getText().toString(), tvType.getText().toString(), tvID.getText().toString(), tvPhoneNum.getText().toString());
					    	
							 CloseSearch(); 
			 }
	}

}
