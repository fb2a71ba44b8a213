/*
 * Drives a RecyclerView with two row kinds taken from one list of Hero. getItemViewType maps each
 * entry's section flag to VIEW_SECTION or VIEW_ITEM, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row after checking the holder's class. RecyclerView pools
 * holders by view type, so a section holder is only ever rebound to another section and never
 * keeps an item's click listener.
 */
package co.ixtatia.www.aladdin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of Heroes: a section row shows only its name as a header and takes no clicks; an item row
 * shows its image and name and reports a tap to the listener.
 */
public class AdapterListSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two values only need to differ: getItemViewType returns them, and onCreateViewHolder
     * compares against them.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_SECTION = 0;

    private Context ctx;
    private List<Hero> items;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Hero obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListSectioned(Context context, List<Hero> items) {
        this.ctx = context;
        this.items = items;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title_section;

        SectionViewHolder(View v) {
            super(v);
            title_section = (TextView) v.findViewById(R.id.title_section);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).section ? VIEW_SECTION : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (viewType == VIEW_SECTION) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_section, parent, false));
        }
        // Any view type other than VIEW_SECTION gets an item row.
        return new ItemViewHolder(inflater.inflate(R.layout.item_hero, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Hero h = items.get(position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title_section.setText(h.name);
            // Section rows return before any click listener is attached, so tapping them does
            // nothing.
            return;
        }
        ItemViewHolder view = (ItemViewHolder) holder;
        // h.image is a drawable resource id, not a url.
        view.image.setImageResource(h.image);
        view.name.setText(h.name);
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is the one captured at bind time.
                    mOnItemClickListener.onItemClick(v, h, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
