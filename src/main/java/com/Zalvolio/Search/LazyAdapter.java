/*
 * Supplies rows for a list or dropdown from a list of string maps, one map per row. getView reuses
 * a recycled row or inflates autocompletelayout, then fills the name, type, ID and phone-number
 * fields from the map at that position.
 */
package com.Zalvolio.Search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances share one inflater, and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public AQuery imageLoader; 
    
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> m) {
        activity = a;
        data=m;
        inflater = (LayoutInflater)activity.
               getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader= new AQuery(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position as an Integer, not the row's map; the map has to be read from the list
     * passed to the constructor.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only inflates when Android passes no recycled row; a reused row already holds the child
        // views and just gets new text below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.autocompletelayout, null);

        LinearLayout AutocompleteRow = (LinearLayout) vi.findViewById(R.id.AutocompleRow);
        TextView txtName = (TextView) vi.findViewById(R.id.txt);
        TextView txtType = (TextView) vi.findViewById(R.id.txttype); 
        TextView txtId = (TextView) vi.findViewById(R.id.txtContactID); 
        TextView txtContactNum = (TextView) vi.findViewById(R.id.txtPhoneNum); 
        ImageView thumb_image = (ImageView) vi.findViewById(R.id.icon); // thumb image

        HashMap<String, String> map = data.get(position);
        
        // ARGB: alpha 0x80, about half opaque, over black, so the list behind shows through each
        // row.
        AutocompleteRow.setBackgroundColor(0x80000000);
        
        txtName.setText(map.get("Name"));
        txtName.setTextColor(Color.WHITE);
        txtType.setText(map.get("Type"));
        txtId.setText(map.get("ID"));
        thumb_image.setVisibility(View.GONE);
        // The phone-number field shows the map's "address" entry.
        txtContactNum.setText(map.get("address"));
        
        return vi;
    }
}
