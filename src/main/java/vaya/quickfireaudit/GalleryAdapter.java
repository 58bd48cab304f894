/*
 * Supplies a RecyclerView with thumbnails of local media files: each position's MultiMedia file
 * path is loaded by Picasso into the holder's image view, and a tap reports the view and its
 * adapter position to the ClickListener given at construction. The list is kept by reference, not
 * copied.
 */
package vaya.quickfireaudit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    ClickListener clickListener;
    private Context mContext;
    private List<MultiMedia> images;

    public GalleryAdapter(Context context, ClickListener clickListener, List<MultiMedia> images) {
        mContext = context;
        this.images = images;
        this.clickListener=clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Picasso decodes the file off the main thread and fills the view when ready.
        File file = new File(images.get(position).get_filePath());
        Picasso.get()
                .load(file)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any media exist.
        if (images != null) {
            return images.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION, minus one, if the item was removed
                    // before layout caught up, so listeners should check it.
                    clickListener.onClick(view,getAdapterPosition());
                }
            });
        }
    }

    public interface ClickListener {
        void onClick(View view, int postion);
        void onLongClick(View view, int postion);
    }

}
