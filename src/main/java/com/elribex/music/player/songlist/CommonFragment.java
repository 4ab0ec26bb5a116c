/*
 * Base class for the local-library tabs. It inflates a shared layout with a list, a loading
 * overlay and a floating button, and holds the Rx subscription that subclasses store from
 * loadData. Subclasses call loadData from onViewCreated after super. They call hideLoading when a
 * result or an error arrives. onDestroyView disposes the subscription, so a late result does not
 * reach destroyed views.
 */
package com.elribex.music.player.songlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elribex.music.player.R;

/**
 * 异步加载播放列表，并设置adapter即可
 */
public abstract class CommonFragment extends Fragment {
    /**
     * Set by each subclass's loadData and disposed in onDestroyView.
     */
    protected io.reactivex.disposables.Disposable disposable = null;
    protected FrameLayout loadingLayout;
    protected RecyclerView recyclerView;
    protected ImageView floatButton;
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_common, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        floatButton = rootView.findViewById(R.id.floatBtn);
        return rootView;
    }

    /**
     * 加载数据
     */
    abstract void loadData();

    @Override
    public void onDestroyView() {
        // The field is reset only after disposal, and a subscription that is already disposed is
        // left alone.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    protected final void hideLoading() {
        // The null check lets the loading layout be hidden even after the view is gone.
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shown when a user enters an empty name for a new song list.
     */
    protected final void showEmptyToast(){
        Toast.makeText(getContext(), R.string.playlist_not_null, Toast.LENGTH_SHORT).show();
    }
}
