/*
 * Shows saved video drafts in a list and reopens one for publishing. onCreate reads the stored
 * draft list, then DraftAdapter binds each entry's title and thumbnail into ItemViewHolder rows.
 * Tapping a row sends that draft's fields to PublishActivity. The list field is shared by the
 * adapter and the holders, and both read it by position.
 */
package com.privera.xiugao.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.demo.bean.Draft;
import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.svideo.base.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;

import java.io.File;
import java.util.List;

public class DraftListActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView titleTv;


    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Loaded once in onCreate and not refreshed here; getItemCount treats null as an empty list.
     */
    List<Draft> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_category);
        titleTv.setText("草稿箱");
        // Unchecked cast: the object stored under the key draft must be a List of Draft, or a cast
        // error appears when an element is read.
        list = (List<Draft>) FileUtils.readBaseDataFromFile("draft");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new DraftAdapter());

    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }


    class DraftAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.item_draft, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
            itemViewHolder.tv.setText(list.get(i).title);

            // Glide loads each thumbnail from the draft's local file path, tied to this activity's
            // lifecycle.
            Glide.with(DraftListActivity.this).load(new File(list.get(i).thumbnailPath)).into(itemViewHolder.cover);
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView cover;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.title);
            cover = itemView.findViewById(R.id.cover);
            // The listener is set once per holder and reads getLayoutPosition at click time, so a
            // recycled holder opens the draft it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转publish。
                    ActivityUtils.from(v.getContext()).to(PublishActivity.class)
                            .extra("project_json_path", list.get(getLayoutPosition()).videoPath)
                            .extra("svideo_thumbnail", list.get(getLayoutPosition()).thumbnailPath)
                            .extra("title", list.get(getLayoutPosition()).title)
                            .extra("is_public", list.get(getLayoutPosition()).isPublic)
                            .extra("video_category", list.get(getLayoutPosition()).videoCategory)
                            .extra("composed", true)
                            .defaultAnimate().go();
                }
            });
        }
    }
}
