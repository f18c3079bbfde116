/*
 * Shows a two-row menu of nearby searches, for users and for hospitals, and opens the matching
 * screen when a row is tapped. onCreate fills the tips list once and hands it to the adapter. The
 * row order set by loadTips must match the positions handled in onItemClick. Each row draws an
 * icon, a type label and a tip line taken from a SearchTip.
 */
package ideal.pet.discovery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.contact.ui.LocationUserActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Created in the instance initializer so the list exists before onCreate fills it.
     */
    private List<SearchTip> tips;

    {
        tips = new ArrayList<SearchTip>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTips();
        initListView();
        bindListener();
    }

    private void loadTips() {
        // The constructor order is icon, tip, type: the first string is the hint line and the
        // second is the label shown in the type view.
        SearchTip nearUserTip = new SearchTip(R.drawable.near_user, getString(R.string.pet_near_tip),
                getString(R.string.pet_near));

        SearchTip nearHospitalTip = new SearchTip(R.drawable.near_hospital, getString(R.string.near_hospital_tip),
                getString(R.string.near_hospital));

        // The order of adding fixes the positions: 0 is nearby users and 1 is nearby hospitals,
        // matching onItemClick.
        tips.add(nearUserTip);
        tips.add(nearHospitalTip);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.select_search_listview);
        // The adapter shares tips, so loadTips must run first, as it does in onCreate.
        SearchTipAdapter adapter = new SearchTipAdapter(this, tips);
        listView.setAdapter(adapter);
    }

    private void bindListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions follow the order from loadTips; any other position does nothing.
        switch (i) {
            case 0:
                Intent nearPetUserIntent = new Intent(SelectSearchActivity.this, LocationUserActivity.class);
                startActivity(nearPetUserIntent);
                break;
            case 1:
                Intent nearPetHospitalIntent = new Intent(SelectSearchActivity.this, BdSearchHospitalsActivity.class);
                startActivity(nearPetHospitalIntent);
                break;
        }

    }


    /**
     * Row data: an icon resource, a tip line and a type label, all set once in the constructor.
     */
    private static class SearchTip {

        private String typeText;

        private String tipText;

        private int iconRes;

        public SearchTip (int iconRes ,String tipText,String typeText){
            this.iconRes = iconRes;
            this.tipText = tipText;
            this.typeText = typeText;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTipText() {
            return tipText;
        }

        public String getTypeText(){
            return typeText;
        }
    }

    private static class SearchTipAdapter extends BaseAdapter {

        /**
         * Holds the context weakly, and getView expects it to still be reachable while the list
         * draws.
         */
        private WeakReference<Context> contextRef;
        private List<SearchTip> tips;

        public SearchTipAdapter(Context context, List<SearchTip> tips) {
            this.contextRef = new WeakReference<Context>(context);
            this.tips = tips;
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchTipHolder holder;

            // Inflates only for a new row and caches its three views in a holder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new SearchTipHolder();
                convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.select_search_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.search_item_tip_img);
                holder.typeView = (TextView) convertView.findViewById(R.id.search_item_type_tv);
                holder.tipView = (TextView) convertView.findViewById(R.id.search_item_tip_tv);
                convertView.setTag(holder);
            } else {
                holder = (SearchTipHolder) convertView.getTag();
            }

            SearchTip tip = tips.get(position);

            if (tip != null) {
                // Looks up the icon drawable through the context's resources on every bind.
                holder.iconView.setImageDrawable(contextRef.get().getResources().getDrawable(tip.getIconRes()));
                holder.typeView.setText(tip.getTypeText());
                holder.tipView.setText(tip.getTipText());
            }

            return convertView;

        }

        private class SearchTipHolder {

            ImageView iconView;

            TextView typeView;

            TextView tipView;
        }
    }
}
