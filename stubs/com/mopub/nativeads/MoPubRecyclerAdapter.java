/*
 * Stand-in for MoPub's MoPubRecyclerAdapter (com.mopub.nativeads), which no registry serves. Ad
 * services are not rebuilt: this adapter places no ad and hands every call, and every data change
 * of the adapter it wraps, on to that adapter's list.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

@SuppressWarnings("unchecked")
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter wrapped;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // The adapter reports moves one item at a time.
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    /**
     * The activity and the positioning are ignored here, while MoPub uses them to place ads among
     * the list's items.
     */
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter,
                                MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
        this(adapter);
    }

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter,
                                MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this(adapter);
    }

    private MoPubRecyclerAdapter(RecyclerView.Adapter adapter) {
        wrapped = adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(observer);
    }

    /**
     * The renderer is ignored in this stub, while MoPub keeps it to draw the ads it loads.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    /**
     * Requests nothing, unlike MoPub, which starts loading ads for this unit id.
     */
    public void loadAds(String adUnitId) {
    }

    public void refreshAds(String adUnitId) {
    }

    public void destroy() {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrapped.onViewRecycled(holder);
    }
}
