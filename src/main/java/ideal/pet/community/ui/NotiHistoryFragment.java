/*
 * Shows the user's stored community notices in a pull-to-refresh list and lets the user open or
 * delete them. Reads and deletes run on TaskExecutor as LoadNotiHistoryTask, DeleteHistoryTask and
 * DeleteByIdTask. The first two post results to NotiHandler, which rewrites items and refreshes
 * NotiAdapter on the handler's thread. items is one list object shared by the fragment, the
 * adapter and the tasks, so it is only ever changed in place. editMode, set before the view is
 * created, decides whether history loads once at creation or on every resume, and it hides both
 * the delete-all menu and the long-press delete.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.ChatHelper;
import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.ToastUtils;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommentSpans;
import ideal.pet.community.model.CommunityMessageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides clicks, it listens for chat notifier events; it is registered with ChatHelper in
 * bindListeners and removed in onDestroy.
 */
public class NotiHistoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ChatHelper.NotifierEventListener {
	/**
	 * Message what codes shared with the load and delete tasks; the four values must stay distinct
	 * because NotiHandler switches on them.
	 */
	final static int LOAD_NOTI_LIST_SUCCESS = 0x1023;
	final static int LOAD_NOTI_LIST_FAILED = 0x1024;
	final static int DELETE_NOTI_LIST_SUCCESS = 0x1025;
	final static int DELETE_NOTI_LIST_FAILED = 0x1026;
  private View rootView;
  private PullToRefreshListView listView;
  private NotiAdapter adapter;
  private CommentDialog dialog;
  private TextView emptyView;

  /**
   * Created together with the fragment, so it is bound to the looper of the thread that constructs
   * the fragment; worker tasks post to it to get back onto that thread.
   */
  NotiHandler handler = new NotiHandler(this);

  /**
   * Passed to PetInfoStore.getPosts and checked by initViews, onResume, the options menu and the
   * adapter's long-press handler.
   */
  boolean editMode = false;

  /**
   * The same list object the adapter renders; assigning a new list here instead of mutating this
   * one would leave the adapter showing stale rows.
   */
  List<CommunityMessageInfo> items = new ArrayList<CommunityMessageInfo>();

