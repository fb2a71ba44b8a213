/*
 * Binds a list of ShopProduct to grid cards in a RecyclerView. onCreateViewHolder inflates a card,
 * and ViewHolder caches its four views. onBindViewHolder fills the text, starts a LoadImage task
 * and wires both listeners. The image view's tag holds the url the card currently wants, which
 * lets a LoadImage that finishes after its card was recycled drop its bitmap. The adapter keeps a
 * reference to the caller's list, so the caller must notify the adapter after changing that list.
 */
package co.ixtatia.www.aladdin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Product cards: image (fetched from imgurl in the background), title, price and a "more" button
 * whose PopupMenu (menu_product_more) reports the chosen item.
 */
public class AdapterGridShopProductCard extends RecyclerView.Adapter<AdapterGridShopProductCard.ViewHolder> {

    private Context ctx;
    private List<ShopProduct> items;
    /**
     * Both listeners stay null until they are set, and taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnMoreButtonClickListener onMoreButtonClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ShopProduct obj, int position);
    }

    public interface OnMoreButtonClickListener {
        /**
         * Receives the chosen menu item instead of a position.
         */
        void onItemClick(View view, ShopProduct obj, MenuItem item);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    public AdapterGridShopProductCard(Context context, List<ShopProduct> items) {
        this.ctx = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        ImageButton more;

        ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.price);
            more = (ImageButton) v.findViewById(R.id.more);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_shop_product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder view, final int position) {
        final ShopProduct p = items.get(position);
        view.title.setText(p.title);
        view.price.setText(p.price);
        // A recycled card keeps showing nothing until its own image arrives.
        view.image.setImageDrawable(null);
        // The tag and the task url must come from the same p.imgurl, because onPostExecute
        // compares them. For example, if a card is bound to product A and then rebound to B, A's
        // task finishes while the tag holds B's url, so A's bitmap is discarded.
        view.image.setTag(p.imgurl);
        // A new task starts on every bind and nothing is cached, so a card that scrolls back into
        // view downloads its image again.
        new LoadImage(view.image, p.imgurl).execute();

        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, p, position);
                }
            }
        });
        view.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A fresh popup is built on each tap and anchored to the tapped button.
                PopupMenu popupMenu = new PopupMenu(ctx, v);
                popupMenu.inflate(R.menu.menu_product_more);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (onMoreButtonClickListener != null) {
                            onMoreButtonClickListener.onItemClick(v, p, item);
                        }
                        // Returning true marks the click as handled, even when no listener is set.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fetches and decodes one image off the main thread and shows it if the view still wants it.
     */
    static class LoadImage extends AsyncTask<Void, Void, Bitmap> {

        private ImageView image;
        private String url;

        LoadImage(ImageView image, String url) {
            this.image = image;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            try {
                // Any failure, such as a null or malformed url, a network error or a stream that
                // BitmapFactory cannot decode to a bitmap, ends as a null result.
                InputStream in = new URL(url).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs on the main thread, so touching the view is allowed here. A null bitmap
            // leaves the blank image set at bind time.
            if (bitmap != null && url != null && url.equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
