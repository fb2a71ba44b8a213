/*
 * Tests the shop side: the product grid and its cards, ordering a product with points, and the
 * book list that opens a web link. Screens are reached by firing a dashboard drawer item and
 * opening the activity with the intent that item produced, which also checks the intent's target
 * on the way. Orders are confirmed by reading cwallet and spent from ROOT's details on PORTAL,
 * where spent grows by each order's price.
 */
package co.ixtatia.www.aladdin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class ShopJobsTest extends AppTestBase {

    /** Picks a drawer item on the dashboard and returns the intent it started. */
    private Intent drawer(int item, Class<?> screen) {
        // Does not log in, so each caller logs in first.
        nav(open(DashboardActivity.class)).performIdentifierAction(item, 0);
        Intent i = next();
        // Fails unless the drawer item targets the expected screen.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private String tv(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads ROOT's first details record; cwallet holds the balance an order debits, and spent
     * holds the total ordered.
     */
    private JSONObject details() throws Exception {
        return new JSONObject(post(PORTAL + "getbalance.php", "userid", ROOT, "mpass", PASS))
                .getJSONArray("details").getJSONObject(0);
    }

    /**
     * Opens OrderProduct the way a product card would, with the serial as team plus the price and
     * name as extras.
     */
    private OrderProduct order(String team, String price, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderProduct.class);
        return open(OrderProduct.class, i.putExtra("team", team).putExtra("price", price).putExtra("name", name));
    }

    /** Types the cpin and presses Order. */
    private String pay(Activity a, String cpin) {
        type(a, R.id.txtCpin, cpin);
        click(a, "Order");
        return dialog();
    }

    @Test
    public void productsGridShowsCardsWithImageMoreMenuAndOpensOrder() throws Exception {
        login(ROOT, PASS);
        ShowProducts a = open(ShowProducts.class, drawer(R.id.btn_product, ShowProducts.class));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The grid has two columns, with SpacingItemDecoration as its first decoration.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getItemDecorationAt(0) instanceof SpacingItemDecoration);
        assertEquals(3, rv.getAdapter().getItemCount());
        String[] t = {"Magic Lamp", "Flying Carpet", "Genie Tea Set"}, p = {"100", "250", "50"};
        for (int k = 0; k < 3; k++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(k);
            assertEquals(t[k], tv(h.itemView, R.id.title));
            assertEquals(p[k], tv(h.itemView, R.id.price));
        }
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(1);
        ImageView img = h.itemView.findViewById(R.id.image);
        // The card image arrives asynchronously, so the loop waits in 25 ms steps, about five
        // seconds at most, idling the main looper each time so the posted image can reach the
        // ImageView.
        for (int k = 0; k < 200 && !(img.getDrawable() instanceof BitmapDrawable); k++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());

        h.itemView.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with item 1, which the snackbar text below names
        // Share.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // Idling lets the snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Flying Carpet (Share) clicked", text(a, R.id.snackbar_text));

        h.itemView.performClick();
        Intent i = next();
        assertEquals(OrderProduct.class.getName(), i.getComponent().getClassName());
        // P2 is Flying Carpet's serial, and it travels as the team extra.
        assertEquals("P2", i.getStringExtra("team"));
        assertEquals("250", i.getStringExtra("price"));
        assertEquals("Flying Carpet", i.getStringExtra("name"));
    }

    @Test
    public void orderProductPlacesOrderAndDebitsBalance() throws Exception {
        login(ROOT, PASS);
        OrderProduct a = order("P1", "100", "Magic Lamp");
        assertEquals("Magic Lamp", text(a, R.id.productname));
        assertEquals("Price 100", text(a, R.id.productprice));
        assertEquals("Available Point Balance 1000", text(a, R.id.available));
        assertEquals("Order Placed", pay(a, PASS));
        assertEquals(DashboardActivity.class, started());
        // A price of 100 takes cwallet from 1000 to 900 and raises spent from 0 to 100.
        assertEquals(900, details().getInt("cwallet"));
        assertEquals(100, details().getInt("spent"));
    }

    @Test
    public void orderFailuresShowServerSentenceAndKeepBalance() throws Exception {
        login(ROOT, PASS);
        OrderProduct a = order("P2", "250", "Flying Carpet");
        assertEquals("Transaction Password Incorrect", pay(a, "wrong"));
        // Withdrawing 800 directly leaves 200, which is less than the 250 price.
        assertEquals("0", post(PORTAL + "withdraw.php", "userid", ROOT, "mpass", PASS, "cpin", PASS, "amount", "800"));
        assertEquals("Insufficient Balance", pay(a, PASS));
        // Neither refused order changed anything: cwallet is the 200 left after the withdrawal,
        // and spent is still 0.
        assertEquals(200, details().getInt("cwallet"));
        assertEquals(0, details().getInt("spent"));
        assertNull(started());
    }

    @Test
    public void chooseBookListsBooksAndOpensLink() throws Exception {
        login(ROOT, PASS);
        ChooseBook a = open(ChooseBook.class, drawer(R.id.btn_read, ChooseBook.class));
        ListView lv = a.findViewById(R.id.list);
        assertEquals(2, rows(lv));
        assertEquals("Member Guide", lv.getAdapter().getItem(0));
        assertEquals("Points Handbook", lv.getAdapter().getItem(1));
        // Clicking the second book should fire a VIEW intent carrying that book's link.
        shadowOf(lv).performItemClick(1);
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.shop-backend.example/books/2.html", i.getDataString());
    }
}
