/*
 * Shows a gift picker as a full-width dialog anchored to the bottom of the screen, with gifts from
 * the current room info laid out in a four-column grid. Each cell shows the gift's name, price and
 * icon. Tapping an icon dismisses the dialog. If a host id is set, the gift is sent over HTTP and
 * the listener or a toast is then run on the main thread; otherwise, with a video id and a
 * listener, the listener is told at once. Room info, ids and listener are shared fields that
 * callers set before the grid is used, and the adapter and click handler read the gift list from
 * that room info by position.
 */
package com.aliyun.alivclive.room.present;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alivclive.R;
import com.aliyun.alivclive.utils.HandleUtils;
import com.aliyun.alivclive.utils.http.AlivcHttpManager;
import com.aliyun.alivclive.utils.http.HttpResponse;
import com.aliyun.common.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Holds the gift list and balance; the adapter reads gifts by position from it and shows no
     * rows while it is null.
     */
    private HttpResponse.RoomInfo roominfo;
    private TextView balanceTv;
    private String userId;
    private String videoId;
    private String hostsId;
    private SendPresentListener sendPresentListener;

    public PresentDialog(@NonNull Context context) {
        super(context);

        init();
    }

    private void init() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_present, null);

        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        mRecyclerView = findViewById(R.id.present_list);
        balanceTv = findViewById(R.id.balance);
        findViewById(R.id.charge).setOnClickListener(this);

        // Bottom gravity, no background and MATCH_PARENT width make the window a sheet across the
        // bottom edge.
        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setBackgroundDrawable(null);
            WindowManager.LayoutParams layoutParams = win.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(layoutParams);
        }


        // Four columns per row, so for example 10 gifts fill rows of 4, 4 and 2.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setAdapter(new PresentAdapter());

    }

    /**
     * Dereferences roominfo straight away to fill the balance label, so a null argument fails
     * here.
     */
    public void setRoominfo(HttpResponse.RoomInfo roominfo) {
        this.roominfo = roominfo;
        balanceTv.setText(String.format(Locale.getDefault(), "秀币余额：%s", roominfo.balance));

    }

    public void setUsrId(String userId) {
        this.userId = userId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setHostsId(String id) {
        this.hostsId = id;
    }

    public interface SendPresentListener {
        void onSend(HttpResponse.Gift gift);
    }

    public void setSendPresentListener(SendPresentListener listener) {
        this.sendPresentListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.charge) {
            Intent intent = new Intent();
            intent.setClassName(getContext(), "com.privera.xiugao.ui.BrowserActivity");
            intent.putExtra("url", "https://app.liveroom.example/purse");
            intent.putExtra("title", "我的钱包");
            getContext().startActivity(intent);
            // Closes the dialog after starting the wallet page, so it is gone when the user
            // returns.
            dismiss();
        }
    }


    class PresentAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.item_present, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The adapter position indexes straight into roominfo.gift, so the list must not
            // shrink while the grid is shown.
            holder.tv.setText(roominfo.gift.get(position).gift_name);
            holder.priceTv.setText(String.format(Locale.getDefault(), "%s秀币", roominfo.gift.get(position).gift_money));

            // The gift's icon value is used as a path appended to a fixed base address.
            Picasso.with(getContext()).load("https://app.liveroom.example" + roominfo.gift.get(position).gift_icon)
                    .into(holder.image);
        }

        @Override
        public int getItemCount() {
            // Returns zero until setRoominfo has stored room info, which keeps the bind method
            // from reading a null list.
            return roominfo != null ? roominfo.gift.size() : 0;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv;
        ImageView image;
        TextView priceTv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.name);
            priceTv = itemView.findViewById(R.id.price);
            image = itemView.findViewById(R.id.image);
            // Only the icon reacts to taps, not the name or price text.
            image.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The dialog closes before the send starts, so a result comes back as a listener call
            // or a toast.
            dismiss();

            HttpResponse.Gift gift = roominfo.gift.get(getLayoutPosition());

            // A host id takes priority: if both a host id and a video id are set, only the HTTP
            // send runs.
            if (hostsId != null) {
                AlivcHttpManager.getInstance().sendPresent(userId, hostsId, gift.id, gift.gift_money, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("PresentDialog", "onFailure: 送礼物失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {

                            try {
                                JSONObject json = new JSONObject(response.body().string());
                                Log.d("send present response", "onResponse: " + json);
                                // optInt yields 0 when "code" is absent, so a body without that
                                // key is also treated as success.
                                if (json.optInt("code") == 0) {

                                    // OkHttp calls back on a background thread, so both the
                                    // listener call and the toast are posted to the main thread.
                                    HandleUtils.getMainThreadHandler().post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (sendPresentListener != null) {
                                                sendPresentListener.onSend(gift);
                                            }
                                        }
                                    });
                                } else {
                                    HandleUtils.getMainThreadHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(getContext(), json.optString("msg"));
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success HTTP status only closes the response; neither the
                            // listener nor the user is told.
                            response.close();
                        }
                    }
                });
            } else if (videoId != null && sendPresentListener != null) {
                // No request is made on this path; the listener receives the gift directly.
                sendPresentListener.onSend(gift);
            }

        }
    }
}
