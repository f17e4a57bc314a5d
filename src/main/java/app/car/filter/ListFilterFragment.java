/*
 * Shows the second-level filter list by reading one of two XML resources with a pull parser. It
 * collects the option strings under the element that matches the fragment's action (and brand),
 * then hands them to SectionListAdapter with a click listener that returns the picked row. The
 * public fields action and pp are both read in onActivityCreated, so they must be assigned before
 * it runs. A leading "不限" option is added first in either case.
 */
package app.car.filter;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dordara.app.web.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ListFilterFragment extends Fragment {

	public String TAG = "E_ListFragment";

	public String action;
	public String pp;
	public ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_fragment, null);
		listView = (ListView) root.findViewById(R.id.listListView);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<String> items = new ArrayList<String>();
		items.add("不限");

		ListAdapter adapter;
		// For "cx" the pp resource is searched for the <pp> element whose first attribute equals
		// the brand. Its <cj> children become "cj"-prefixed headers and the text of each <cx>
		// becomes a selectable row, until that <pp> closes. pp must be non-null here once a <pp>
		// tag is reached.
		if ("cx".equals(action)) {
			XmlResourceParser parser = getResources().getXml(R.xml.pp);
			try {
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlResourceParser.START_TAG
							&& "pp".equals(parser.getName())
							&& pp.equals(parser.getAttributeValue(0))) {
						while (parser.getEventType() != XmlResourceParser.END_TAG
								|| !parser.getName().equals("pp")) {
							if (parser.getEventType() == XmlResourceParser.START_TAG) {
								if (parser.getName().equals("cj")) {
									items.add("cj" + parser.getAttributeValue(0));
								} else if (parser.getName().equals("cx")) {
									// Steps from the <cx> start tag onto its text event, so
									// getText returns the element's content.
									parser.next();
									items.add(parser.getText());
								}
							}
							parser.next();
						}
						// Only the first matching <pp> is read; the outer loop stops here.
						break;
					} else {
						parser.next();
					}
				}
			} catch (XmlPullParserException e) {
				// Parse errors are only printed; whatever was collected before the failure is
				// still shown in the list.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parser.close();
			}
		} else {
			// Any other action names an element in jgcl whose <item> children hold the options as
			// text. action must be non-null, since equals is called on it.
			XmlResourceParser parser = getResources().getXml(R.xml.jgcl);
			try {
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlResourceParser.START_TAG) {
						if (action.equals(parser.getName())) {
							while (parser.getEventType() != XmlResourceParser.END_TAG
									|| !parser.getName().equals(action)) {
								if (parser.getEventType() == XmlResourceParser.START_TAG
										&& parser.getName().equals("item")) {
									parser.next();
									items.add(parser.getText());
								}
								parser.next();
							}
							break;
						} else {
							parser.next();
						}
					} else {
						parser.next();
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parser.close();
			}
		}

		adapter = new SectionListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));
	}

}
