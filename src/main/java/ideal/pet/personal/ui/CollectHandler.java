/*
 * Applies the outcome of collection-list and cancel requests to a GoodsCollectFragment on the
 * handler's thread, after the fragment's onResult turns each result into a message code. Code 1001
 * carries the raw response text, which is parsed into goods and paging info; 1002 and 1005 mark
 * failed requests; 1003 marks that no page is left; 1004 carries the cancel result code in arg1.
 * The handler reads and writes the fragment's goods list, page counters, selected position and
 * views directly, so those fields are shared with the fragment's own callbacks.
 */
package ideal.pet.personal.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.welvaNex.model2.CollectGoods;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.BaseApplication;
import ideal.pet.R;

import java.util.ArrayList;

class CollectHandler extends Handler {
    CollectHandler(GoodsCollectFragment collectfragment1)
    {
        super();
        fragment = collectfragment1;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Every message first hides the tips text; later branches show it again when the list ends
        // up empty.
        fragment.showTips(null, View.GONE);
        switch (msg.what) {
            case 1001 : //数据检索请求成功，更新DataSet并刷新界面
                fragment.loadingBar.setVisibility(View.GONE);
                String result = (String) msg.obj;
                //解析JSON数据
                ArrayList<CollectGoods> models = ResponseParser.parseGoodsList(result);
                if (models != null) {
                    fragment.listView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the list, as on the first load or after a pull-down; any
                    // later page is appended.
                    if (fragment.currentPage == 1) {
                        //如果当前页号为1，说明获取到的是搜索出的第一页数据，应该清空原有数据
                        fragment.goods.clear();
                        fragment.goods.addAll(models);
                        fragment.adapter.notifyDataSetChanged();
                        //停止刷新动作
                        fragment.listView.onRefreshComplete();
                    } else {
                        fragment.goods.addAll(models);
                        fragment.adapter.notifyDataSetChanged();
                        //停止刷新动作
                        fragment.listView.onRefreshComplete();
                    }
                    if (fragment.goods.size() == 0)
                        fragment.showTips(fragment.getString(R.string.collect_empty), View.VISIBLE);

                    //解析分页信息
                    int[] pageInfo = ResponseParser.parsePageInfo(result);
                    // The second and third page-info entries become total pages and current page,
                    // so the next pull-up compares against what the response reported.
                    if (pageInfo != null) {
                        fragment.totalPages = pageInfo[1];
                        fragment.currentPage = pageInfo[2];
                    }
                } else {
                    fragment.onLoadFailed();
                }
                break;
            case 1002 : //数据检索请求失败
                fragment.onLoadFailed();
                break;
            case 1004 : //取消收藏请求返回
                fragment.hideProgress();
                if (msg.arg1 == 0) { //取消收藏成功，从DataSet中删除对应Model数据并刷新界面
                    // An index outside the list, such as the initial -1, leads to a fresh load
                    // from page 1 instead of a removal.
                    if (fragment.selectedPosition >= 0 && fragment.selectedPosition < fragment.goods.size()) {
                        fragment.goods.remove(fragment.selectedPosition);
                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                    } else {
                        fragment.currentPage = 1;
                        fragment.requestGoods(BaseApplication.userId, fragment.currentPage, fragment.pageSize);
                    }
                    if (fragment.goods.size() == 0)
                        fragment.showTips(fragment.getString(R.string.collect_empty), View.VISIBLE);
                    break;
                } else {
                    Toast.makeText(fragment.activity, R.string.cancelcollcet_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1005 : //取消收藏请求失败
                fragment.hideProgress();
                Toast.makeText(fragment.activity, R.string.cancelcollcet_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1003 : //没有更多数据
                fragment.listView.onRefreshComplete();
                Toast.makeText(fragment.activity, R.string.last_page, Toast.LENGTH_SHORT).show();
                if (fragment.goods.size() == 0)
                    fragment.showTips(fragment.getString(R.string.collect_empty), View.VISIBLE);
                break;
            default:
                break;
        }
    }

    final GoodsCollectFragment fragment;
}
