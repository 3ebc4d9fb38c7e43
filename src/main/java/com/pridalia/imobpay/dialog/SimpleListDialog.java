/*
 * A dialog with a title and a ListView. The caller supplies the adapter and an item listener. The
 * listener receives only the clicked position, which is the index into that adapter.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;

/**
 * 带标题的列表选择框
 */
public class SimpleListDialog extends Dialog {

	/**
	 * This narrows the platform's four-argument item callback down to the position alone.
	 */
	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}

	private TextView tv_title;
	private ListView listview;

	public SimpleListDialog(Context context) {
		// The platform dialog theme is fixed here, unlike the other dialogs, which take a theme
		// argument.
		super(context, android.R.style.Theme_Dialog);
		setContentView(R.layout.dialog_simple_list);
		tv_title = (TextView) findViewById(R.id.tv_dialog_title);
		listview = (ListView) findViewById(R.id.listview);
	}

	/**
	 * This overloads Dialog.setTitle(CharSequence) rather than overriding it. Only String
	 * arguments reach the custom title view.
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setAdapter(ListAdapter adapter) {
		listview.setAdapter(adapter);
	}

	/**
	 * Each call replaces the earlier list listener. The final parameter is needed so the anonymous
	 * class can capture it.
	 */
	public void setOnSimpleListItemClickListener(final onSimpleListItemClickListener listener) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}
}
