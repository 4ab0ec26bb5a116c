/*
 * Shows the user's song lists in a RecyclerView, reading them from the database on an io thread
 * and binding them on the main thread. The floating button opens an input dialog whose title is
 * inserted into the database and added to the adapter. Tapping a row opens
 * SonglistContentsActivity for that list. Its overflow button opens a popup whose rename and
 * delete actions write to the database before updating the adapter. The fragment stays registered
 * with DataChangeNotifier while its view exists, and reload reruns the same load, which reuses an
 * existing adapter.
 */
package com.elribex.music.player.songlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elribex.music.player.R;
import com.elribex.music.player.SonglistContentsActivity;
import com.elribex.music.player.adapter.AbstractListAdapter;
import com.elribex.music.player.adapter.OverflowListener;
import com.elribex.music.player.adapter.SonglistAdapter;
import com.elribex.music.player.base.App;
import com.elribex.music.player.bean.Songlist;
import com.elribex.music.player.database.DatabaseManager;
import com.elribex.music.player.dialog.DialogListener;
import com.elribex.music.player.dialog.InputDialog;
import com.elribex.music.player.util.AppUtils;
import com.elribex.music.player.util.DisplayUtils;
import com.elribex.music.player.util.event.DataChangeNotifier;
import com.elribex.music.player.util.popup.PopupMenuHolder;
import com.elribex.music.player.util.popup.DismissListener;
import com.elribex.music.player.util.popup.RenameClickListener;
import com.elribex.music.player.util.popup.DeleteClickListener;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class SonglistFragment extends CommonFragment
        implements DataChangeNotifier.DataChangeListener {

    /**
     * Null until the first successful load and again after onDestroyView. loadData uses that null
     * to choose between building and attaching a new adapter or only replacing the items of the
     * current one. The create, rename and delete paths cast it to SonglistAdapter, the only type
     * ever assigned here.
     */
    AbstractListAdapter adapter = null;

    /////////////////////////////////////////////////////////////////
    /////////////////////// LIFECYCLE METHODS ///////////////////////
    /////////////////////////////////////////////////////////////////
    @Override
    public final void onViewCreated(@NonNull final View view,
                                            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setImageResource(R.mipmap.ic_create);
        loadData();
        // 设置事件监听
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so nothing typed carries over from an earlier
                // creation.
                new InputDialog(getContext()).setListener(new DialogListener() {
                    @Override
                    public void onConfirm(Object entity) {
                        String title = (String) entity;
                        // Null and empty titles both stop here with a toast and nothing is
                        // written. A title of only spaces passes, since the length is checked
                        // without trimming.
                        if (title == null) {
                            showEmptyToast();
                            return;
                        }
                        if (title.length() == 0) {
                            showEmptyToast();
                            return;
                        }
                        // 插入到数据库中
                        String songlistId = AppUtils.randomString();
                        // The id is generated on the client and used both as the database key and
                        // on the in-memory Songlist, so the row added to the adapter matches the
                        // stored one. The insert runs synchronously inside the dialog callback,
                        // before the adapter is touched.
                        DatabaseManager.getInstance().insertSonglist(
                                App.getInstance(), songlistId, title);
                        // The database row is written even while the adapter is still null because
                        // the first load has not finished; in that case the new list only shows up
                        // once a load reads it back.
                        Songlist songlist = new Songlist();
                        songlist.id = songlistId;
                        songlist.title = title;
                        // 保存到RecyclerView的Adapter中
                        if (adapter != null) {
                            ((SonglistAdapter) adapter).addSonglist(songlist);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });
        // 注册数据更新的监听器
        DataChangeNotifier notifier = DataChangeNotifier.getInstance();
        // The contains check keeps the fragment from being registered twice if onViewCreated runs
        // again while it is still in the listener list.
        if(!notifier.listeners.contains(this)) {
            notifier.listeners.add(this);
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregistering first stops change notifications from reaching a fragment whose views are
        // going away. Detaching, clearing and nulling the adapter makes the next onViewCreated
        // build a fresh adapter for the new RecyclerView instead of calling setItems on one that
        // is no longer attached.
        DataChangeNotifier.getInstance().listeners.remove(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;
        super.onDestroyView();
    }
    /////////////////////////////////////////////////////////////////
    ///////////////////// ABSTRACT METHODS //////////////////////////
    /////////////////////////////////////////////////////////////////
    @Override
    final void loadData() {
        // The string only seeds the chain; map ignores it and reads every song list from the
        // database. subscribeOn runs that read on an io thread and observeOn delivers the list on
        // the main thread so views can be touched. The resulting subscription is stored in
        // disposable.
        disposable = Observable.just("songlist")
                .map(new Function<String, ArrayList<Songlist>>() {
                    @Override
                    public ArrayList<Songlist> apply(String s) throws Exception {
                        return DatabaseManager.getInstance().getSonglists(App.getInstance());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Songlist>>() {
                    @Override
                    public void accept(ArrayList<Songlist> songlists) throws Exception {
                        // Any NullPointerException while binding, for example from a null
                        // recyclerView, is printed and that update is dropped, leaving the list as
                        // it was.
                        try {
                            hideLoading();
                            // First load: create the adapter, wire its click and overflow
                            // callbacks, then attach it with a vertical LinearLayoutManager. Later
                            // loads take the else branch and only pass the new items to the
                            // existing adapter.
                            if(adapter == null) {
                                adapter = new SonglistAdapter(songlists);
                                adapter.setListener(new OverflowListener() {
                                    @Override
                                    public void onItemClick(Object entity, final int position) {
                                        Songlist songlist = (Songlist) entity;
                                        // The contents screen receives the list's id and title
                                        // under the extra keys id and title; position is not used
                                        // here.
                                        Intent intent = new Intent(getContext(),
                                                SonglistContentsActivity.class);
                                        intent.putExtra("id", songlist.id);
                                        intent.putExtra("title", songlist.title);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onOverflow(Object entity, final int position, View view) {
                                        final Songlist songlist = (Songlist) entity;
                                        // 弹出Popup Window
                                        PopupMenuHolder holder = new PopupMenuHolder();
                                        Context context = view.getContext();
                                        holder.view = LayoutInflater.from(context)
                                                .inflate(R.layout.songlist_menu, null);
                                        holder.popup = new PopupWindow(holder.view,
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Being focusable and outside-touchable lets a tap outside
                                        // the popup dismiss it. A background drawable is also set
                                        // because on older Android versions outside touches only
                                        // dismiss a popup that has one.
                                        holder.popup.setFocusable(true);
                                        holder.popup.setOutsideTouchable(true);
                                        holder.popup.setBackgroundDrawable(context.getResources()
                                                .getDrawable(R.drawable.pup_window_background));
                                        holder.popup.setOnDismissListener(
                                                new DismissListener(holder));
                                        holder.view.findViewById(R.id.menu_rename)
                                                .setOnClickListener(new RenameClickListener(holder));
                                        holder.view.findViewById(R.id.menu_delete)
                                                .setOnClickListener(new DeleteClickListener(holder));
                                        // These callbacks hold the real rename and delete work.
                                        // They capture songlist and position from the overflow tap
                                        // that opened this popup.
                                        holder.listener = new PopupMenuHolder.ActionListener() {
                                                    @Override
                                                    public void onRename() {
                                                        new InputDialog(getContext())
                                                                .setListener(new DialogListener() {
                                                                    @Override
                                                                    public void onConfirm(Object entity) {
                                                                        String title = (String) entity;
                                                                        // Same rule as creation: a null or empty title shows
                                                                        // a toast and leaves the database and the row
                                                                        // unchanged.
                                                                        if (title == null) {
                                                                            showEmptyToast();
                                                                            return;
                                                                        }
                                                                        if (title.length() == 0) {
                                                                            showEmptyToast();
                                                                            return;
                                                                        }
                                                                        // 更新数据库
                                                                        DatabaseManager manager =
                                                                                DatabaseManager.getInstance();
                                                                        App app = App.getInstance();
                                                                        String id = songlist.id;
                                                                        // The new title is written with a bound-parameter
                                                                        // UPDATE and then set on the same Songlist object
                                                                        // the adapter holds. notifyItemChanged at the
                                                                        // captured position therefore redraws that row with
                                                                        // the new title.
                                                                        manager.getDatabaseHelper(app)
                                                                                .getWritableDatabase()
                                                                                .execSQL("update SONGLIST set title=? where id=?",
                                                                                        new String[]{title, id});
                                                                        songlist.title = title;
                                                                        // 更新列表
                                                                        adapter.notifyItemChanged(position);
                                                                    }

                                                                    @Override
                                                                    public void onCancel() {

                                                                    }
                                                                }).show();
                                                    }

                                                    @Override
                                                    public void onDelete() {
                                                        // Deletion removes the list row from SONGLIST and
                                                        // then its entries from MENU, matched by menu_id
                                                        // equal to the list id. It then removes the list
                                                        // from the adapter and notifies the removal at the
                                                        // captured position. An exception is printed and
                                                        // skips every later step, so a failure after the
                                                        // first statement leaves the list deleted in the
                                                        // database but still shown.
                                                        try {
                                                            DatabaseManager manager =
                                                                    DatabaseManager.getInstance();
                                                            App app = App.getInstance();
                                                            String id = songlist.id;
                                                            manager.getDatabaseHelper(app).getWritableDatabase()
                                                                    .execSQL("delete from SONGLIST where id=?",
                                                                            new String[]{id});
                                                            manager.getDatabaseHelper(app).getWritableDatabase()
                                                                    .execSQL("delete from MENU where menu_id=?",
                                                                            new String[]{id});
                                                            // Delete from client
                                                            ((SonglistAdapter) adapter).removeSonglist(songlist);
                                                            adapter.notifyItemRemoved(position);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                        // 根据锚点下方剩余空间决定弹出在上方还是下方，靠屏幕右侧对齐
                                        View contentView = holder.view;
                                        int[] location = new int[2];
                                        int[] anchorLocation = new int[2];
                                        view.getLocationOnScreen(anchorLocation);
                                        int anchorHeight = view.getHeight();
                                        int screenHeight = DisplayUtils.getScreenHeight(view.getContext());
                                        int screenWidth = DisplayUtils.getScreenWidth(view.getContext());
                                        // Measuring UNSPECIFIED on both axes gives the
                                        // wrap-content size before the popup is shown. Unmeasured,
                                        // both sizes would read 0.
                                        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                        // These sizes feed the placement below. x is always
                                        // screenWidth - windowWidth, putting the popup flush with
                                        // the right screen edge.
                                        int windowHeight = contentView.getMeasuredHeight();
                                        int windowWidth = contentView.getMeasuredWidth();
                                        // Example: on a 1920px screen, an anchor at y=1700 that is
                                        // 100px tall leaves 120px below it, which is less than a
                                        // 200px popup. The popup goes above at 1700 - 200 + 30 =
                                        // 1530. With the anchor at y=400 there is room, and it
                                        // goes below at 400 + 100 - 30 = 470. The 30px moves the
                                        // popup onto the anchor in both cases.
                                        if (screenHeight - anchorLocation[1] - anchorHeight < windowHeight) {
                                            location[0] = screenWidth - windowWidth;
                                            location[1] = anchorLocation[1] - windowHeight + 30;
                                        } else {
                                            location[0] = screenWidth - windowWidth;
                                            location[1] = anchorLocation[1] + anchorHeight - 30;
                                        }
                                        // The coordinates are absolute screen pixels taken from
                                        // getLocationOnScreen, so TOP|START gravity places the
                                        // popup's top-left corner exactly there. view supplies the
                                        // window token the popup attaches to.
                                        holder.popup.showAtLocation(view,
                                                Gravity.TOP | Gravity.START, location[0], location[1]);
                                    }
                                });
                                // The layout manager and adapter are attached only on this
                                // first-load path. Reloads keep both and change only the data.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(
                                        getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // Reuses the adapter and its listeners; setItems receives the list
                                // just read from the database.
                                adapter.setItems(songlists);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors from the database read arrive here on the main thread. The list keeps
                    // whatever it showed before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load still hides the loading view.
                        hideLoading();
                    }
                });
    }
    /////////////////////////////////////////////////////////////////
    /////////////// ABSTRCT CALLBACK METHODS  ///////////////////////
    /////////////////////////////////////////////////////////////////
    @Override
    public void reload() {
        // Reruns the full query; with an adapter already present, only its items are replaced.
        loadData();
    }
}
