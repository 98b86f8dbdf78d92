/*
 * Binds an array of items to list rows, where each row shows the item's name and an icon that
 * ImageLoader fetches. A row layout is inflated only when the list hands in no recycled view.
 */
package eu.talrerio.sitecore.lazylist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.talrerio.sitecore.R;
import eu.talrerio.sitecore.bo.Item;

public class LazyAdapter extends BaseAdapter {
	private Activity activity;
    private Item[] data;
    private String baseUrl;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    
    public LazyAdapter(Activity a, Item[] d, String baseUrl) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        this.baseUrl = baseUrl;
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled convertView already holds both child views, so only a fresh row needs
        // inflating.
        if(convertView==null)
            vi = inflater.inflate(R.layout.browsechildren_item, null);

        TextView text = (TextView)vi.findViewById(R.id.txtContentItem);
        ImageView image = (ImageView)vi.findViewById(R.id.imgContentItem);
        text.setText(data[position].getName());
        // The URL is plain concatenation with no separator added, so baseUrl "b/" and icon "i.png"
        // give "b/i.png".
        imageLoader.DisplayImage(baseUrl + data[position].getIcon(), activity, image);
        return vi;
    }
}
