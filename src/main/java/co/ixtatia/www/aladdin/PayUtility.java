/*
 * Shows a fixed, grouped list of utility billers and opens PayBill for the row that is tapped.
 * initComponent builds the Hero entries in memory: four rows built with true and team "TV" carry
 * group labels, and each is followed by that group's billers with numeric team ids. The click
 * listener copies the tapped row's name, image and team into the extras PayBill reads.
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

public class PayUtility extends AppCompatActivity {

    List<Hero> items;

    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    private View parent_view;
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
        // The list never changes after it is set, so the RecyclerView can skip re-measuring itself
        // when items change.
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        items= new ArrayList<>();
        // Group rows pass true and the team "TV"; whether they take clicks is up to
        // AdapterListSectioned, and if they do, PayBill receives and posts "TV" as the team.
        items.add(new Hero(R.drawable.astro, "Electricity","TV",true));
        // The third argument is the team id PayBill sends under the key company; tapping this row
        // sends "1".
        items.add(new Hero(R.drawable.sarawak, "Sarawak Energy","1",false));
        items.add(new Hero(R.drawable.sabahelectricity, "Sabah Electricity","2",false));

        items.add(new Hero(R.drawable.astro, "Water","TV",true));
        items.add(new Hero(R.drawable.airkelantan, "Air Kelantan","3",false));
        items.add(new Hero(R.drawable.airselangor, "Air Selangor Sdn Bhd","4",false));
        items.add(new Hero(R.drawable.saj, "Syarikat Air Johor","5",false));
        items.add(new Hero(R.drawable.lembaga, "Lembaga Air Perak","6",false));
        items.add(new Hero(R.drawable.satu, "Syarikat Air Terengganu","7",false));
        items.add(new Hero(R.drawable.pba, "PBA","8",false));
        items.add(new Hero(R.drawable.samb, "Syarikat Air Melaka","9",false));
        items.add(new Hero(R.drawable.sada, "Syarikat Air Darul Aman","10",false));
        items.add(new Hero(R.drawable.sains, "Syarikat Air Negeri Sembilan","11",false));
        items.add(new Hero(R.drawable.sap, "Syarikat Air Perlis","12",false));
        items.add(new Hero(R.drawable.airkuching, "Lembaga Air Kuching","13",false));

        items.add(new Hero(R.drawable.astro, "Phone & Mobile","TV",true));
        // The ids are strings and are not contiguous: this group uses 14 to 18 and then 20.
        items.add(new Hero(R.drawable.redone, "Redone (Postpaid)","14",false));
        items.add(new Hero(R.drawable.yes, "Yes (Postpaid)","15",false));
        items.add(new Hero(R.drawable.maxis, "Maxis (Postpaid)","16",false));
        items.add(new Hero(R.drawable.digi, "Digi (Postpaid)","17",false));
        items.add(new Hero(R.drawable.umobile, "U Mobile (Postpaid)","18",false));
        items.add(new Hero(R.drawable.celcom, "Celcom (Postpaid)","20",false));

        items.add(new Hero(R.drawable.astro, "Broadcasting","TV",true));
        // The group label and its only biller share one drawable but differ in the true flag and
        // the team, "TV" against "22".
        items.add(new Hero(R.drawable.astro, "Astro","22",false));

        mAdapter = new AdapterListSectioned(this,items);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Hero obj, int position) {
                Intent intent =new Intent(getApplicationContext(),PayBill.class);
                // The keys company, image and team must match those read in PayBill.onCreate, or
                // that screen gets null values.
                intent.putExtra("company",obj.name);
                intent.putExtra("image",obj.image);
                intent.putExtra("team",obj.team);
                startActivity(intent);

            }
        });


    }
}