  private void initViews() {
    listView = (PullToRefreshListView) rootView.findViewById(R.id.noti_blog_list);
    // Only pulling from the start is enabled, so onPullDownToRefresh is the only refresh callback
    // that does any work.
    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHistory();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      }
    });
    adapter = new NotiAdapter(this, items);
    listView.setAdapter(adapter);

	  emptyView = (TextView) rootView.findViewById(R.id.noti_blog_empty);

	  // In edit mode the first load is left to onResume, which reloads every time. Otherwise
	  // history loads once here, and later only on pull-down or on chat events.
	  if (items.size()==0 && !editMode) {
		  loadHistory();
	  }
    dialog = new CommentDialog(getActivity());

	  // Required for onCreateOptionsMenu to be called for this fragment.
	  setHasOptionsMenu(true);
  }

	/**
	 * pos -1 deletes all stored history; otherwise pos is a list index. items itself changes only
	 * after the store reports success through the handler.
	 */
	private void deleteItem(int pos) {
		//From PetInfoStore
		TaskExecutor.execute(new DeleteHistoryTask(this, pos));
	}

	/**
	 * Deletes by replyId with no callback; the shown list only reflects this when history is next
	 * loaded, such as on the next onResume in edit mode.
	 */
	private void deleteItemById(String messageId) {
		//From PetInfoStore
		TaskExecutor.execute(new DeleteByIdTask(this, messageId));
	}

	@Override
	public void onNotifierEvent(EMNotifierEvent event) {
		// Only new command messages count, and their action must equal the current user's id, so
		// commands aimed at other users are ignored.
		if(event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
			EMMessage msg = (EMMessage) event.getData();
			String action = ((CmdMessageBody) msg.getBody()).action;
			if (!action.equalsIgnoreCase(BaseApplication.getCurrentUser().getUserId())) {
				return;
			}
			try {
				// A cmd_type of 1 or 2 triggers a reload and any other value is ignored. If
				// reading the attribute throws EaseMobException, the exception is printed and no
				// reload happens.
				String cmdType = msg.getStringAttribute("cmd_type");
				int type = Integer.valueOf(cmdType);
				if ((1==type) ||(2==type)) {
					//Reload history
					loadHistory();
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must be called before the view is created and resumed; otherwise the initial-load and menu
	 * choices will not follow the new mode.
	 */
	public void setEditMode(boolean mode) {
		editMode = mode;
	}

  /**
   * Handles the delete-all confirm dialog opened from the menu, which passes this fragment as its
   * listener. Single-item deletes use the adapter as the listener instead.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.delete_layout_sure_tv:
        deleteItem(-1);
        break;
      case R.id.delete_layout_cancel_tv:
        dialog.dismissDialog();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // In edit mode there is no delete-all menu.
    if (!editMode) {
      inflater.inflate(R.menu.menu_noti_history, menu);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The inflated view is cached, so a re-created view reuses it without running initViews again
    // or registering the chat listener twice.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_noti_blog_history, null);
      initViews();
      bindListeners();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This clears the list shared with the fragment, so items is empty afterwards as well.
    adapter.clearItems();

	  ChatHelper.getChatHelper().removeEventListener(this);
  }

  private void bindListeners() {
    listView.setOnItemClickListener(this);
	  ChatHelper.getChatHelper().addEventListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

	private void loadHistory() {
		TaskExecutor.execute(new LoadNotiHistoryTask(this));
	}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_noti_delete:
        // The confirm button comes back to onClick as delete_layout_sure_tv, which deletes
        // everything with -1.
        dialog.showDeleteConfirm(getActivity().getString(R.string.DeleteNotiAlltip), this);
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

	@Override
	public void onResume() {
		// Edit mode reloads on every resume, which picks up deletions made while an item was open,
		// such as those by DeleteByIdTask.
		if (editMode) {
			loadHistory();
		}
		super.onResume();
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * fragment alive; handleMessage stops if the fragment was collected.
	 */
	static class NotiHandler extends Handler {
	  public WeakReference<NotiHistoryFragment> fragmentRef;

	  public NotiHandler(NotiHistoryFragment fragment) {
		fragmentRef = new WeakReference<NotiHistoryFragment>(fragment);
	  }

	  @SuppressWarnings("unchecked")
	  @Override
	  public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (fragmentRef.get() == null)
		  return;
		switch (msg.what) {
		  case LOAD_NOTI_LIST_SUCCESS: {
			  List<CommunityMessageInfo> tmp = (List<CommunityMessageInfo>) msg.obj;
			  // The contents are replaced in place because the adapter holds the same list
			  // reference. Example: with 3 rows shown and 5 loaded, the list is cleared and 5 are
			  // added, and then the refresh indicator is stopped.
			  fragmentRef.get().items.clear();
			  fragmentRef.get().items.addAll(tmp);
			  fragmentRef.get().adapter.notifyDataSetChanged();
			  fragmentRef.get().listView.onRefreshComplete();
			}
			break;
		  case LOAD_NOTI_LIST_FAILED:
		    fragmentRef.get().listView.onRefreshComplete();
		    ToastUtils.showToast(fragmentRef.get().getActivity(), fragmentRef.get().getString(R.string.get_data_fail));
			break;
		  case DELETE_NOTI_LIST_SUCCESS:
		    // pos is an int, so items.remove(pos) removes by index. Example: arg1 of 2 drops the
		    // third row, and -1 empties the list.
		    int pos = msg.arg1;
		    if (-1 == pos) {
			  fragmentRef.get().items.clear();
			} else {
			  fragmentRef.get().items.remove(pos);
			}
			fragmentRef.get().adapter.notifyDataSetChanged();
		    // The confirm dialog stays open until the store answers, on success and on failure
		    // alike.
		    fragmentRef.get().dialog.dismissDialog();
		    break;
		  case DELETE_NOTI_LIST_FAILED:
			ToastUtils.showToast(fragmentRef.get().getActivity(), fragmentRef.get().getString(R.string.delete_fail));
		    fragmentRef.get().dialog.dismissDialog();
			break;

		  default:
			break;
		}
	  }
	}

  /**
   * Renders the shared items list and handles row taps, long presses and the single-item delete
   * dialog. Each row stores its position in the tag of wholeLayout.
   */
  private static class NotiAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private WeakReference<NotiHistoryFragment> fragmentRef;
    private List<CommunityMessageInfo> items;
    private DisplayImageOptions displayOptions;

    public NotiAdapter(NotiHistoryFragment fragment, List<CommunityMessageInfo> data) {
      fragmentRef = new WeakReference<NotiHistoryFragment>(fragment);
      this.items = data;
      // The default avatar stands in while loading, for an empty URI and on failure. Images are
      // cached in memory only and decoded as RGB_565, which takes 2 bytes per pixel instead of the
      // 4 of ARGB_8888.
      displayOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
          .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(false)
          .imageScaleType(ImageScaleType.EXACTLY)
          .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * This empties the list shared with the fragment.
     */
    private void clearItems() {
      items.clear();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are just positions, so they shift after a delete.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (fragmentRef.get() == null)
        return null;
      ViewHolder holder;
      // A new row inflates its layout once, caches its view lookups in a ViewHolder and wires the
      // adapter as click and long-click listener. A recycled row reuses the holder stored in its
      // tag.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(fragmentRef.get().getActivity()).inflate(R.layout.community_message_item, null);
        holder.avatarImg = (ImageView) convertView.findViewById(R.id.message_item_avatar_img);
        holder.picImg = (ImageView) convertView.findViewById(R.id.message_item_pic_img);
        holder.fromNameTv = (TextView) convertView.findViewById(R.id.message_item_from_name_tv);
        holder.fromInfoTv = (TextView) convertView.findViewById(R.id.message_item_from_info_tv);
        holder.fromTimeTv = (TextView) convertView.findViewById(R.id.message_item_from_time_tv);
		holder.centerLayout = (LinearLayout) convertView.findViewById(R.id.message_item_center_layout);
		holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.message_item_center_comment_layout);
		holder.fromNameCommentTv = (TextView) convertView.findViewById(R.id.message_item_from_name_comment_tv);
		holder.fromInfoCommentTv = (TextView) convertView.findViewById(R.id.message_item_from_info_comment_tv);
		holder.toInfoCommentTv = (TextView) convertView.findViewById(R.id.message_item_to_info_comment_tv);
		holder.fromTimeCommentTv = (TextView) convertView.findViewById(R.id.message_item_from_time_comment_tv);
		holder.wholeLayout = (RelativeLayout) convertView.findViewById(R.id.message_item_whole_layout);
		holder.wholeLayout.setOnClickListener(this);
		holder.wholeLayout.setOnLongClickListener(this);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      CommunityMessageInfo item = items.get(position);
      if (item != null) {
        // Type 1 fills the center layout and type 2 fills the comment layout, including toInfo; in
        // each case the other layout is hidden.
        switch (item.type) {
          case 1:
            holder.centerLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage
                ("http://api.petapp.example/app" + item.fromAvatar, holder.avatarImg, displayOptions);
            // Example: fromName "Tom" and userName "Ann" give "Tom Ann" with "Ann" highlighted. If
            // highlightText returns null, the plain text is shown instead.
            String fromName = item.fromName + " " + item.userName;
            String highName = item.userName;
            SpannableString tmpSpan = CommentSpans.highlightText(fragmentRef.get().getActivity(),
                fromName, highName);
            if (tmpSpan != null) {
              holder.fromNameTv.setText(tmpSpan);
            } else {
              holder.fromNameTv.setText(fromName);
            }
            holder.fromInfoTv.setText(item.fromInfo);
            holder.fromTimeTv.setText(DateTimeUtils.formatSmartString(fragmentRef.get().getActivity(), item.createdAt));
            //Load image
            if (item.communityPicNum >= 1) {
              ImageLoader.getInstance()
                  .displayImage("http://images.petapp.example/" + item.communityPicUrl + "_0s.jpg", holder.picImg, displayOptions);
            } else {
              // With no picture, any pending load is cancelled and the image cleared, so a
              // recycled row neither keeps nor later receives another item's picture.
              ImageLoader.getInstance().cancelDisplayTask(holder.picImg);
              holder.picImg.setImageDrawable(null);
            }
            break;
          case 2:
			holder.centerLayout.setVisibility(View.GONE);
			holder.commentLayout.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage
					("http://api.petapp.example/app" + item.fromAvatar, holder.avatarImg, displayOptions);
			String fromName1 = item.fromName + " " + item.userName;
			String highName1 = item.userName;
			SpannableString tmpSpan1 = CommentSpans.highlightText(fragmentRef.get().getActivity(),
					fromName1, highName1);
			if (tmpSpan1 != null) {
				holder.fromNameCommentTv.setText(tmpSpan1);
			} else {
				holder.fromNameCommentTv.setText(fromName1);
			}
			holder.fromInfoCommentTv.setText(item.fromInfo);
			holder.fromTimeCommentTv.setText(DateTimeUtils.formatSmartString(fragmentRef.get().getActivity(), item.createdAt));
			holder.toInfoCommentTv.setText(item.toInfo);
            break;
          default:
            break;
        }
      }
      // Set on every bind because recycled views move between positions; the click handlers read
      // it back.
      holder.wholeLayout.setTag(position);
      return convertView;
    }

    @Override
    public void onClick(View v) {
      // The same listener serves row taps and the single-delete dialog buttons, told apart by view
      // id.
      switch (v.getId()) {
        case R.id.message_item_whole_layout:
          int pos = (int) v.getTag();
          CommunityMessageInfo item = items.get(pos);
          // Type 1 opens the question detail by community id. Type 2 opens the conversation with
          // the answer and the community user id. Other types open nothing.
          if (1 == item.type) {
            Intent intentDetail = new Intent(fragmentRef.get().getActivity(), QuestionDetailActivity.class);
            intentDetail.putExtra("community_id", item.communityId);
            fragmentRef.get().startActivity(intentDetail);
          } else if (2 == item.type) {
            Intent conversationIntent = new Intent(fragmentRef.get().getActivity(), CoverMessActivity.class);
            conversationIntent.putExtra("answerItem", item.answer);
            conversationIntent.putExtra("user_id", item.communityUserId);
            fragmentRef.get().startActivity(conversationIntent);
          }

		  // In edit mode, opening an item also deletes its record by replyId.
		  if (fragmentRef.get().editMode) {
			  fragmentRef.get().deleteItemById(item.replyId);
		  }
          break;
        case R.id.delete_layout_sure_tv:
          // The dialog was opened through showDeleteConfirmWithIntTag with the row position, which
          // is read back here as the tag.
          int deletePos = (int) v.getTag();
          fragmentRef.get().deleteItem(deletePos);
          break;
        case R.id.delete_layout_cancel_tv:
          fragmentRef.get().dialog.dismissDialog();
          break;
        default:
          break;
      }
    }

    @Override
    public boolean onLongClick(View v) {
      int pos = (int) v.getTag();
      if (!fragmentRef.get().editMode) {
        fragmentRef.get().dialog.showDeleteConfirmWithIntTag(fragmentRef.get().getString(R.string.is_sure_to_delete_this_message), this, pos);
      }
      // Returning true consumes the long press, so the row's click does not also open the item.
      return true;
    }

    /**
     * Per-row cache of view lookups, kept as the row view's tag.
     */
    class ViewHolder {
      ImageView avatarImg;
      ImageView picImg;
      TextView fromNameTv;
      TextView fromInfoTv;
      TextView fromTimeTv;
      LinearLayout centerLayout;
      LinearLayout commentLayout;
      TextView fromNameCommentTv;
      TextView fromInfoCommentTv;
      TextView toInfoCommentTv;
      TextView fromTimeCommentTv;
      RelativeLayout wholeLayout;
    }
  }
}
