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
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final ViewHolder holder;
	    View vi=convertView;;
	    final Store theStore = items.get(position);
	    
	    if (convertView == null) {
	        // If converView is null then inflate the appropriate layout file
	        holder = new ViewHolder();
	        vi = inflater.inflate(R.layout.row, null);

	        holder.image = (ImageView)vi.findViewById(R.id.list_image);
	        // Size comes from the store at the position that first inflates this row, and a
	        // recycled row keeps that size.
	        holder.image.getLayoutParams().height =	theStore.ImageHeight;
	        holder.image.getLayoutParams().width = 	theStore.ImageWidth;
	        vi.setTag(holder);
	    }
	    else {
	        // If not null, reuse the view and get the holder
	            holder = (ViewHolder) vi.getTag();
	    }
	    
	    //download image
        imageLoader.loadImage(theStore.ImageURL, new ImageSize(theStore.ImageHeight, theStore.ImageWidth),
        		new SimpleImageLoadingListener() {
        		    @Override
        		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        		    	holder.image.setImageBitmap(loadedImage);
        		    }
        		});
	    
	    return vi;
	}
}
