/*
 * Shows the report reasons the server returns as a tappable list and hands the chosen one on to
 * ReportActivity. onCreate binds the layout, reads video_url, attaches CategoryAdapter and only
 * then calls getData. getData fetches the reasons off the main thread and fills the shared list on
 * it. The adapter and each row's click handler read that same list, so after a load the adapter is
 * told to redraw, and a tap looks up the entry shown at that row. The request is kept in
 * mCompositeSubscription, so it is dropped when the screen is destroyed.
 */
package com.privera.xiugao.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.bean.ReportCategory;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Lists the report reasons from the server for the video in extra video_url; tapping one opens
 * ReportActivity to write the report.
 */
public class ReportCategoryActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * Shared by getData, the adapter and the row clicks; it stays empty until a successful reply
     * arrives.
     */
    private List<ReportCategory> list = new ArrayList<>();
    private String video_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_category);
        // Null when the caller sent no extra; it is passed on to ReportActivity as it is.
        video_url = getIntent().getStringExtra("video_url");
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("举报");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before getData, so the reply can be announced through getAdapter.
        mRecyclerView.setAdapter(new CategoryAdapter());
        getData();
    }

    /**
     * A failed reply leaves the list empty; errors are only printed.
     */
    private void getData() {
        String[] sign = Utils.getSign();
        // Adding the subscription lets BaseActivity's onDestroy cancel it, so no reply reaches the
        // views after the screen closes.
        mCompositeSubscription.add(Api.getInstance().getService().getReportCategory(sign[0], sign[1])
                .compose(RxUtils.<BaseData<List<ReportCategory>>>applySchedulers())
                .subscribe(new Action1<BaseData<List<ReportCategory>>>() {
                    @Override
                    public void call(BaseData<List<ReportCategory>> resp) {
                        if (resp.isSuccessfull() && resp.data != null) {
                            // Clearing first means a repeated load replaces the rows instead of
                            // appending duplicates.
                            list.clear();
                            list.addAll(resp.data);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    class CategoryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.item_report_category, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
            itemViewHolder.tv.setText(list.get(i).category_name);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up at tap time from the row's current position, so it
                    // matches what was bound there.
                    ReportCategory category = list.get(getLayoutPosition());
                    ActivityUtils.from(v.getContext()).to(ReportActivity.class)
                            .extra("category_id", category.id)
                            .extra("category_name", category.category_name)
                            .extra("video_url", video_url)
                            .defaultAnimate().go();
                }
            });
        }
    }
}
