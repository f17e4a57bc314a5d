/*
 * Shows the navigation menu as an expandable list built from the JspOptions singleton. The groups
 * are its keys and the children are the option strings under each key. MenuAdapter builds the rows
 * in code, reuses a row only when its default tag matches the position's id, and records every
 * child row in childViews. MenuChildClickListener uses that map to move the selection flag, which
 * updateBackground turns into a row color.
 */
package app.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.JspOptions;

import com.dordara.app.web.MainActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.util.HashMap;
import java.util.Map;

public class MenuFragment extends Fragment{
	public String tag = "E_MenuFragment";
	public MainActivity activity;
	public ExpandableListView listView;
	public MenuAdapter adapter;
	/**
	 * Keyed "group_child", for example "1_3"; a rebuilt row replaces the older one for that
	 * position.
	 */
	public Map<String, ViewGroup> childViews;//保存child视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment, null);
		listView = (ExpandableListView) view.findViewById(R.id.menu_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		// Created before the adapter is attached, because getChildView writes to it on the first
		// layout.
		childViews = new HashMap<>();
		adapter = new MenuAdapter(activity, JspOptions.getInstance());
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new MenuChildClickListener(this));
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public class MenuAdapter extends BaseExpandableListAdapter {
		public Context context;
		public JspOptions menuData;
		/**
		 * Index 0 is the expanded marker and index 1 the collapsed one.
		 */
		public String[] groupIndicators = {"▼ ","▶ "};

		public MenuAdapter(Context context, JspOptions menuData) {
			this.context = context;
			this.menuData = menuData;
		}

		@Override
		public int getGroupCount() {
			return this.menuData.keys.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.menuData.options.get(this.menuData.keys[groupPosition]).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.menuData.keys[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.menuData.getItemName(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids start after the group ids so the two never collide. With 3 groups where
			// group 0 has 4 children, the child at (1, 2) gets 3+1+4+2 = 10.
			int childTotalCount = this.menuData.keys.length + 1;//实际开始计算前就加了1
			for(int i = 0; i < groupPosition; i++) {
				childTotalCount += this.menuData.options.get(this.menuData.keys[i]).size();
			}
			childTotalCount += childPosition;
			return childTotalCount;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			// A recycled view is reused only if its tag equals this group's position; otherwise a
			// fresh row is built.
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag != null) {
					long oldg = Long.parseLong(tag.toString());
					if(oldg == groupPosition){
						// 若指定位置的父表项视图可用，则更改其展开标志文字即可
						ViewGroup layout = (ViewGroup) convertView;
						TextView txt = (TextView) layout.getChildAt(0);
						txt.setText((isExpanded ? groupIndicators[0] : groupIndicators[1]) + menuData.keys[groupPosition]);
						return convertView;
					}
				}
			}
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundResource(R.drawable.menu_list_group);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			TextView txt = new TextView(context);
			txt.setLayoutParams(lp);
			txt.setGravity(Gravity.CENTER_VERTICAL);                // 居中显示
			txt.setPadding(MyApplication.instance.toPx(2.0F), 0, 0, 0);// 左边距。乘以密度比例，以适应不同分辨率的屏幕
			txt.setTextSize(24.0F);
			txt.setTextColor(Color.WHITE);
			txt.setText((isExpanded ? groupIndicators[0] : groupIndicators[1]) + this.menuData.keys[groupPosition]);
			// This tag is what the reuse check above parses back with Long.parseLong.
			layout.setTag(Long.valueOf(groupPosition));
			layout.addView(txt);
			return layout;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag != null) {
					long oldg = Long.parseLong(tag.toString());
					// Reuse requires the same child id, so a recycled row keeps its text, URL tag
					// and selection flag and only its background is refreshed.
					if(oldg == getChildId(groupPosition, childPosition)){
						updateBackground(convertView);
						return convertView;
					}
				}
			}
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			TextView txt = new TextView(context);
			txt.setLayoutParams(lp);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setPadding(MyApplication.instance.toPx(20.0F), 0, 0, 0);// 左边距。乘以密度比例，以适应不同分辨率的屏幕
			txt.setTextSize(20.0F);
			txt.setTextColor(Color.WHITE);
			txt.setText(this.menuData.buildItemLabel(groupPosition,childPosition));
			JspOptions option = this.menuData;
			// The entry must contain a colon, or index 1 does not exist. For example "x:report"
			// becomes url + "report.jsp", while a value starting with "http" is used unchanged and
			// a value already ending in "jsp" gets no suffix.
			String value = option.options.get(option.keys[groupPosition]).get(childPosition).split(":",2)[1];
			if (!value.startsWith("http")) {
				value = menuData.url + value;
				if(!value.endsWith("jsp")) {
					value += ".jsp";
				}
			}
			// MenuChildClickListener reads this tag as the page address to open.
			txt.setTag(value);
			layout.setTag(Long.valueOf(getChildId(groupPosition, childPosition)));
			layout.addView(txt);
			childViews.put(groupPosition+"_"+childPosition, layout);
			updateBackground(layout);
			return layout;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Rows whose R.id.menu_list tag is "1" are dark gray; an unset tag or "0" gives black.
	 */
	public void updateBackground(View convertView) {
		if("1".equals(convertView.getTag(R.id.menu_list))){
			convertView.setBackgroundColor(Color.DKGRAY);
		} else {
			convertView.setBackgroundColor(Color.BLACK);
		}
	}
}
