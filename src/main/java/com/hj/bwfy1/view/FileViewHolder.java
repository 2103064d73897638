/*
 * Wraps one file-list row and finds its name and icon views on first request, caching them so
 * later binds of a recycled row skip findViewById.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzj.beiwaifayu.R;

final class FileViewHolder
{

    public final TextView getNameView()
    {
        if(nameView == null)
            nameView = (TextView)rowView.findViewById(R.id.filename);
        return nameView;
    }

    public final ImageView getIconView()
    {
        if(iconView == null)
            iconView = (ImageView)rowView.findViewById(R.id.fileicon);
        return iconView;
    }

    TextView nameView;
    ImageView iconView;
    /**
     * The row that both lookups search, set once by the constructor.
     */
    View rowView;
    final FileBrowserView explorer;

    public FileViewHolder(FileBrowserView fileexplorer, View view)
    {
        explorer = fileexplorer;
        rowView = view;
    }
}
