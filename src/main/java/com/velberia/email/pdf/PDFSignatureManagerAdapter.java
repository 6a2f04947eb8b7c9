/*
 * Fills a grid of saved signatures in which position 0 is always an add tile and every later
 * position is a SignatureEntity shown by loading its signatureUrl with Glide. The add tile uses
 * its own layout and has no thumbnail or delete views, so the binding code touches those views
 * only for positions above 0. A tap on any tile reports its position to the listener set by the
 * owner. A delete button is shown on each signature except those whose URL is in the selected
 * list. Deleting removes the database row and the file in the background but does not change the
 * list, so the grid updates only when the owner reloads the data.
 */
package com.velberia.email.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.bumptech.glide.Glide;
import com.norvavio.mail.rom.db.RoomDatabase;

import com.norvavio.mail.rom.db.pdf.SignatureEntity;

import java.io.File;
import java.util.List;

public class PDFSignatureManagerAdapter extends RecyclerView.Adapter {
    /**
     * A list owned by the caller and read by reference; index 0 must be the add placeholder and
     * every later entry a SignatureEntity.
     */
    private List items;
    /**
     * May be null, in which case every signature shows its delete button.
     */
    private List selectedUrls;

    public static class SignatureViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only for signature holders; both views stay null in the add-tile holder.
         */
        public ImageView thumbnailView;
        public ImageView deleteView;

        public SignatureViewHolder(View view) {
            super(view);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener itemClickListener;

    public PDFSignatureManagerAdapter(List items, List selectedUrls) {
        this.items = items;
        this.selectedUrls = selectedUrls;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "add signature" item
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public SignatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SignatureViewHolder holder;
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_signature_manager_item_add_layout, null);
            holder = new SignatureViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_signature_manager_item_layout, null);
            holder = new SignatureViewHolder(itemView);
            holder.thumbnailView = itemView.findViewById(R.id.select_thumbnail);
            holder.deleteView = itemView.findViewById(R.id.select_delete);
        }

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((SignatureViewHolder) viewHolder, position);
    }

    public void bindItem(SignatureViewHolder holder, int position) {
        // The click listener is set again on every bind, so a recycled holder reports the position
        // it is now bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // Position 0 is the add tile, so only positions above 0 have an entity and the thumbnail
        // and delete views.
        if (position > 0) {
            SignatureEntity entity = (SignatureEntity) items.get(position);
            Glide.with(holder.itemView.getContext()).load(entity.signatureUrl).into(holder.thumbnailView);
            // Signatures whose URL arrived in the selected list cannot be deleted from here
            // because their delete button is hidden.
            if (selectedUrls != null && selectedUrls.contains(entity.signatureUrl)) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomDatabase database = RoomDatabase.getInstance(holder.deleteView.getContext());
                    // Delete runs on the database executor, off the main thread. The row is
                    // removed first, then the image file, with signatureUrl used as a local file path.
                    database.getCache().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the database and the file change; the adapter's list keeps the
                            // entity until the owner replaces the list and notifies.
                            database.getSignatureEntityDao().delete(entity);
                            File file = new File(entity.signatureUrl);
                            if(file.exists()) {
                                file.delete();
                            }
                        }
                    });
                }
            });
        }
    }
}
