/*
 * Row holder for a section list: it binds a SeekhelpSectionBean's name and shows the check mark
 * only when isChoose is true.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc.R;
import com.alsavo.app.mc2.bean.SeekhelpSectionBean;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

/**
 * A section row: its name, and a mark when it is the chosen one.
 */
public class SeekhelpSectionItem extends ViewHolder {
	@InjectByName private TextView sk_section_name;
	@InjectByName private View sk_section_check;

	public SeekhelpSectionItem(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp2_section_item);
		Injection.init(this, holder);
	}

	@Override
	public void setData(int position, Object data) {
		SeekhelpSectionBean section = (SeekhelpSectionBean) data;
		sk_section_name.setText(section.name);
		// Set both ways on every bind so a reused row drops a stale mark. INVISIBLE keeps the
		// mark's space, so names line up whether or not a row is chosen.
		sk_section_check.setVisibility(section.isChoose ? View.VISIBLE : View.INVISIBLE);
	}
}
