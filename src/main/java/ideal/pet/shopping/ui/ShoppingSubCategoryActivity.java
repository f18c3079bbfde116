/*
 * Two-level category browser: a left ListView of top-level categories and a RecyclerView of the
 * selected category's subcategories, where each row holds a grid of its own children. The
 * top-level list comes from the "ShoppingCategory" intent extra, or from CacheManager when the
 * extra is absent. Lower levels are parsed on demand by ResponseParser.parseSubCategories. Tapping
 * a subcategory name or a grid cell opens ShoppingGoodShow with that record's status as the
 * "category" extra. The activity finishes when OrderApi calls it back as a listener.
 */
package ideal.pet.shopping.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.OrderApi;
import com.welvaNex.model2.ShopRecord;
import com.welvaNex.parser.ResponseParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.cache.CacheManager;
import ideal.view.MyGridView;

import java.util.ArrayList;

/**
 * 类型选择  全部分类 页
 */
public class ShoppingSubCategoryActivity extends DialogActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OrderApi.Listener {

    private TextView titleView = null;
	private ListView categoryListView;
	private CategoryIconAdapter categoryAdapter;
	private DisplayImageOptions imageOptions;

    private RecyclerView subCategoryRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private SubCategoryAdapter subAdapter;

	/**
	 * Index into topCategories of the highlighted row. CategoryIconAdapter reads it to draw the
	 * highlight, and the right-hand list follows it. It starts at 0, so topCategories needs at
	 * least one entry by the time onCreate runs.
	 */
	private int selectedIndex = 0;
	private ArrayList<ShopRecord> topCategories;
    /**
     * Children of topCategories.get(selectedIndex). subAdapter holds this same list object, so the
     * list is cleared and refilled rather than replaced.
     */
    private ArrayList<ShopRecord> subCategories;

