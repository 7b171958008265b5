/*
 * An AutoCompleteTextView whose suggestions are string maps; picking one fills the field with that
 * map's "Name" entry instead of the map's toString text.
 */
package com.Zalvolio.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

		    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		        super(context, attrs);
		    }

		    public CustomAutoCompleteTextView(Context context) {
		        super(context);
		        ctx = context;
		    }

		    @Override
		    protected CharSequence convertSelectionToString(Object selectedItem) {
		         // Every adapter item must be a HashMap<String, String>, or this cast throws
		         // ClassCastException; a map without "Name" yields null.
		         return ((HashMap<String, String>)selectedItem).get("Name");
		    }
		    
		       
		    private Context ctx;
		       
		       public void setContext(Context pContext){
		             
		             ctx = pContext;
		       }

		   

	}
