/*
 * Shows a life-services screen with a grid of eight fixed service tiles and a list of four
 * identical placeholder news entries. Tapping any tile only shows a "not yet available" toast, and
 * the back button finishes the activity.
 */
package com.pririren.haimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.adapter.CompanyNewsAdapter;
import com.pririren.haimi.entity.CompanyNewsEntity;
import com.pririren.haimi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LifeServiceActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private GridView gview;
	private ListView listView;
	private List<CompanyNewsEntity> newsEntitiesLists;
	private CompanyNewsAdapter companyNewsAdapter;
	/**
	 * icon and iconName are paired by index, so both arrays must keep the same length; the grid
	 * loop runs over icon.length.
	 */
	private int[] icon = {R.drawable.life01,R.drawable.life02,R.drawable.life03,R.drawable.life04,R.drawable.life05,R.drawable.life06,R.drawable.life07,R.drawable.life08};  
	private String[] iconName = {"水费","电费","燃气费","快递查询","手机充值","飞机票","火车票","周边服务"};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_service);
		findViews();
	}
	private void findViews() {
		btnLeft = (Button)findViewById(R.id.btn_back);
		btnLeft.setText("生活服务");
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button)findViewById(R.id.btn_next);
		btnRight.setText("保存");
		btnRight.setVisibility(View.GONE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);
		
		gview = (GridView) findViewById(R.id.gview);
		listView=(ListView) findViewById(R.id.activity_life_service_listview);

		// The list and the adapter must exist before loadCompanyNews, which fills the list and
		// then passes it to the adapter.
		newsEntitiesLists = new ArrayList<CompanyNewsEntity>();
		companyNewsAdapter = new CompanyNewsAdapter(this);
		loadCompanyNews();
		listView.setAdapter(companyNewsAdapter);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 新建List
		List<HashMap<String, Object>> data =  new ArrayList<HashMap<String, Object>>();  
		// 获取数据
		for(int i=0;i<icon.length;i++){    
			HashMap<String, Object> map = new HashMap<String, Object>();    
			map.put("image", icon[i]);    
			map.put("text", iconName[i]);    
			data.add(map);    
		}    
		// 新建适配器
		String [] from ={"image","text"};    
		// SimpleAdapter binds each map's "image" value to R.id.image and its "text" value to
		// R.id.text in life_service_item, matching entries in from and to by position.
		int [] to = {R.id.image,R.id.text};   
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data, R.layout.life_service_item, from, to);    
		// 配置适配器  
		gview.setAdapter(sim_adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "暂未开通，敬请期待");
			}
			
		});
	}
	/**
	 * Adds four entries with the same title and message and hands the whole list to the adapter;
	 * calling it again would append four more entries to the same list.
	 */
	protected void loadCompanyNews() {
		
			for (int i = 0; i < 4; i++) {
				CompanyNewsEntity entity = new CompanyNewsEntity("生活服务", "暂未开通，敬请期待");
				newsEntitiesLists.add(entity);
			}
			companyNewsAdapter.setData(newsEntitiesLists);
	}
	
}
