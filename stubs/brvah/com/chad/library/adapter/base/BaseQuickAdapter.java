// Stand-in for BaseRecyclerViewAdapterHelper v2: BaseQuickAdapter.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the caller's own list (kept by reference). Rows are: one header block (all header
 * views, if any), the data rows, one footer block. With an empty view set and no data, only the
 * empty view shows. Listener positions are data indexes (headers excluded).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER = 0x10000111, FOOTER = 0x10000333, EMPTY = 0x10000555;

    protected Context mContext;
    protected List<T> mData;
    private int layoutResId;
    private LinearLayout headers, footers;
    private View emptyView;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loading, loadEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    /** The listener fires once the last data row is shown, until loadMoreComplete() or loadMoreEnd(). */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    public void loadMoreComplete() {
        loading = false;
        loadEnd = false;
    }

    /** The page failed: the listener fires again once the last row is shown again (the library's footer waits for a tap). */
    public void loadMoreFail() {
        loading = false;
    }

    /** No more pages: the listener is not called again until loadMoreComplete(). */
    public void loadMoreEnd() {
        loading = false;
        loadEnd = true;
    }

    public void addHeaderView(View header) {
        if (headers == null) {
            headers = new LinearLayout(header.getContext());
            headers.setOrientation(LinearLayout.VERTICAL);
        }
        headers.addView(header);
        notifyDataSetChanged();
    }

    /** The layout holding the header views, in the order they were added (null before the first). */
    public LinearLayout getHeaderLayout() {
        return headers;
    }

    public void removeAllHeaderView() {
        if (headers != null) {
            headers.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (footers == null) {
            footers = new LinearLayout(footer.getContext());
            footers.setOrientation(LinearLayout.VERTICAL);
        }
        footers.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (footers != null) {
            footers.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /** Inflated into the RecyclerView given to setOnLoadMoreListener; shown while the data is empty. */
    public void setEmptyView(int layoutResId) {
        emptyView = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headers != null && headers.getChildCount() > 0 ? 1 : 0;
    }

    private boolean showEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (showEmpty()) {
            return 1;
        }
        // Unlike the library, no load-more row is ever counted, so no loading, failed or "no more
        // data" footer appears; paging shows only through the listener and the data itself.
        return headerCount() + mData.size() + (footers != null && footers.getChildCount() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) {
            return EMPTY;
        }
        int data = position - headerCount();
        if (data < 0) {
            return HEADER;
        }
        return data < mData.size() ? dataViewType(data) : FOOTER;
    }

    int dataViewType(int dataPosition) {
        return 0;
    }

    int layoutFor(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER || viewType == FOOTER || viewType == EMPTY) {
            view = viewType == HEADER ? headers : viewType == FOOTER ? footers : emptyView;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (viewType != EMPTY) {
                RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
                boolean across = lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
                int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((LinearLayout) view).setOrientation(across ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                view.setLayoutParams(across ? new RecyclerView.LayoutParams(wrap, match) : new RecyclerView.LayoutParams(match, wrap));
            }
        } else {
            view = LayoutInflater.from(mContext).inflate(layoutFor(viewType), parent, false);
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        if (view != headers && view != footers && view != emptyView) {
            view.setOnClickListener(v -> {
                int data = holder.getAdapterPosition() - headerCount();
                if (itemClickListener != null && data >= 0 && data < mData.size()) {
                    itemClickListener.onItemClick(this, v, data);
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER || type == FOOTER || type == EMPTY) {
            return;
        }
        int data = position - headerCount();
        convert(holder, mData.get(data));
        if (data == mData.size() - 1 && loadMoreListener != null && !loading && !loadEnd) {
            loading = true;
            // Posted: the listener may change the data, which must not happen during layout.
            recyclerView.post(() -> loadMoreListener.onLoadMoreRequested());
        }
    }

    void childClicked(View view, int adapterPosition) {
        int data = adapterPosition - headerCount();
        if (childClickListener != null && adapterPosition != RecyclerView.NO_POSITION && data < mData.size()) {
            childClickListener.onItemChildClick(this, view, data);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
