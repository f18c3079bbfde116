/*
 * Lists the stored contacts with a letter side bar, a floating section letter and a text filter.
 * On each resume, contacts are reloaded from ContactDao, tagged with the upper-case first pinyin
 * letter of their name (or "#"), and sorted. filterContacts swaps the adapter data and points
 * shownContacts at the list now displayed. The SectionIndexer methods map between rows and section
 * letters as char codes, and both the side bar and the scroll handler use them. onAttach must run
 * before onCreateView, since context is needed to build the adapter.
 */
package ideal.pet.contact.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.data.ContactDao;
import ideal.pet.contact.view.ClearEditText;
import ideal.pet.contact.view.ContactAdapter;
import ideal.pet.contact.view.PinyinComparator;
import ideal.pet.contact.view.PinyinHelper;
import ideal.pet.contact.view.SideBar;
import ideal.pet.entity.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *宠物朋友界面
 */
public class ContactFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener,SectionIndexer,SideBar.OnLetterChangedListener{

	/**
	 * Set in onAttach; used for the adapter in bindViews and for ContactDao in onResume.
	 */
	private Context context;
	/*
	搜索編輯框
	 */
	private ClearEditText filterEdit;
	private LinearLayout addAccountLayout,officialLayout ;//添加朋友，官方账号
	private TextView emptyView;//无联系人时的提示
	private ListView contactList;

	private PinyinHelper pinyinHelper;
	private PinyinComparator pinyinComparator;
	private ContactAdapter contactAdapter;

	/*
	首次显示选中的字母
	 */
	TextView dialogText;
	private SideBar sideBar;

	/**
	 * Full list from the database; onResume refills and sorts this same object.
	 */
	private List<ContactItem> contacts = new ArrayList<>();
	/**
	 * The rows currently displayed; every index lookup goes through this list, not contacts.
	 */
	private List<ContactItem> shownContacts = contacts;

	/**
	 * First visible position seen by the previous onScroll; -1 forces the first side-bar update.
	 */
	private int lastSection=-1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_contact, null);
		bindViews(view);
		bindListeners();
		return view;
	}

	private void bindViews(View view){
		addAccountLayout=(LinearLayout) view.findViewById(R.id.contact_layout_add_account);
		officialLayout=(LinearLayout) view.findViewById(R.id.contact_layout_official_number);

		emptyView=(TextView) view.findViewById(R.id.no_contact_tv);
		dialogText=(TextView) view.findViewById(R.id.dialog_tv);
		sideBar=(SideBar) view.findViewById(R.id.sidrbar);
		contactList=(ListView) view.findViewById(R.id.country_lvcountry);
		filterEdit=(ClearEditText) view.findViewById(R.id.filter_edit);

		sideBar.setTextView(dialogText);
		pinyinHelper=PinyinHelper.getInstance();
		pinyinComparator=new PinyinComparator();

		contactAdapter=new ContactAdapter(context, contacts);
		contactList.setAdapter(contactAdapter);
	}
	private void bindListeners(){
		addAccountLayout.setOnClickListener(this);
		officialLayout.setOnClickListener(this);
		contactList.setOnItemClickListener(this);
		contactList.setOnScrollListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
		filterEdit.addTextChangedListener(new FilterWatcher(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	public void onLetterChanged(String s) {
		// 該字母首次出現的位置
		int position = getPositionForSection(s.charAt(0));
		if (position != -1) {
			contactList.setSelection(position);
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan that returns the first row whose upper-cased sort letter has this code.
		for (int i = 0; i < shownContacts.size(); i++) {
			if (shownContacts.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the row's sort-letter code, such as 67 for "C", or -1 past the end.
		if(shownContacts.size()>position)
			return shownContacts.get(position).getSortLetters().charAt(0);
		else return-1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		int section = getSectionForPosition(firstVisibleItem);
		int nextSection = getSectionForPosition(firstVisibleItem + 1);
		if (section != -1) {
			int position = getPositionForSection(nextSection == -1 ? section: nextSection);
			if (firstVisibleItem != lastSection) {
				// Converts the char code to a bar index: 'A' (65) gives 0 and 'B' gives 1.
				sideBar.setSideBarChoose(section - 65);
				sideBar.invalidate();
			}
			// True when the next row starts a new letter: with rows A, A, B and the top row at 1,
			// the next letter B first appears at 2, so "A" is shown floating.
			if (position == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null&&dialogText!=null) {
					int pos = getPositionForSection(section);
					dialogText.setText(shownContacts.get(pos).getSortLetters());
					dialogText.setVisibility(View.VISIBLE);
				}
			} else {
				if(dialogText!=null)
					dialogText.setVisibility(View.INVISIBLE);
			}
			lastSection = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state hides the floating letter.
		if(null!=dialogText)
			dialogText.setVisibility(View.INVISIBLE);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Updates each contact in place and returns the same list; a pinyin starting "z" gives "Z",
	 * and a non-letter start gives "#".
	 */
	private List<ContactItem> sortByLetter(List<ContactItem> contacts){
		for(int i=0;i<contacts.size();i++){
			ContactItem contact=contacts.get(i);

			//汉字转换成拼音
			String pinyin=pinyinHelper.toPinyin(contact.getName());
			// toPinyin must return at least one character here, or substring throws.
			String sortString =pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				contact.setSortLetters(sortString.toUpperCase());
			}else{
				contact.setSortLetters("#");
			}
		}
		return contacts;
	}

	/*
		根据输入的文字过滤联系人
	 */
	final void filterContacts(String filterStr){
		List<ContactItem> filterList=new ArrayList<>();
		// An empty filter reuses contacts itself, so the sort below reorders the full list in
		// place.
		if(TextUtils.isEmpty(filterStr)){
			filterList=contacts;
			emptyView.setVisibility(View.GONE);
		}else{
			filterList.clear();
			for(ContactItem contact:contacts){
				String name=contact.getName();
				// A contact matches when its name contains the text or its pinyin starts with it;
				// both checks are case-sensitive.
				if(name.indexOf(filterStr.toString()) != -1||
						pinyinHelper.toPinyin(name).startsWith(filterStr.toString())){
					filterList.add(contact);
				}
			}
		}
		//根据a-z进行排序
		Collections.sort(filterList, pinyinComparator);
		contactAdapter.updateList(filterList);
		// Set after the adapter update so side-bar and scroll lookups use the filtered rows.
		shownContacts=filterList;
		// The empty hint depends only on the result size and overrides the GONE set above.
		if(filterList.size()==0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		contacts.clear();
		// Reloads on every resume; sort letters are assigned before sorting.
		contacts.addAll(ContactDao.getInstance(context).queryContacts("concern_userinfo", 0, 0));
		if(contacts.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
			contacts=sortByLetter(contacts);
			// 根据a-z进行排序
			Collections.sort(contacts, pinyinComparator);
		}
		// The adapter exists once onCreateView has run.
		if(null!=contactAdapter)
			contactAdapter.notifyDataSetChanged();
	}
}
