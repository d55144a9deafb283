package com.orange.d4m.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is used for API >= 14
 */
public class MenuAdapter extends ArrayAdapter<MenuRow> {

    /**
     * Layout inflated for each new row; it must contain a TextView with id d4m_menu_title.
     */
    private int viewResId;
    private Context mContext;

    public class Holder {
        public TextView menuTitle;
    }

    public MenuAdapter(Context context,
                       int ressource,
                       ArrayList<MenuRow> objectsList) {
        super(context, ressource, objectsList);

        mContext = context;
        viewResId = ressource;
    }

    @Override
    public View getView(int position, View paramView, ViewGroup paramViewGroup) {

        Holder viewHolder = null;
        /*
         *  View is being created
         */
        if (paramView == null) {
            /**
             * The holder contains the Views which shall be accessed
             * and attached to a view (row)  :
             *     - menuTitle
             */
            viewHolder = new Holder();

            /**
             * The view container is created in the MenuApi14
             * by the inflater system : final view result
             */
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row's size comes from the layout params set at the
            // end of getView.
            paramView = inflater.inflate(viewResId, null);

            /*
             * The holder is added as tag to the view row
             */
            viewHolder.menuTitle = (TextView) paramView.findViewById(R.id.d4m_menu_title);
            paramView.setTag(viewHolder);

        }
        else {
        	/*
        	 * The holder is retrieved from the paramView
        	 * to avoid future call to findViewById
        	 */
            viewHolder = (Holder) paramView.getTag();
        }

        /*
         * Update value of the row
         */
        MenuRow menuRow = getItem(position);

        /*
         * Compute view visibility
         */
        if (menuRow.isVisible() == false) {
            // Rows are set GONE here, but MenuApi14.showMenu already keeps only visible rows, so
            // this branch matters only if hidden rows are passed in.
            paramView.setVisibility(View.GONE);
        }
        else {
            paramView.setVisibility(View.VISIBLE);
        }

        // Retrieve the resources ID of the text resource
        viewHolder.menuTitle.setText(menuRow.getTitleRessourceId());
        viewHolder.menuTitle.setCompoundDrawablesWithIntrinsicBounds(menuRow.getIconRessourceId(), 0, 0, 0);
        viewHolder.menuTitle.setEnabled(menuRow.isEnabled());
        // Clickability is set to the opposite of enabled: a disabled title consumes clicks, so a
        // disabled row is expected not to report an item click.
        viewHolder.menuTitle.setClickable(!menuRow.isEnabled());
        // Every row gets the same fixed height from menu_api_14_row_menu_height, whatever the text
        // length.
        paramView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.menu_api_14_row_menu_height)));

        return paramView;
    }
}
