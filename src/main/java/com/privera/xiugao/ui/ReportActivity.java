/*
 * Lets a user report a video. onCreate takes the category id, category name and video URL from the
 * intent extras and shows the name. submit checks the note, requires a logged-in user, and sends
 * the member id, URL, category and note together with the two values from Utils.getSign. The call
 * runs through RxUtils schedulers, its subscription is added to the inherited
 * mCompositeSubscription, and the screen closes only when the server reports success.
 */
package com.privera.xiugao.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;
import com.privera.xiugao.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class ReportActivity extends BaseActivity  {

    String category_id, category_name,video_url;
    @Bind(R.id.category)
    TextView categoryTv;
    @Bind(R.id.content)
    EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        category_id = getIntent().getStringExtra("category_id");
        category_name = getIntent().getStringExtra("category_name");
        video_url = getIntent().getStringExtra("video_url");

        categoryTv.setText(category_name);

    }



    @OnClick(R.id.submit)
    public void submit(){
        String content = contentEt.getText().toString();

        // Only an empty note is rejected; a note of only spaces is sent as typed.
        if(content.length()==0){
            ToastUtils.showToast(this,"请输入举报详细信息");
        }else {
            // Without a login, the note stays in the field and the user must tap submit again
            // after logging in.
            if(UserManger.getInstance().user==null){
                ActivityUtils.from(this)
                        .to(LoginActivity.class)
                        .defaultAnimate()
                        .go();
            }else {
                Map<String,String> params = new HashMap<>();
                params.put("member_id",UserManger.getInstance().user.id);
                params.put("video_url",video_url);
                params.put("category_id",category_id);
                params.put("report_note",content);


                String[] signs = Utils.getSign();

                mCompositeSubscription.add(Api.getInstance().getService().reportVideo(signs[0],signs[1],params)
                        .compose(RxUtils.<BaseData>applySchedulers())
                        .subscribe(new Action1<BaseData>() {
                            @Override
                            public void call(BaseData data) {
                                // A response that is not successful shows nothing and keeps the
                                // screen open. Errors are only printed to the log.
                                if (data.isSuccessfull()){
                                    ToastUtils.showToast(ReportActivity.this,"举报成功");
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }));
            }


        }
    }

}
