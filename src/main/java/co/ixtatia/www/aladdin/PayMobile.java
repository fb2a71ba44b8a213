/*
 * Shows a fixed list of mobile top-up providers and opens PayMobile1 for the row that is tapped.
 * initComponent builds eight Hero entries in memory and hands them to AdapterListSectioned on a
 * vertical LinearLayoutManager. Its click listener copies the tapped row's name, image and team
 * into intent extras under the keys PayMobile1 reads.
 */
package co.ixtatia.www.aladdin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PayMobile extends AppCompatActivity {
    private View parent_view;

    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    List<Hero> items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sectioned);

        parent_view = findViewById(android.R.id.content);

        initComponent();
    }
    private void initComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is built once here and never changed, so the RecyclerView can skip re-measuring
        // itself when items change.
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        items= new ArrayList<>();
        // The only entry built with true; it reuses the drawable and team "26" of the next row,
        // and how true changes the row is decided by AdapterListSectioned.
        items.add(new Hero(R.drawable.hotlink, "Mobile Topup","26",true));
        items.add(new Hero(R.drawable.hotlink, "Hotlink","26",false));
        items.add(new Hero(R.drawable.xpax, "X Pax","27",false));
        items.add(new Hero(R.drawable.umobile, "U Mobile","28",false));
        items.add(new Hero(R.drawable.digi, "Digi Prepaid","29",false));
        items.add(new Hero(R.drawable.xox, "XOX","30",false));
        items.add(new Hero(R.drawable.tunetalk, "Tune Talk","31",false));
        items.add(new Hero(R.drawable.altelogos, "Altel","32",false));
        mAdapter = new AdapterListSectioned(this,items);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Hero obj, int position) {
                Intent intent =new Intent(getApplicationContext(),PayMobile1.class);
                // The keys company, image and team must match what PayMobile1.onCreate reads; team
                // is the string id, such as "27", that PayMobile1 later posts.
                intent.putExtra("company",obj.name);
                intent.putExtra("image",obj.image);
                intent.putExtra("team",obj.team);
                startActivity(intent);
            }
        });


    }
}