    private void initViews() {
        categoryListView = (ListView) this.findViewById(R.id.firstCategoryNameLV);
        categoryListView.setOnItemClickListener(this);

        subCategoryRecycler = (RecyclerView) this.findViewById(R.id.SubCategoryNameLV);
        titleView = (TextView) this.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.shopping_Category);
    }

	@Override
	public void onChanged() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            // Name views carry their adapter position as their tag. Position 0 is the "all" row
            // and opens the selected top-level category itself; position n opens
            // subCategories.get(n - 1), so tapping position 2 opens the second subcategory.
            case R.id.subCategoryName: {
                int position = (Integer) v.getTag();
                Intent intent = new Intent();
                intent.setClass(ShoppingSubCategoryActivity.this, ShoppingGoodShow.class);
                if (position == 0) {
                    intent.putExtra("category", "" + topCategories.get(selectedIndex).status);
                } else {
                    intent.putExtra("category", "" + subCategories.get(position - 1).status);
                }
                this.startActivity(intent);
            } break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shopping_goods_subtype);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Added here and removed in onDestroy, so the registration lasts exactly as long as the
		// activity.
		OrderApi.getInstance(this).addListener(this);

		// The extra is cast without a check. When the caller passed none,
		// CacheManager.loadCategories(0) supplies the list instead.
		topCategories = (ArrayList<ShopRecord>) this.getIntent().getSerializableExtra(
				"ShoppingCategory");
		if (topCategories == null) {
			topCategories = new CacheManager(this).loadCategories(0);
		}

		// Shared by every icon row: icon_empty shows while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk, and decoded as RGB_565 at the exact
		// view size.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_empty)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initViews();

		categoryAdapter = new CategoryIconAdapter(topCategories);
		categoryListView.setAdapter(categoryAdapter);

        subCategories = ResponseParser.parseSubCategories(topCategories.get(selectedIndex));
		layoutManager = new LinearLayoutManager(this);
        subCategoryRecycler.setLayoutManager(layoutManager);
        subAdapter = new SubCategoryAdapter(subCategories);
        subCategoryRecycler.setAdapter(subAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		OrderApi.getInstance(this).removeListener(this);

		if (topCategories != null) {
            topCategories.clear();
            topCategories = null;
        }

        if (subCategories != null) {
            subCategories.clear();
            subCategories = null;
        }
	}

	/**
	 * Handles both the left category list and every subcategory grid; the parent's id tells them
	 * apart.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
            case R.id.firstCategoryNameLV: {
                // Example: tapping row 3 sets selectedIndex to 3 and redraws the left list so the
                // highlight moves. It then refills subCategories with the children of
                // topCategories.get(3), and subAdapter rebinds with row 0 still the "all" row.
                selectedIndex = position;
                categoryAdapter.notifyDataSetChanged();
                subCategories.clear();
                subCategories.addAll(ResponseParser.parseSubCategories(topCategories.get(selectedIndex)));
                subAdapter.notifyDataSetChanged();
            } break;

            case R.id.thirdCategoryGv: {
                // A grid's tag is its subcategory's index in subCategories, set in bindItemHolder.
                // The children are parsed again here, and position picks one of them: grid tag 1
                // with cell 2 opens the third child of subCategories.get(1).
                int index = (Integer) parent.getTag();
                Intent intent = new Intent();
                intent.setClass(ShoppingSubCategoryActivity.this, ShoppingGoodShow.class);
                ArrayList<ShopRecord> lowerRecords = ResponseParser.parseSubCategories(subCategories.get(index));
                intent.putExtra("category", "" + lowerRecords.get(position).status);
                this.startActivity(intent);
            } break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	/**
	 * Adapter for the left list of top-level categories. It draws each row's name and icon and
	 * highlights the row at selectedIndex.
	 */
	private class CategoryIconAdapter extends BaseAdapter {

		/**
		 * Only the length of this table is used. The first nine rows load their icon from the
		 * record's note as an image URI, and every later row gets icon_def.
		 */
		private int[] iconResIds = { R.drawable.icon_0, R.drawable.icon_1,
				R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
				R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7,
				R.drawable.icon_8 };

		@Override
		public Object getItem(int position) {
			return getCategory(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ArrayList<ShopRecord> categories;

		public CategoryIconAdapter(ArrayList<ShopRecord> categories) {
			this.categories = categories;
		}

		public ShopRecord getCategory(int position) {
			return categories.get(position);
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryItemHolder holder = new CategoryItemHolder();
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ShoppingSubCategoryActivity.this)
						.inflate(R.layout.shopping_goods_subtype_item, null);
				holder.iconView = (ImageView) view
						.findViewById(R.id.subTypeIconG);
				holder.nameView = (TextView) view
						.findViewById(R.id.subTypeNameG);
				holder.lineView = (TextView) view.findViewById(R.id.showLine);
				holder.itemLayout = (RelativeLayout) view
						.findViewById(R.id.subTypeItem);
				view.setTag(holder);
			} else {
				holder = (CategoryItemHolder) view.getTag();
			}

			holder.nameView.setText(getCategory(position).title);
			if (position < iconResIds.length) {
				ImageLoader.getInstance().displayImage(getCategory(position).note,
						holder.iconView, imageOptions);
			} else {
				holder.iconView.setImageResource(R.drawable.icon_def);
			}

			// The selected row shows its line on a white background. Other rows hide the line with
			// INVISIBLE, which keeps its space, so rows do not shift when the selection moves.
			if (position == selectedIndex) {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.itemLayout.setBackgroundColor(Color.WHITE);
			} else {
				holder.lineView.setVisibility(View.INVISIBLE);
				holder.itemLayout.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}

			return view;
		}

		private class CategoryItemHolder {
			public ImageView iconView;
			public TextView nameView;
			public TextView lineView;
			public RelativeLayout itemLayout;
		}
	}


    /**
     * Right-hand list adapter: row 0 is a fixed "all" row for the selected top-level category, and
     * row n shows items.get(n - 1) with a grid of that subcategory's children.
     */
    public class SubCategoryAdapter extends RecyclerView.Adapter {

        private ArrayList<ShopRecord> items;

        @Override
        public int getItemCount() {
            // One extra row for the "all" entry at position 0, so 4 subcategories give 5 rows.
            return items.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SubCategoryViewHolder viewHolder = (SubCategoryViewHolder)holder;
            bindItemHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SubCategoryViewHolder viewHolder = createItemHolder(parent, viewType);
            return viewHolder;
        }

        public SubCategoryAdapter(ArrayList<ShopRecord> items) {
            this.items = items;
        }

        /**
         * Grid adapter for the children of one subcategory. A null list yields zero cells, which
         * gives the "all" row and childless rows an empty grid. Each cell is a centred TextView
         * showing the child's title, created in code and reused when the grid recycles it.
         */
        private class ThirdCategoryAdapter extends BaseAdapter {

            ArrayList<ShopRecord> categories;

            @Override
            public int getCount() {
                return categories == null ? 0 : categories.size();
            }

            @Override
            public Object getItem(int i) {
                return categories.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView text = null;
                if (view == null) {
                    text = new TextView(ShoppingSubCategoryActivity.this);
                    text.setGravity(Gravity.CENTER);
                    text.setPadding(0, 10, 0, 10);
                    view = text;
                } else {
                    text = (TextView) view;
                }
                text.setText(categories.get(i).title);
                return view;
            }

            public ThirdCategoryAdapter(ArrayList<ShopRecord> categories) {
                this.categories = categories;
            }
        }

        /**
         * The name tag holds the adapter position so that onClick can tell row 0 apart from the
         * others. The grid tag is set only when children exist and holds position - 1, the index
         * into items that onItemClick needs. A new grid adapter is built on every bind.
         */
        public void bindItemHolder(SubCategoryViewHolder holder, int position) {
            holder.nameView.setTag(position);
            if (position == 0) {
                holder.nameView.setText(R.string.all);
                ThirdCategoryAdapter adapter = new ThirdCategoryAdapter(null);
                holder.gridView.setAdapter(adapter);

            } else {
                holder.nameView.setText(items.get(position - 1).title);
                ArrayList<ShopRecord> records = ResponseParser.parseSubCategories(items.get(position - 1));
                if (records != null && !records.isEmpty()) {
                    ThirdCategoryAdapter adapter = new ThirdCategoryAdapter(records);
                    holder.gridView.setTag(position - 1);
                    holder.gridView.setAdapter(adapter);
                } else {
                    holder.gridView.setAdapter(new ThirdCategoryAdapter(null));
                }
            }
        }

        public SubCategoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_subcategory_view, parent, false);
            SubCategoryViewHolder viewHolder = new SubCategoryViewHolder(view);

            return viewHolder;
        }

        /**
         * Routes clicks on the name view and the grid to the activity's onClick and onItemClick.
         * The listeners are set once per holder, while the tags change on each bind.
         */
        public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView = null;
            public MyGridView gridView = null;

            public SubCategoryViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.subCategoryName);
                nameView.setOnClickListener(ShoppingSubCategoryActivity.this);
                gridView = (MyGridView) itemView.findViewById(R.id.thirdCategoryGv);
                gridView.setOnItemClickListener(ShoppingSubCategoryActivity.this);
            }
        }

    }
}
