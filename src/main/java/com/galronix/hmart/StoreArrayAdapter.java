package com.galronix.hmart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * List adapter whose rows each show one store image, loaded asynchronously by Universal Image
 * Loader.
 */
public class StoreArrayAdapter extends ArrayAdapter<Store>{
	private final Context context;
	private final LayoutInflater inflater;
	private ArrayList<Store> items;
	private ImageLoader imageLoader;
	    
	public StoreArrayAdapter(Context context, ArrayList<Store> items) {
	    super(context, R.layout.row, items);
	    this.context = context;
	    this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.items = items;
	    // Shared singleton; it must be initialised with a configuration before loadImage is
	    // called.
	    imageLoader = ImageLoader.getInstance();
	}
	    
	@Override
	public int getItemViewType(int position) {
	    // Only one view type, so any recycled row fits any position.
	    return 0;
	}
	    
	@Override
	public int getViewTypeCount() {
	    return 1;
	}
	    
	@Override
	public int getCount() {
	    return items.size();
	}
	    
	// View lookup cache
	private static class ViewHolder {
	    public ImageView image;
	    public String imageURL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final ViewHolder holder;
	    View vi=convertView;
	    final Store theStore = items.get(position);
	    
	    if (convertView == null) {
	        // If convertView is null then inflate the appropriate layout file
	        holder = new ViewHolder();
	        vi = inflater.inflate(R.layout.row, null);

	        holder.image = (ImageView)vi.findViewById(R.id.list_image);
	        vi.setTag(holder);
	    }
	    else {
	        // If not null, reuse the view and get the holder
	            holder = (ViewHolder) vi.getTag();
	    }
	    // Size comes from the store at this position, also in a recycled row.
	    holder.image.getLayoutParams().height =	theStore.ImageHeight;
	    holder.image.getLayoutParams().width = 	theStore.ImageWidth;
	    // No image until this store's own arrives.
	    holder.image.setImageDrawable(null);
	    holder.imageURL = theStore.ImageURL;
	    
	    //download image
        imageLoader.loadImage(theStore.ImageURL, new ImageSize(theStore.ImageWidth, theStore.ImageHeight),
        		new SimpleImageLoadingListener() {
        		    @Override
        		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        		    	// A late image of a store this row showed before is dropped.
        		    	if (imageUri.equals(holder.imageURL)) {
        		    		holder.image.setImageBitmap(loadedImage);
        		    	}
        		    }
        		});
	    
	    return vi;
	}
}
