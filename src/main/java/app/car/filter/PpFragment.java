/*
 * Builds the brand picker. onCreateView finds the list, the letter overlay and the side bar.
 * onActivityCreated then walks the whole pp XML resource in document order, turning the first
 * attribute of each <item> into a "[X]" header and of each <pp> into a brand row, after a leading
 * "不限". The list goes to IndexedPpAdapter, the side bar is bound to the list and the overlay, and
 * clicks go to PpItemClickListener.
 */
package app.car.filter;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordara.app.car.SideBar;
import com.dordara.app.web.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class PpFragment extends Fragment {
	public String TAG = "E_" + PpFragment.class.getSimpleName();
	public ListView listView;
	public TextView alphabetView;
	public SideBar sideBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pp_fragment, null);
		listView = (ListView) root.findViewById(R.id.ppListView);
		alphabetView = (TextView) root.findViewById(R.id.selectedAlphabet);
		sideBar = (SideBar) root.findViewById(R.id.sideBar);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The letter overlay starts hidden.
		alphabetView.setVisibility(View.INVISIBLE);
		ArrayList<String> items = new ArrayList<String>();
		items.add("不限");
		XmlResourceParser parser = getResources().getXml(R.xml.pp);
		try {
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					String name = parser.getName();
					if ("item".equals(name)||"pp".equals(name)) {
						// 品牌; the letter items are wrapped as "[X]" section headers
						String pp = parser.getAttributeValue(0);
						items.add("item".equals(name) ? "[" + pp + "]" : pp);
					}
				}
				// Advancing on every event, not only on matched tags, is what lets the loop reach
				// END_DOCUMENT.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		IndexedPpAdapter adapter = new IndexedPpAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		sideBar.bindViews(listView, alphabetView);
		listView.setOnItemClickListener(new PpItemClickListener(this));
	}
}
