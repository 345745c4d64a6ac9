/*
 * Shows the bitmap passed in the launching intent under "bitmap" in a zoomable photo view, with
 * the title and save button hidden. It registers itself with ExitApplication before
 * super.onCreate. Tapping either the back button or the image closes the screen.
 */
package com.pririren.haimi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.pririren.haimi.R;

public class BigHeadActivity extends BaseActivity {
    private EasePhotoView bigHeadImg;
    private TextView tvTitle;
    private Button btnLeft;
    private Button btnRight;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_head);
        findViews();

    }

    private void findViews() {
        sharedPreferences = getSharedPreferences("lnUser", Context.MODE_PRIVATE);

        btnLeft = (Button) findViewById(R.id.btn_back);
        btnLeft.setText("个人头像");
        btnLeft.setVisibility(View.VISIBLE);
        btnRight = (Button) findViewById(R.id.btn_next);
        btnRight.setText("保存");
        btnRight.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.INVISIBLE);

        bigHeadImg = (EasePhotoView) findViewById(R.id.activity_big_head_img);

        Intent intent=getIntent();
        // Without a "bitmap" extra the view is given null and shows nothing.
        if(intent!=null){
            Bitmap bitmap= intent.getParcelableExtra("bitmap");
            bigHeadImg.setImageBitmap(bitmap);

        }


        setLinster();
    }

    private void setLinster() {
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap anywhere on the image closes the screen, just as the back button does.
        bigHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
  
}
