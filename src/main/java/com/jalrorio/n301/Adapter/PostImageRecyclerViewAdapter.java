/*
 * Lays out one grid in a fixed order. Positions from 0 hold the picked images in postImageList.
 * Then, only in EDIT mode, come the entries of photoInfoList. The last position is always the add
 * cell. Photo cells load their image with Glide and report delete taps by their current adapter
 * position; the add cell reports its taps to the listener. Both lists belong to the caller and are
 * read live, so the caller must notify this adapter after changing them.
 */
package com.jalrorio.n301.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrorio.n301.Info.PhotoInfo;
import com.jalrorio.n301.Info.PostImage;
import com.jalrorio.n301.R;

import java.util.List;

/**
 * The photo grid of a post: the newly picked images first, then (when editing) the post's own
 * photos, and an add cell last.
 */
public class PostImageRecyclerViewAdapter extends RecyclerView.Adapter<PostImageRecyclerViewAdapter.ViewHolder> {

    public enum PostImageRecyclerViewAdapterType {WRITE, EDIT}

    public interface OnItemClickListener {
        void onDeleteButtonClick(int position);

        void onPhotoAddButtonClick();
    }

    private static final int VIEW_TYPE_PHOTO = 0;
    private static final int VIEW_TYPE_ADD = 1;

    private Context context;
    private List<PostImage> postImageList;
    private List<PhotoInfo> photoInfoList;
    private PostImageRecyclerViewAdapterType type;
    private OnItemClickListener listener;

    public PostImageRecyclerViewAdapter(Context context, List<PostImage> postImageList, List<PhotoInfo> photoInfoList,
                                        PostImageRecyclerViewAdapterType type, OnItemClickListener listener) {
        this.context = context;
        this.postImageList = postImageList;
        this.photoInfoList = photoInfoList;
        this.type = type;
        this.listener = listener;
    }

    /**
     * In WRITE mode photoInfoList is never read, so it may be null there.
     */
    private int getPhotoCount() {
        return type == PostImageRecyclerViewAdapterType.EDIT ? photoInfoList.size() : 0;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add cell. Example: 2 picked images and 3 existing photos give 6 items
        // in EDIT mode; the same lists give 3 in WRITE mode.
        return postImageList.size() + getPhotoCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the add cell whatever the list sizes, so with no images at all
        // position 0 is the add cell.
        return position == getItemCount() - 1 ? VIEW_TYPE_ADD : VIEW_TYPE_PHOTO;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_ADD ? R.layout.item_post_image_add : R.layout.item_post_image;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoAddButtonClick();
                }
            });
            return;
        }
        // Positions below the picked count read postImageList; the rest subtract that count.
        // Example: with 2 picked, position 3 reads photoInfoList index 1. The result is either a
        // Uri or a URL string, and Glide loads both.
        Object photo = position < postImageList.size() ? postImageList.get(position).getPhoto()
                : photoInfoList.get(position - postImageList.size()).getCoverURL();
        Glide.with(context).load(photo).into(holder.imageView);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, because removals
                // shift rows without rebinding them.
                listener.onDeleteButtonClick(holder.getAdapterPosition());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.post_image);
            deleteButton = itemView.findViewById(R.id.post_image_delete);
        }
    }
}
