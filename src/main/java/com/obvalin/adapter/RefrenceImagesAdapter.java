/*
 * Shows a list of image paths as square, rounded thumbnails whose edge is half the display width.
 * Tapping a thumbnail opens AddImagesDialog on the whole list at that image. The width is read
 * once in the constructor, so the cell size stays fixed for the adapter's lifetime.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.utility.PicassoUtils;

import java.util.ArrayList;

/**
 * Adapter class for the reference images list
 */
public class RefrenceImagesAdapter extends RecyclerView.Adapter<RefrenceImagesAdapter.ViewHolder>{

    private ArrayList<String> imagesList;
    private Context context;
    private Activity activity;
    private final int SQUARE_EDGE;

    public RefrenceImagesAdapter(Activity activity, ArrayList<String> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division: a 1080-pixel-wide display gives 540-pixel cells, and so does a
        // 1081-pixel one.
        SQUARE_EDGE = displaymetrics.widthPixels/2;
    }


    @Override
    public RefrenceImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.notification_media_cancel_action, parent, false);
        // Inflating with the parent and attachToRoot false gives the root layout params. Both
        // sides are then forced to SQUARE_EDGE, which overrides the XML sizes so every cell is
        // square.
        view.getLayoutParams().width = view.getLayoutParams().height = SQUARE_EDGE;
        return new RefrenceImagesAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RefrenceImagesAdapter.ViewHolder holder, int position) {
        PicassoUtils.loadRoundedImage(imagesList.get(position),holder.imgSnapshot);
        // The lambda captures the position bound now, and it is replaced on every bind, so a
        // recycled view opens the image it currently shows.
        holder.imgSnapshot.setOnClickListener(view -> viewImages(position));


    }



    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * class to hold view of the image row
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;

        private ImageView  imgSnapshot;


        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;

            imgSnapshot =  itemView.findViewById(R.id.imgRightArrow);
        }
    }

    private void viewImages(int position){
        // The dialog gets the full list and the tapped index, so it can start there.
        new AddImagesDialog.Builder(activity).images(imagesList).title("Images").position(position).build().show();
    }
}
