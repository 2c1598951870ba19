/*
 * Shows open live rooms in a two-column grid with pull-to-refresh, and lets the user either watch
 * a room or start streaming. getData fetches the room list and replaces the shared list, and the
 * adapter and view holders read that same list to bind, count and handle taps. Watching or hosting
 * goes ahead at once while the STS token is valid. Otherwise the code asks for a refresh and runs
 * the action 3 seconds later without checking again. Hosting runs a host check, then room
 * creation, then the push screen, and a signed-out user is sent to login instead.
 */
package com.privera.xiugao.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.alivclive.room.LiveRoomPlayActivity;
import com.aliyun.alivclive.room.LiveRoomPushActivity;
import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.alivclive.utils.HandleUtils;
import com.aliyun.alivclive.utils.http.AlivcStsManager;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.bumptech.glide.Glide;
import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.bean.IsHosts;
import com.privera.xiugao.bean.Room;
import com.privera.xiugao.bean.RoomResp;
import com.privera.xiugao.lib.BaseFragment;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.LogUtils;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The fragment is its own refresh listener, so a pull on the swipe layout calls onRefresh, which
 * reloads the list.
 */
public class TabLiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by TabLiveFragment$$ViewBinder from these ids and set back to null by its unbind.
     */
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipe_refresh_view)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The single source for the grid: the adapter counts and binds from it, and taps index into it
     * by layout position, so every change must be followed by a notify on the adapter.
     */
    private List<Room> list = new ArrayList<>();

    @Override
    protected void initView(View rootView) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // A span count of 2 puts two rooms on each row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter is attached before getData starts, so the reply's notifyDataSetChanged has
        // an adapter to reach.
        mRecyclerView.setAdapter(new RoomAdapter());
        getData();
        // Prepares the live user manager that onResume, room taps and gotoLive later write to or
        // read from.
        AlivcLiveUserManager.getInstance().init(getContext());
    }

    private void getData() {
        // The first two entries of the sign array go in front of the request's own arguments, as
        // in startLive.
        String[] sign = Utils.getSign();
        Api.getInstance().getService().getRoomList(sign[0], sign[1])
        .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<BaseData<RoomResp>>() {
                    @Override
                    public void call(BaseData<RoomResp> resp) {
                        // The spinner stops on every reply, successful or not, so a rejected
                        // refresh does not leave it spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A successful reply replaces the list, with no rooms when none is open;
                        // a failed reply keeps the previous list on screen.
                        if (resp.isSuccessfull()) {
                            list.clear();
                            // With TotalNum at 0 the list stays empty and RoomList is not read at
                            // all.
                            if (resp.data.TotalNum > 0) {
                                list.addAll(resp.data.RoomList);
                            }
                            // The whole grid rebinds because the list was replaced as a whole, not
                            // edited item by item.
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // On a network or parsing error the old list stays on screen and the error
                        // is only logged.
                        LogUtils.printStackTrace(throwable);
                    }
                });
    }

    @Override
    public void onResume() {
        // Runs on each return to the fragment, so a user who signed in elsewhere is pushed to the
        // live user manager here.
        super.onResume();
        // sts验证
        AlivcStsManager.getInstance().checkSts(getActivity());
        // When no one is signed in, the live user already stored is left unchanged.
        if (UserManger.getInstance().user != null) {
            AlivcLiveUserInfo userInfo = new AlivcLiveUserInfo();
            userInfo.setUserId(UserManger.getInstance().user.id);
            userInfo.setNickName(UserManger.getInstance().user.nickname);
            userInfo.setAvatar(UserManger.getInstance().user.profile_photo);
            AlivcLiveUserManager.getInstance().setUserInfo(getActivity(), userInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the init call in initView and signs the live user out when the fragment is
        // destroyed.
        AlivcLiveUserManager.getInstance().logout(getContext());
    }

    class RoomAdapter extends RecyclerView.Adapter<RoomViewHolder> {

        @Override
        public @NonNull
        RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches each item view itself.
            View root = getLayoutInflater().inflate(R.layout.item_room, parent, false);
            return new RoomViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
            // The cover and avatar load through Glide, while the nickname is set directly, all
            // from the same list entry.
            Glide.with(getContext()).load(list.get(position).cover).into(holder.iv);
            holder.nameTv.setText(list.get(position).nickname);
            Glide.with(getContext()).load(list.get(position).profile_photo).into(holder.photoIv);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Only the cover image listens for taps, so tapping the name or avatar opens nothing.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv;
        TextView nameTv;
        RoundImageView photoIv;

        public RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.image);
            nameTv = itemView.findViewById(R.id.user_name);
            photoIv = itemView.findViewById(R.id.photo);
            iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The user is read once at tap time; with nobody signed in, member_id is sent as an
            // empty string.
            final User user = UserManger.getInstance().user;
            //判断是否sts已经过期
            if (AlivcStsManager.getInstance().isValid()) {
                Intent intent = new Intent();
                intent.putExtra("member_id", user != null ? user.id : "");
                // Each extra reads the list again at the holder's current layout position, and all
                // of them come from one room.
                intent.putExtra("roomId", list.get(this.getLayoutPosition()).RoomId);
                intent.putExtra("streamerId", list.get(this.getLayoutPosition()).hosts_id);
                intent.putExtra("anchorId", list.get(this.getLayoutPosition()).AnchorId);
                intent.putExtra("anchor_member_id", list.get(this.getLayoutPosition()).member_id);
                intent.putExtra("profile_photo",list.get(this.getLayoutPosition()).profile_photo);
                intent.putExtra("nickname",list.get(this.getLayoutPosition()).nickname);
                intent.putExtra("cover",list.get(this.getLayoutPosition()).cover);
                intent.setClass(getActivity(), LiveRoomPlayActivity.class);
                // Started for a result with request code 2000, the same code the delayed path
                // uses.
                startActivityForResult(intent, 2000);
            } else {
                // The refresh uses the user id held by the live user manager, which onResume set
                // from the signed-in user.
                AlivcStsManager.getInstance().refreshStsToken(AlivcLiveUserManager.getInstance().getUserInfo(getActivity()).getUserId());
                // The tapped room is kept, so a refresh within those 3 seconds cannot change it,
                // and nothing opens once the tab has left its activity.
                final Room room = list.get(getLayoutPosition());
                // The room opens 3000 ms later whether or not the token refresh has finished by
                // then.
                HandleUtils.getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("member_id", user != null ? user.id : "");
                        intent.putExtra("roomId", room.RoomId);
                        intent.putExtra("streamerId", room.hosts_id);
                        intent.putExtra("anchorId", room.AnchorId);
                        intent.putExtra("anchor_member_id", room.member_id);
                        intent.putExtra("profile_photo",room.profile_photo);
                        intent.putExtra("nickname",room.nickname);
                        intent.putExtra("cover",room.cover);
                        intent.setClass(getActivity(), LiveRoomPlayActivity.class);
                        startActivityForResult(intent, 2000);
                    }
                }, 3000);
            }
        }
    }

    /**
     * Wired to the startLive view by the view binder. A signed-out user is sent to login, and a
     * signed-in user first goes through the host check on the server.
     */
    @OnClick(R.id.startLive)
    public void startLive() {
        if (UserManger.getInstance().user != null) {
            String[] sign = Utils.getSign();
            Api.getInstance().getService().isHosts(sign[0], sign[1], UserManger.getInstance().user.id)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Action1<BaseData<IsHosts>>() {
                        @Override
                        public void call(BaseData<IsHosts> isHostsBaseData) {
                            if (isHostsBaseData.isSuccessfull()) {
                                // is_live decides the path: 1 goes on to gotoLive, 0 opens the
                                // application page, and any other value does nothing.
                                if (isHostsBaseData.data.is_live == 1) {
                                    // 在前往直播页前,判断sts是否过期
                                    if (AlivcStsManager.getInstance().isValid()) {
                                        gotoLive();
                                    } else {
                                        // 重新获取一次sts信息
                                        AlivcStsManager.getInstance().refreshStsToken(UserManger.getInstance().user.id);
                                        HandleUtils.getMainThreadHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // gotoLive runs 3000 ms later whatever the refresh
                                                // outcome, with no second validity check.
                                                gotoLive();
                                            }
                                        }, 3000);
                                    }
                                } else if (isHostsBaseData.data.is_live == 0) {
                                    // Opens the browser screen with a url and a title as extras.
                                    ActivityUtils.from(getActivity())
                                            .to(BrowserActivity.class)
                                            .extra("url", "https://app.example/apply")
                                            .extra("title", "申请主播")
                                            .defaultAnimate()
                                            .go();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed host check is only printed, and the tap leaves no visible
                            // result.
                            throwable.printStackTrace();
                        }
                    });
        } else {
            ActivityUtils.from(getActivity()).to(LoginActivity.class).defaultAnimate().go();
        }
    }

    public void gotoLive() {
        // Signed with SignUtils.getSign rather than Utils.getSign, unlike the other two requests.
        String[] sign = SignUtils.getSign();
        // The subscription is added to the inherited mCompositeSubscription, unlike the other two
        // requests here.
        mCompositeSubscription.add(Api.getInstance().getService().createRoom(sign[0], sign[1], UserManger.getInstance().user.id).compose(RxUtils.applySchedulers()).subscribe(new Action1<BaseData<Room>>() {
            @Override
            public void call(BaseData<Room> baseData) {
                if (baseData.isSuccessfull()) {
                    AlivcLiveUserInfo userInfo = new AlivcLiveUserInfo();
                    // The room id and anchor id from the reply are stored before the push screen
                    // starts.
                    userInfo.setRoomId(baseData.data.RoomId);
                    // AnchorId becomes the live user id here, replacing the member id that
                    // onResume stored.
                    userInfo.setUserId(baseData.data.AnchorId);
                    userInfo.setNickName(UserManger.getInstance().user.nickname);
                    userInfo.setAvatar(UserManger.getInstance().user.profile_photo);
                    AlivcLiveUserManager.getInstance().setUserInfo(getActivity(), userInfo);
                    Intent intent = new Intent(getActivity(), LiveRoomPushActivity.class);
                    startActivity(intent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }


    @Override
    public void onRefresh() {
        // Reloads the list, and both getData callbacks stop the refresh spinner.
        getData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_live;
    }
}
